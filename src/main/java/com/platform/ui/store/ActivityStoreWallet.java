/*
 * Shows the signed-in user's store wallet as a paged list fetched from Url.userInfoWalletUrl.
 * onCreate finds the views, sets up the pull-to-refresh layout and requests page 1. Pull-down and
 * load-more callbacks then call setSend with pageNo, a field they share with the network
 * callbacks. A page-1 response builds a new inner adapter and shows or hides the empty view, while
 * a later page is appended to the adapter that was current when it was requested. Each row opens a
 * store map, or, depending on its use date, a QR-code screen or a date popup.
 */
package com.platform.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityStoreMoney;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.qrcode.ActivityQrCode;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyDate;
import com.platform.widget.MyToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 店铺钱包
 */
public class ActivityStoreWallet extends BaseActivity implements
        BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    /**
     * Loading dialog. It is shown only for page-1 requests, but the callbacks of every request
     * dismiss it.
     */
    private ActivityDialog dialog;
    private BGARefreshLayout mRefreshLayout;
    private ListView mListView;
    private ActivityStoreWalletAdapter mAdapter;
    private LinearLayout ll_Left, ll_Right;
    private TextView tv_center, tv_Right;
    private ImageView iv_Left;
    private TextView tvContentNo;
    /**
     * Empty-state container. It is hidden when page 1 returns at least one entry, and shown with
     * tvContentNo's text otherwise.
     */
    private View all_view_no;
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    /**
     * This is the current page number, starting at 1. Pull-down resets it to 1, and load-more
     * increments it before requesting; a request that fails moves it back. Page 1 replaces the
     * adapter, and any later page appends to it.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_wallet);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        // findViews must run first, because initFresh uses mRefreshLayout and the first setSend
        // response writes to mListView and the empty-state views.
        findViews();
        initFresh();
        setSend(pageNo);
    }

    private void findViews() {
        all_view_no = findViewById(R.id.all_view_no);
        tvContentNo = (TextView) findViewById(R.id.tvContentNo);
        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
        ll_Right = (LinearLayout) findViewById(R.id.ll_Right);
        mListView = (ListView) findViewById(R.id.lv_listview);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        iv_Left = (ImageView) findViewById(R.id.iv_Left);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_Right = (TextView) findViewById(R.id.tv_Right);
        tv_center.setText("店铺钱包");
        iv_Left.setVisibility(View.VISIBLE);
        tv_Right.setVisibility(View.VISIBLE);
        iv_Left.setImageResource(R.mipmap.titlebar_back);
        ll_Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ll_Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 数据
     */
    private void setSend(final int page) {
        // A later page is appended only to the list it was requested for, not to one that a
        // refresh rebuilt in the meantime.
        final ActivityStoreWalletAdapter adapter = mAdapter;
        // With no login record, or one without data, nothing is sent and no callback runs. The
        // list stays as it is, and a load-more in this state still leaves pageNo incremented.
        if (MyApplication.entityReturn != null) {
            if (MyApplication.entityReturn.getData() != null) {
                Map<String, String> map = new HashMap<>();
                // The token comes from the stored login record, and the page goes out as a decimal
                // string, for example "2".
                map.put("token", MyApplication.entityReturn.getData().getTcode());
                map.put("page", page + "");
                okHttpHelper.post(Url.userInfoWalletUrl, map, new OkHttpBaseCallback<EntityStoreMoney>() {
                    @Override
                    public void onBeforeRequest(Request request) {
                        if (page == 1) {
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        dialog.dismiss();
                        new MyToast(ActivityStoreWallet.this, "加载失败");
                        // Worked case: load-more raises pageNo from 1 to 2 and requests page 2,
                        // which fails, so pageNo goes back to 1. If a pull-down has reset pageNo
                        // to 1 in the meantime, page 2 no longer equals pageNo and nothing is
                        // rolled back.
                        if (page == pageNo) pageNo--;
                    }

                    @Override
                    public void onResponse(Response response) {
                        // The dialog is dismissed here as well as in onSuccess, so it is dismissed
                        // more than once for a single response.
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Response response, EntityStoreMoney entityStoreMoney) {
                        // "11" is the only code treated as data. "90001" goes to
                        // MyApplication.setSend, and any other code shows the server's message in
                        // a toast.
                        if ("11".equals(entityStoreMoney.getCode())) {
                            // The test is on the page this request asked for. Page 1 decides
                            // between the empty view and the list and builds a new adapter.
                            // Later pages only append.
                            if (page == 1) {
                                if (entityStoreMoney.getData() != null) {
                                    if (entityStoreMoney.getData().size() >= 1) {
                                        all_view_no.setVisibility(View.GONE);
                                    } else {
                                        tvContentNo.setText("暂无店铺折扣券，快去看看吧");
                                        all_view_no.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    tvContentNo.setText("暂无店铺折扣券，快去看看吧");
                                    all_view_no.setVisibility(View.VISIBLE);
                                }
                                // The adapter is only ever built with a non-null list, which
                                // getCount and getView depend on. When page 1 returns null data,
                                // the previous adapter and its rows stay on the ListView.
                                if (entityStoreMoney.getData() != null) {
                                    mAdapter = new ActivityStoreWalletAdapter(entityStoreMoney);
                                    mListView.setAdapter(mAdapter);
                                }
                            } else {
                                // Example: load-more captures adapter A and asks for page 2, then
                                // a refresh finishes first and installs adapter B, so page 2 is
                                // dropped. It is also dropped when no adapter exists yet.
                                if (mAdapter != null && mAdapter == adapter) {
                                    mAdapter.addItme(entityStoreMoney);
                                }
                            }
                        } else if ("90001".equals(entityStoreMoney.getCode())) {
                            // When MyApplication.setSend returns true, the same page is requested
                            // again with a fresh callback. Otherwise the user only sees the expiry
                            // toast.
                            boolean isLogin = MyApplication.setSend(ActivityStoreWallet.this);
                            if (isLogin) {
                                setSend(page);
                            } else {
                                new MyToast(ActivityStoreWallet.this, "登录过期，重新登录");
                            }
                        } else {
                            new MyToast(ActivityStoreWallet.this, entityStoreMoney.getMessage());
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                        dialog.dismiss();
                        // Same rollback as onFailure, but without a toast.
                        if (page == pageNo) pageNo--;
                    }
                });
            }
        }
    }

    /**
     * 初始化刷新
     */
    private void initFresh() {
        // The activity is its own refresh delegate, so the two BGARefreshLayout callbacks below
        // drive the paging.
        mRefreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(3f);
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The Handler is bound to the calling thread's looper, so the reset and request run on a
        // later pass of that loop. endRefreshing runs right after the request is queued, not when
        // its response arrives.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
                setSend(pageNo);
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().post(new Runnable() {
                               @Override
                               public void run() {
                                   // The page is incremented before the request. It is rolled back
                                   // if that request fails, but not if the page returns nothing.
                                   pageNo++;
                                   setSend(pageNo);
                                   mRefreshLayout.endLoadingMore();
                               }
                           }
        );
        // Returning true tells the layout that a load-more is in progress. Each pull-up therefore
        // requests one more page, whether or not the previous page was empty.
        return true;
    }

    /**
     * Wraps one EntityStoreMoney, whose getData list is the backing list. addItme appends later
     * pages into that same list in place.
     */
    class ActivityStoreWalletAdapter extends BaseAdapter {
        EntityStoreMoney entityStoreMoney;

        public ActivityStoreWalletAdapter(EntityStoreMoney entityStoreMoney) {
            this.entityStoreMoney = entityStoreMoney;
        }

        public void addItme(EntityStoreMoney entityStoreMoney) {
            if (entityStoreMoney.getData() != null) {
                // Appends in place to the list the adapter was built with, then notifies the
                // ListView. A page with null data is ignored.
                this.entityStoreMoney.getData().addAll(entityStoreMoney.getData());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return entityStoreMoney.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return entityStoreMoney.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift if the list changes order.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // A recycled row keeps its HolderView in the view tag, which saves a findViewById call
            // on each bind.
            if (convertView == null) {
                holderView = new HolderView();
                // Inflated without a parent, so the row's layout parameters come from the ListView
                // rather than from the layout file's root.
                convertView = LayoutInflater.from(ActivityStoreWallet.this).inflate(R.layout.activity_store_wallet_adapter, null);
                holderView.useDate = (TextView) convertView.findViewById(R.id.useDate);
                holderView.discount = (TextView) convertView.findViewById(R.id.discount);
                holderView.deposit = (TextView) convertView.findViewById(R.id.deposit);
                holderView.storeName = (TextView) convertView.findViewById(R.id.storeName);
                holderView.ll_StoreMap = (LinearLayout) convertView.findViewById(R.id.ll_StoreMap);
                holderView.ll_back = (LinearLayout) convertView.findViewById(R.id.ll_back);

                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            holderView.useDate.setText("使用日期：" + entityStoreMoney.getData().get(position).getUseDate());
            holderView.discount.setText(entityStoreMoney.getData().get(position).getDiscount());
            holderView.deposit.setText("预付金： " + entityStoreMoney.getData().get(position).getDeposit() + "元");
            holderView.storeName.setText(entityStoreMoney.getData().get(position).getStoreName());
            // Listeners are set again on every bind, so a recycled row always acts on its current
            // position and not the one it was first inflated for.
            holderView.ll_StoreMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityStoreWallet.this, ActivityStoreMap.class);
                    // The extra keys are spelled exactly as given here, and ActivityStoreMap reads
                    // the address under "storeAddredd".
                    intent.putExtra("storeAddredd", entityStoreMoney.getData().get(position).getAddress());
                    intent.putExtra("longitude", entityStoreMoney.getData().get(position).getLongitude());
                    intent.putExtra("latitude", entityStoreMoney.getData().get(position).getLatitude());
                    intent.putExtra("store_name", entityStoreMoney.getData().get(position).getStoreName());
                    startActivity(intent);
                }
            });
            holderView.ll_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Compares the row's use date, converted by MyDate.setDate7, with the value
                    // from MyDate.setDateFormat4. If isDateOneBigger1 returns true, the QR-code
                    // screen opens. Otherwise a date popup from ActivityReservationDetails is
                    // shown, anchored on the list.
                    boolean isBigger = MyDate.isDateOneBigger1(MyDate.setDate7(entityStoreMoney.getData().get(position).getUseDate()), MyDate.setDateFormat4());
                    if (isBigger) {
                        startActivity(new Intent(ActivityStoreWallet.this, ActivityQrCode.class));
                    } else {
                        new ActivityReservationDetails.PopupWindowsDate(ActivityStoreWallet.this, mListView);
                    }
                }
            });
            return convertView;
        }

        class HolderView {
            TextView useDate, discount, deposit, storeName;
            LinearLayout ll_StoreMap, ll_back;
        }
    }
}
