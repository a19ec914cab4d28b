/*
 * Shows the signed-in user's orders in one list under four header tabs: all orders, orders waiting
 * to be used (status 1), finished orders (status 2) and refunds. Rows open a QR code, review,
 * reservation or order-detail screen. A tab click, the starting extra, a pull-to-refresh or a
 * returning child screen sets the shared fields index (1 to 4) and pageNo, then calls one of three
 * request methods that post the session token and page to the server. Each reply either builds a
 * fresh adapter for page 1 on the single ListView or appends to that tab's existing adapter. An
 * underline image slides under the chosen tab.
 */
package com.platform.ui.order;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityConsumedOrder;
import com.platform.entity.EntityOrder;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.my.ActivityAssessApply;
import com.platform.ui.qrcode.ActivityQrCode;
import com.platform.ui.store.ActivityReservationDetails;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyDate;
import com.platform.widget.MyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Description:共4种类型的订单
 */
public class ActivityAllOrder extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {

    /**
     * Adapter for the all-orders tab, kept so later pages can be appended to it; replaced whenever
     * page 1 of that tab loads.
     */
    private FragmentOrderAdapter mAdapter;
    /**
     * Adapter shared by the pending (status 1) and finished (status 2) tabs; whichever of the two
     * loaded page 1 last owns it.
     */
    private ConsumedOrderAdapter cAdatper;
    /**
     * Adapter for the refund tab, built from the same reply type as the status lists but bound
     * differently.
     */
    private RefundOrderAdapter rAdatper;
    /**
     * One helper instance used by all three request methods.
     */
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    /**
     * The one list every tab shares; each successful page-1 load swaps its adapter.
     */
    private ListView mListView;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Header tabs in display order: all, pending, finished, refund. setGadget indexes them 0 to 3.
     */
    private TextView tv_order, tv_consumption, tv_evaluate, tv_refund;
    private ImageView cursor = null;//头部选择器
    /**
     * Left margin in pixels that centres the underline in a quarter of the screen. It is set in
     * initImageView and is static, so every instance shares the last value computed.
     */
    private static int offset = 0; //图片移动偏移量
    /**
     * Header position (0 to 3) the underline currently sits under, used as the start of the next
     * slide animation.
     */
    private int current_index = 0;
    private LinearLayout ll_Return;
    /**
     * Page most recently requested for the current tab. It is reset to 1 on every tab switch and
     * pull-down refresh, and raised by one on each load-more.
     */
    private int pageNo = 1;
    /**
     * Empty-state view, shown only when page 1 of the current tab comes back with no rows.
     */
    private View all_view_no;
    /**
     * Current tab numbered 1 to 4, one more than the header position passed to setGadget; both
     * refresh callbacks read it to know which request to repeat.
     */
    private int index = 1;
    /**
     * Loading dialog, shown only for page-1 requests so that later pages load without blocking the
     * screen.
     */
    private ActivityDialog dialog;

    /**
     * Views and the underline are set up before the extra is read, because setGadget animates the
     * cursor that initImageView prepares. The gadgetId extra picks the opening tab: 0 or missing
     * opens all orders, 1 refunds, 2 finished orders and 3 pending orders. Its numbering differs
     * from the header order; for example, extra 1 selects header position 3. Any other value
     * selects no tab and sends no request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_all_order);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        initView();
        initImageView();
        gadgetId = getIntent().getIntExtra("gadgetId", 0);
        if (gadgetId == 0) {
            setGadget(0);
            index = 1;
            pageNo = 1;
            setSendAllOrder(pageNo);//查询所有订单状态
        } else if (gadgetId == 1) {
            setGadget(3);
            index = 4;
            pageNo = 1;
            setRefundOrder(pageNo);
        } else if (gadgetId == 2) {
            setGadget(2);
            index = 3;
            pageNo = 1;
            setConsumedOrder(pageNo, 2);//已完成订单  status=2
        } else if (gadgetId == 3) {
            setGadget(1);
            index = 2;
            pageNo = 1;
            setConsumedOrder(pageNo, 1);//代消耗订单  status=1
        }
    }

    /**
     * Looks up the header tabs, list and empty view and configures pull-to-refresh. It then routes
     * clicks on all four headers and the return button to onClick.
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_listview);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_consumption = (TextView) findViewById(R.id.tv_consumption);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        all_view_no = findViewById(R.id.all_view_no);
        initFresh();

        tv_order.setOnClickListener(this);
        tv_consumption.setOnClickListener(this);
        tv_evaluate.setOnClickListener(this);
        tv_refund.setOnClickListener(this);
        ll_Return.setOnClickListener(this);
    }

    //订单主界面的其他界面返回接受的数值
    private int gadgetId;
    /**
     * Result code handed back to the caller on exit. It stays 0 unless onActivityResult sees a
     * child screen finish with code 2.
     */
    private int result = 0;

    /**
     * Each header click highlights its tab, sets index, resets pageNo to 1 and reloads page 1,
     * even when that tab is already selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Return:
                // Returns the current result code with an empty Intent and closes, the same way
                // the hardware back key does in onKeyDown.
                Intent intent = new Intent();
                setResult(result, intent);
                finish();
                break;
            case R.id.tv_order:
                setGadget(0);
                index = 1;
                pageNo = 1;
                setSendAllOrder(pageNo);//查询所有订单状态
                break;
            case R.id.tv_consumption:
                setGadget(1);
                index = 2;
                pageNo = 1;
                setConsumedOrder(pageNo, 1);//代消耗订单  status=1
                break;
            case R.id.tv_evaluate:
                setGadget(2);
                index = 3;
                pageNo = 1;
                setConsumedOrder(pageNo, 2);//已完成订单  status=2
                break;
            case R.id.tv_refund:
                setGadget(3);
                index = 4;
                pageNo = 1;
                setRefundOrder(pageNo);
                break;
        }
    }

    /**
     * 设置头部的选择标题类型
     */
    private void setGadget(int index) {
        // The parameter index is a header position 0 to 3 and shadows the index field, which
        // callers set separately. The loop paints the chosen header in the highlight colour and
        // the other three in grey, so every header is repainted on each call.
        List<TextView> listText = new ArrayList<>();
        listText.add(tv_order);
        listText.add(tv_consumption);
        listText.add(tv_evaluate);
        listText.add(tv_refund);
        for (int i = 0; i < listText.size(); i++) {
            if (index == i) {
                listText.get(index).setTextColor(getResources().getColor(R.color.cfc5534));
            } else {
                listText.get(i).setTextColor(getResources().getColor(R.color.c8e8e8e));
            }
        }
        // Slides the underline from its current tab to this one; setGadget(2) while on position 0
        // moves it two tab widths to the right.
        getAnimation(index);
    }

    //图片资源的移动
    private static int lineWidth = 0;

    /**
     * Sizes the underline from its bitmap width and the screen width, then shifts it so it sits
     * centred under the first of four equal tabs.
     */
    private void initImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        // The slider bitmap is decoded only to read its width in pixels. lineWidth is static and
        // shared, like offset.
        lineWidth = BitmapFactory.decodeResource(getResources(), R.mipmap.classify_slider).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        Matrix matrix = new Matrix();
        // Centres the line in a quarter-screen slot. For a 1080-pixel screen and a 100-pixel line:
        // 1080 / 4 = 270 and (270 - 100) / 2 = 85, so offset is 85. A line wider than a quarter of
        // the screen gives a negative offset.
        offset = (int) ((screenWidth / 4.0f - lineWidth) / 2.0f);

        // The matrix only places the image at its starting slot; all later moves are done by the
        // animations in getAnimation.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
    }

    private static final int TAB_COUNT = 4;//标签的个数

    /**
     * One tab step is two margins plus the line width, which equals a quarter of the screen; with
     * the numbers above, 85 * 2 + 100 = 270. The animation runs from current_index steps to index
     * steps, so moving from position 1 to position 3 goes from 270 to 810 pixels.
     */
    private void getAnimation(int index) {
        int one = offset * 2 + lineWidth;
        Animation animation = new TranslateAnimation(current_index * one, one * index, 0, 0);
        // Keeps the cursor at its end position after the half-second animation; without it the
        // image would jump back to its starting slot.
        animation.setFillAfter(true);
        animation.setDuration(500);
        cursor.startAnimation(animation);
        // Recorded so the next slide starts where this one ended.
        current_index = index;
    }

    /**
     * 初始化刷新
     */
    private void initFresh() {
        // 为BGARefreshLayout 设置代理
        mRefreshLayout.setDelegate(this);
        // 选择MeiTuanRefreshViewHolder
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        // 设置下拉刷新和上拉加载更多的风格
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        // Animation drawables played once the pull passes the release point and while the refresh
        // runs.
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        // 设置下拉的最大高度和滚动高度的比例（取值范围是[1.0, ...]），如果设置为 1.0 的话，BGARefreshLayout 将不会悬浮
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        // 设置下拉刷新时回弹的高度和正在刷新时停靠的位置比例（取值范围是[1.0, ...]），如果设置为 1.0 的话，BGARefreshLayout 在刷新时不会回弹
        meiTuanRefreshViewHolder.setSpringDistanceScale(3f);
        // 设置美团下拉刷新控件头部动画的时间（单位是毫秒）
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        // 为BGARefreshLayout 设置刷新ui
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The reload is posted to the current thread's message queue rather than run inside the
        // callback. It resets pageNo to 1 and repeats the request for whichever tab index names.
        // The refresh header is closed straight after the request is sent, not when the reply
        // arrives; the list changes later, in the request callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
                if (index == 1) {
                    setSendAllOrder(pageNo);//查询所有订单状态
                } else if (index == 2) {
                    setConsumedOrder(pageNo, 1);//代消耗订单  status=1
                } else if (index == 3) {
                    setConsumedOrder(pageNo, 2);//已完成订单  status=2
                } else if (index == 4) {
                    setRefundOrder(pageNo);
                }
                mRefreshLayout.endRefreshing();
            }
        });
    }

    /**
     * 上拉加载更多
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more raises pageNo before repeating the current tab's request, so the reply is
        // appended to that tab's adapter. The footer is closed as soon as the request is sent.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                pageNo++;
                if (index == 1) {
                    setSendAllOrder(pageNo);//查询所有订单状态
                } else if (index == 2) {
                    setConsumedOrder(pageNo, 1);//代消耗订单  status=1
                } else if (index == 3) {
                    setConsumedOrder(pageNo, 2);//已完成订单  status=2
                } else if (index == 4) {
                    setRefundOrder(pageNo);
                }
                mRefreshLayout.endLoadingMore();
            }
        });
        // Returning true tells the refresh layout that more data is being loaded; this screen
        // returns it every time, so each pull-up sends a request for the next page.
        return true;
    }

    // ------------------------------------------历史消费订单---------------------------------------------//

    /**
     * 查询所有订单状态
     */
    private void setSendAllOrder(final int page) {
        // The request is sent only when the application holds a non-null token (tcode) under a
        // non-null entityReturn and data. Otherwise nothing happens and the list stays as it was.
        // The token and page number travel as POST form fields.
        if (MyApplication.entityReturn != null && MyApplication.entityReturn.getData() != null && MyApplication.entityReturn.getData().getTcode() != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", MyApplication.entityReturn.getData().getTcode());
            map.put("page", "" + page);
            okHttpHelper.post(Url.getUserInfoAllStatusOrderUrl, map, new OkHttpBaseCallback<EntityOrder>() {
                @Override
                public void onBeforeRequest(Request request) {
                    // Only page 1 shows the dialog. Each outcome callback below dismisses it, so
                    // it closes whichever way the request ends.
                    if (page == 1) {
                        dialog.show();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    dialog.dismiss();
                }

                @Override
                public void onResponse(Response response) {
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(Response response, EntityOrder entityOrder) {
                    // "11" means success. Whether the list is replaced or appended follows the
                    // page this request asked for, not what pageNo has become since.
                    if ("11".equals(entityOrder.getCode())) {
                        if (entityOrder.getData() != null) {
                            // Page 1 sets the empty-state view from the row count and swaps in a
                            // new adapter, dropping rows from earlier pages. Later pages append to
                            // the page-1 adapter, or are dropped if no page 1 has loaded yet.
                            if (page == 1) {
                                if (entityOrder.getData().getAllOrder().size() >= 1) {
                                    all_view_no.setVisibility(View.GONE);
                                } else {
                                    all_view_no.setVisibility(View.VISIBLE);
                                }
                                mAdapter = new FragmentOrderAdapter(entityOrder);
                                mListView.setAdapter(mAdapter);
                            } else {
                                if (mAdapter != null) {
                                    mAdapter.addItme(entityOrder);
                                }
                            }
                        } else if (mAdapter != null) {
                            // A successful reply without data neither replaces nor appends
                            // anything; the existing adapter just redraws.
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if ("90001".equals(entityOrder.getCode())) {
                        // Code 90001 is handled as an expired login. MyApplication.setSend is
                        // called, and when it returns true the same page is requested again
                        // through this method; otherwise the user is told to log in again.
                        boolean isLogin = MyApplication.setSend(ActivityAllOrder.this);
                        if (isLogin) {
                            setSendAllOrder(page);
                        } else {
                            new MyToast(ActivityAllOrder.this, "登录过期，重新登录");
                        }
                    } else {
                        // Any other code shows the server's own message text.
                        new MyToast(ActivityAllOrder.this, entityOrder.getMessage());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Adapter over the all-orders reply. It keeps the whole reply object and reads rows from its
     * data's allOrder list, so getCount, getItem and getView all index that one list. Row ids are
     * simply positions.
     */
    class FragmentOrderAdapter extends BaseAdapter {
        EntityOrder entityOrder;

        public FragmentOrderAdapter(EntityOrder entityOrder) {
            this.entityOrder = entityOrder;
        }

        /**
         * Appends a later page's rows onto the list held by the first reply, then redraws. A page
         * with no data or no list is ignored.
         */
        public void addItme(EntityOrder entityOrder) {
            if (entityOrder.getData() != null && entityOrder.getData().getAllOrder() != null) {
                this.entityOrder.getData().getAllOrder().addAll(entityOrder.getData().getAllOrder());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return entityOrder.getData().getAllOrder().size();
        }

        @Override
        public Object getItem(int position) {
            return entityOrder.getData().getAllOrder().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder pattern: a row is inflated and its child views are looked up once. The holder
            // is stored in the view's tag and reused when the ListView recycles the row.
            HolderView holderView = null;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityAllOrder.this).inflate(R.layout.fragment_order_adapter, null);
                holderView.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
                holderView.bookedTime = (TextView) convertView.findViewById(R.id.bookedTime);
                holderView.orderMoney = (TextView) convertView.findViewById(R.id.orderMoney);
                holderView.isComment = (TextView) convertView.findViewById(R.id.isComment);
                holderView.storeImg = (ImageView) convertView.findViewById(R.id.storeImg);
                holderView.storeName = (TextView) convertView.findViewById(R.id.storeName);
                holderView.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
                holderView.ll_back = (LinearLayout) convertView.findViewById(R.id.ll_back);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // Layout depends on orderStatus. Status 1 is waiting to be used: it shows order time,
            // booked time, deposit and a 去使用 button. Status 2 is consumed: it shows consumption
            // time and amount, with a 去评价 button only when isComment is not 1. Anything else is
            // laid out as a refund row. Each branch sets every text and visibility it relies on,
            // because a recycled row may still hold another branch's values.
            if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 1) {//待消费--》去使用
                holderView.isComment.setText("去使用");
                holderView.isComment.setVisibility(View.VISIBLE);
                holderView.orderStatus.setText("待消费");
                holderView.orderTime.setText("下单时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getOrderTime()));
                holderView.bookedTime.setText("预约时间：" + MyDate.setDate4(entityOrder.getData().getAllOrder().get(position).getBookedTime()));
                holderView.orderMoney.setText("预付金：￥" + entityOrder.getData().getAllOrder().get(position).getOrderMoney());
            } else if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 2) {//待评价---》去评价   或者 已完成
                holderView.isComment.setVisibility(View.GONE);
                if (entityOrder.getData().getAllOrder().get(position).getIsComment() == 1) {//已评价
                    holderView.isComment.setVisibility(View.GONE);
                    holderView.orderStatus.setText("已完成");
                } else {//未评价
                    holderView.orderStatus.setText("待评价");
                    holderView.isComment.setText("去评价");
                    holderView.isComment.setVisibility(View.VISIBLE);
                }
                holderView.orderTime.setText("消费时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getComsumeTime()));
                holderView.bookedTime.setText("消费：￥" + entityOrder.getData().getAllOrder().get(position).getOrderMoney());
                // Cleared so a recycled row keeps no deposit or refund amount from an earlier
                // layout.
                holderView.orderMoney.setText("");
            } else {//退款中  已退款
                holderView.isComment.setVisibility(View.GONE);
                // A refund row reads as in progress when refundStatus is the string "1" or when no
                // refund date is set. Only other statuses with a non-empty date read as refunded;
                // for example, refundStatus "0" with an empty date still shows 退款中.
                if ("1".equals(entityOrder.getData().getAllOrder().get(position).getRefundStatus())) {//退款中
                    holderView.orderStatus.setText("退款中");
                    holderView.bookedTime.setText("提交时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getRefundDate()));
                } else if (TextUtils.isEmpty(entityOrder.getData().getAllOrder().get(position).getRefundDate())) {//退款中
                    holderView.orderStatus.setText("退款中");
                    holderView.bookedTime.setText("提交时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getRefundDate()));
                } else {//已退款
                    holderView.orderStatus.setText("已退款");
                    holderView.bookedTime.setText("退款时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getRefundDate()));
                }
                holderView.orderTime.setText("下单时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getOrderTime()));
                holderView.orderMoney.setText("退款金额：￥" + entityOrder.getData().getAllOrder().get(position).getOrderMoney());
            }
            // The image URL is the Url.fileID prefix followed by the row's storeImg path. The
            // placeholder shows until Glide finishes loading.
            Glide.with(ActivityAllOrder.this).load(Url.fileID + entityOrder.getData().getAllOrder().get(position).getStoreImg()).centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(holderView.storeImg);
            holderView.storeName.setText(entityOrder.getData().getAllOrder().get(position).getStoreName());
            // Both listeners are set on every bind, replacing those from the row's previous use.
            // They read the row again by position when clicked, so they act on the list as it is
            // at click time. An exception while attaching them is only printed, and the row is
            // still returned.
            try {
                holderView.isComment.setOnClickListener(new View.OnClickListener() {//1 待消耗/未核销   2 待评价/已核销
                    @Override
                    public void onClick(View v) {
                        //status  1 未消耗，未评价 ---> 去使用
                        //status  2 已消耗，未评价 ---> 去评价
                        if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 1) {
                            //将预约的时间和现在的时间做对比
                            boolean isBigger = MyDate.isDateOneBigger1(MyDate.setDate7(entityOrder.getData().getAllOrder().get(position).getBookedTime()), MyDate.setDateFormat4());
                            // For a status-1 row, the booked time formatted by MyDate.setDate7 is
                            // compared with the value from MyDate.setDateFormat4. When
                            // isDateOneBigger1 returns true the QR code screen opens; otherwise
                            // the reservation date popup from ActivityReservationDetails is shown,
                            // anchored to the list.
                            if (isBigger) {
                                Intent intent = new Intent(ActivityAllOrder.this, ActivityQrCode.class);
                                startActivity(intent);
                            } else {
                                new ActivityReservationDetails.PopupWindowsDate(ActivityAllOrder.this, mListView);
                            }
                        } else if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 2
                                & entityOrder.getData().getAllOrder().get(position).getIsComment() == 2) {//      1 已评价     2 未评价
                            // A consumed row not yet reviewed (status 2, isComment 2) opens the
                            // review screen with its order id as text and the store name. Request
                            // code 1 lets onActivityResult reload the list if that screen returns
                            // result 2.
                            Intent intent = new Intent(ActivityAllOrder.this, ActivityAssessApply.class);
                            intent.putExtra("orderId", entityOrder.getData().getAllOrder().get(position).getOrderId() + "");
                            intent.putExtra("storeName", entityOrder.getData().getAllOrder().get(position).getStoreName());
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                holderView.ll_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A tap on the row body picks the detail screen from status and review
                        // flag. Status 1 opens reservation details with the order id passed as
                        // serialNum. Status 2 unreviewed, status 3 and status 2 reviewed open
                        // order details with status extra "1", "2" and "3". Any other combination,
                        // such as status 4, does nothing.
                        if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 1) {//待消费
                            //状态  1:待使用
                            Intent intent = new Intent(ActivityAllOrder.this, ActivityReservationDetails.class);
                            intent.putExtra("serialNum", entityOrder.getData().getAllOrder().get(position).getOrderId() + "");
                            startActivityForResult(intent, 1);
                        } else if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 2//待评价
                                && entityOrder.getData().getAllOrder().get(position).getIsComment() == 2) {//未评价
                            Intent intent = new Intent(ActivityAllOrder.this, ActivityOrderDetails.class);
                            intent.putExtra("status", "1");
                            intent.putExtra("orderId", entityOrder.getData().getAllOrder().get(position).getOrderId() + "");
                            startActivityForResult(intent, 1);
                        } else if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 3) {//退款中
                            Intent intent = new Intent(ActivityAllOrder.this, ActivityOrderDetails.class);
                            intent.putExtra("status", "2");
                            intent.putExtra("orderId", entityOrder.getData().getAllOrder().get(position).getOrderId() + "");
                            startActivityForResult(intent, 1);
                        } else if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 2//待评价
                                && entityOrder.getData().getAllOrder().get(position).getIsComment() == 1) {//已评价
                            Intent intent = new Intent(ActivityAllOrder.this, ActivityOrderDetails.class);
                            intent.putExtra("status", "3");
                            intent.putExtra("orderId", entityOrder.getData().getAllOrder().get(position).getOrderId() + "");
                            startActivityForResult(intent, 1);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Child views of one row, found once at inflation and kept in that row's tag.
         */
        class HolderView {
            TextView orderTime;
            TextView bookedTime;
            TextView orderMoney;
            TextView isComment;
            ImageView storeImg;
            TextView storeName;
            TextView orderStatus;
            LinearLayout ll_back;
        }
    }


    // -----------------------------------------历史消费dingdan--------------------------------------------//

    /**
     * 查询履历
     *
     * @param status 1.待消耗 2.已完成
     */
    private void setConsumedOrder(final int page, final int status) {
        // Follows the same token check, dialog handling and reply codes as setSendAllOrder, but
        // for the two status lists; status 1 or 2 is sent with the page, and the reply's data is
        // the row list itself. Both statuses build into the shared cAdatper field, so a later-page
        // reply appends to whichever status list loaded page 1 last.
        if (MyApplication.entityReturn != null && MyApplication.entityReturn.getData() != null && MyApplication.entityReturn.getData().getTcode() != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("page", "" + page);
            map.put("status", "" + status);
            map.put("token", MyApplication.entityReturn.getData().getTcode());
            okHttpHelper.post(Url.getUserInfoStatusOrderUrl, map, new OkHttpBaseCallback<EntityConsumedOrder>() {
                @Override
                public void onBeforeRequest(Request request) {
                    if (page == 1) {
                        dialog.show();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    dialog.dismiss();
                }

                @Override
                public void onResponse(Response response) {
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(Response response, EntityConsumedOrder entityConsumedOrder) {
                    if ("11".equals(entityConsumedOrder.getCode())) {
                        if (entityConsumedOrder.getData() != null) {
                            if (page == 1) {
                                // On page 1 an empty list shows the empty-state view and a
                                // non-empty one hides it; either way a new adapter replaces the
                                // list's current one.
                                if (entityConsumedOrder.getData().size() >= 1) {
                                    all_view_no.setVisibility(View.GONE);
                                } else {
                                    all_view_no.setVisibility(View.VISIBLE);
                                }
                                cAdatper = new ConsumedOrderAdapter(entityConsumedOrder);
                                mListView.setAdapter(cAdatper);
                            } else {
                                if (cAdatper != null) {
                                    cAdatper.addItme(entityConsumedOrder);
                                }
                            }
                        } else if (cAdatper != null) {
                            cAdatper.notifyDataSetChanged();
                        }
                    } else if ("90001".equals(entityConsumedOrder.getCode())) {
                        boolean isLogin = MyApplication.setSend(ActivityAllOrder.this);
                        if (isLogin) {
                            // Retried with the same page and status after MyApplication.setSend
                            // returns true.
                            setConsumedOrder(page, status);
                        } else {
                            new MyToast(ActivityAllOrder.this, "登录过期，重新登录");
                        }
                    } else {
                        new MyToast(ActivityAllOrder.this, entityConsumedOrder.getMessage());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Adapter over a status reply whose data is a plain list of rows. Its row layout matches
     * FragmentOrderAdapter except in the refund branch. There, an empty refund date with a
     * refundStatus other than "1" reads as refunded, not in progress.
     */
    class ConsumedOrderAdapter extends BaseAdapter {
        EntityConsumedOrder entityConsumedOrder;

        public ConsumedOrderAdapter(EntityConsumedOrder entityConsumedOrder) {
            this.entityConsumedOrder = entityConsumedOrder;
        }

        /**
         * Appends the next page's rows onto the list held by the first reply and redraws; a reply
         * with no data changes nothing.
         */
        public void addItme(EntityConsumedOrder entityConsumedOrder) {
            if (entityConsumedOrder.getData() != null) {
                this.entityConsumedOrder.getData().addAll(entityConsumedOrder.getData());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return entityConsumedOrder.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return entityConsumedOrder.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows reuse the fragment_order_adapter layout and a holder kept in the view tag, as
            // in the all-orders list.
            HolderView holderView = null;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityAllOrder.this).inflate(R.layout.fragment_order_adapter, null);
                holderView.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
                holderView.bookedTime = (TextView) convertView.findViewById(R.id.bookedTime);
                holderView.orderMoney = (TextView) convertView.findViewById(R.id.orderMoney);
                holderView.isComment = (TextView) convertView.findViewById(R.id.isComment);
                holderView.storeImg = (ImageView) convertView.findViewById(R.id.storeImg);
                holderView.storeName = (TextView) convertView.findViewById(R.id.storeName);
                holderView.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
                holderView.ll_back = (LinearLayout) convertView.findViewById(R.id.ll_back);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // Status 1 rows show the deposit and a use button. Status 2 rows show consumption time
            // and amount, plus a review button only while isComment is not 1.
            if (entityConsumedOrder.getData().get(position).getOrderStatus() == 1) {//待消费--》去使用
                holderView.isComment.setText("去使用");
                holderView.isComment.setVisibility(View.VISIBLE);
                holderView.orderStatus.setText("待消费");
                holderView.orderTime.setText("下单时间：" + MyDate.setDate8(entityConsumedOrder.getData().get(position).getOrderTime()));
                holderView.bookedTime.setText("预约时间：" + MyDate.setDate4(entityConsumedOrder.getData().get(position).getBookedTime()));
                holderView.orderMoney.setText("预付金：￥" + entityConsumedOrder.getData().get(position).getOrderMoney());
            } else if (entityConsumedOrder.getData().get(position).getOrderStatus() == 2) {//待评价---》去评价   或者 已完成
                holderView.isComment.setVisibility(View.GONE);
                if (entityConsumedOrder.getData().get(position).getIsComment() == 1) {//已评价
                    holderView.isComment.setVisibility(View.GONE);
                    holderView.orderStatus.setText("已完成");
                } else {//未评价
                    holderView.orderStatus.setText("待评价");
                    holderView.isComment.setText("去评价");
                    holderView.isComment.setVisibility(View.VISIBLE);
                }
                holderView.orderTime.setText("消费时间：" + MyDate.setDate8(entityConsumedOrder.getData().get(position).getComsumeTime()));
                holderView.bookedTime.setText("消费：￥" + entityConsumedOrder.getData().get(position).getOrderMoney());
                holderView.orderMoney.setText("");
            } else {//退款中  已退款
                holderView.isComment.setVisibility(View.GONE);
                // Here only refundStatus "1" reads as in progress; every other value, even with an
                // empty refund date, is labelled 已退款.
                if ("1".equals(entityConsumedOrder.getData().get(position).getRefundStatus())) {//退款中
                    holderView.orderStatus.setText("退款中");
                    holderView.bookedTime.setText("提交时间：" + MyDate.setDate8(entityConsumedOrder.getData().get(position).getRefundDate()));
                } else {//已退款
                    holderView.orderStatus.setText("已退款");
                    holderView.bookedTime.setText("退款时间：" + MyDate.setDate8(entityConsumedOrder.getData().get(position).getRefundDate()));
                }
                holderView.orderTime.setText("下单时间：" + MyDate.setDate8(entityConsumedOrder.getData().get(position).getOrderTime()));
                holderView.orderMoney.setText("退款金额：￥" + entityConsumedOrder.getData().get(position).getOrderMoney());
            }
            Glide.with(ActivityAllOrder.this).load(Url.fileID + entityConsumedOrder.getData().get(position).getStoreImg()).centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(holderView.storeImg);
            holderView.storeName.setText(entityConsumedOrder.getData().get(position).getStoreName());
            // Listeners behave as in the all-orders list: they re-read the row by position at
            // click time and start child screens with request code 1.
            try {
                holderView.isComment.setOnClickListener(new View.OnClickListener() {//1 待消耗/未核销   2 待评价/已核销
                    @Override
                    public void onClick(View v) {
                        //status  1 未消耗，未评价 ---> 去使用
                        //status  2 已消耗，未评价 ---> 去评价
                        if (entityConsumedOrder.getData().get(position).getOrderStatus() == 1) {
                            //将预约的时间和现在的时间做对比
                            boolean isBigger = MyDate.isDateOneBigger1(MyDate.setDate7(entityConsumedOrder.getData().get(position).getBookedTime()), MyDate.setDateFormat4());
                            // The booked-time check chooses between the QR code screen and the
                            // reservation date popup, as for all-orders rows.
                            if (isBigger) {
                                Intent intent = new Intent(ActivityAllOrder.this, ActivityQrCode.class);
                                startActivity(intent);
                            } else {
                                new ActivityReservationDetails.PopupWindowsDate(ActivityAllOrder.this, mListView);
                            }
                        } else if (entityConsumedOrder.getData().get(position).getOrderStatus() == 2
                                & entityConsumedOrder.getData().get(position).getIsComment() == 2) {//      1 已评价     2 未评价
                            Intent intent = new Intent(ActivityAllOrder.this, ActivityAssessApply.class);
                            intent.putExtra("orderId", entityConsumedOrder.getData().get(position).getOrderId() + "");
                            intent.putExtra("storeName", entityConsumedOrder.getData().get(position).getStoreName());
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                holderView.ll_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Row taps map status and review flag to the same detail screens and
                        // status extras ("1", "2", "3") as the all-orders list.
                        if (entityConsumedOrder.getData().get(position).getOrderStatus() == 1) {//待消费
                            //状态  1:待使用
                            Intent intent = new Intent(ActivityAllOrder.this, ActivityReservationDetails.class);
                            intent.putExtra("serialNum", entityConsumedOrder.getData().get(position).getOrderId() + "");
                            startActivityForResult(intent, 1);
                        } else if (entityConsumedOrder.getData().get(position).getOrderStatus() == 2//待评价
                                && entityConsumedOrder.getData().get(position).getIsComment() == 2) {//未评价
                            Intent intent = new Intent(ActivityAllOrder.this, ActivityOrderDetails.class);
                            intent.putExtra("status", "1");
                            intent.putExtra("orderId", entityConsumedOrder.getData().get(position).getOrderId() + "");
                            startActivityForResult(intent, 1);
                        } else if (entityConsumedOrder.getData().get(position).getOrderStatus() == 3) {//退款中
                            Intent intent = new Intent(ActivityAllOrder.this, ActivityOrderDetails.class);
                            intent.putExtra("status", "2");
                            intent.putExtra("orderId", entityConsumedOrder.getData().get(position).getOrderId() + "");
                            startActivityForResult(intent, 1);
                        } else if (entityConsumedOrder.getData().get(position).getOrderStatus() == 2//待评价
                                && entityConsumedOrder.getData().get(position).getIsComment() == 1) {//已评价
                            Intent intent = new Intent(ActivityAllOrder.this, ActivityOrderDetails.class);
                            intent.putExtra("status", "3");
                            intent.putExtra("orderId", entityConsumedOrder.getData().get(position).getOrderId() + "");
                            startActivityForResult(intent, 1);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class HolderView {
            TextView orderTime;
            TextView bookedTime;
            TextView orderMoney;
            TextView isComment;
            ImageView storeImg;
            TextView storeName;
            TextView orderStatus;
            LinearLayout ll_back;
        }
    }


    //-----------------------退款中-----------------------//

    /**
     * 查询履历
     */
    private void setRefundOrder(final int page) {
        // Requests a page of the user's refund list with the token. It sends no status, builds
        // into rAdatper, and otherwise follows the same dialog, reply-code and paging rules as
        // setConsumedOrder.
        if (MyApplication.entityReturn != null && MyApplication.entityReturn.getData() != null && MyApplication.entityReturn.getData().getTcode() != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("page", "" + page);
            map.put("token", MyApplication.entityReturn.getData().getTcode());
            okHttpHelper.post(Url.getUserInfoRefundListByUidUrl, map, new OkHttpBaseCallback<EntityConsumedOrder>() {
                @Override
                public void onBeforeRequest(Request request) {
                    if (page == 1) {
                        dialog.show();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    dialog.dismiss();
                }

                @Override
                public void onResponse(Response response) {
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(Response response, EntityConsumedOrder entityConsumedOrder) {
                    if ("11".equals(entityConsumedOrder.getCode())) {
                        if (entityConsumedOrder.getData() != null) {
                            if (page == 1) {
                                if (entityConsumedOrder.getData().size() >= 1) {
                                    all_view_no.setVisibility(View.GONE);
                                } else {
                                    all_view_no.setVisibility(View.VISIBLE);
                                }
                                rAdatper = new RefundOrderAdapter(entityConsumedOrder);
                                mListView.setAdapter(rAdatper);
                            } else {
                                if (rAdatper != null) {
                                    rAdatper.addItme(entityConsumedOrder);
                                }
                            }
                        } else if (rAdatper != null) {
                            rAdatper.notifyDataSetChanged();
                        }
                    } else if ("90001".equals(entityConsumedOrder.getCode())) {
                        boolean isLogin = MyApplication.setSend(ActivityAllOrder.this);
                        if (isLogin) {
                            // After MyApplication.setSend returns true the same page is requested
                            // again; a false return only shows the expired-login toast.
                            setRefundOrder(page);
                        } else {
                            new MyToast(ActivityAllOrder.this, "登录过期，重新登录");
                        }
                    } else {
                        new MyToast(ActivityAllOrder.this, entityConsumedOrder.getMessage());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Adapter for refund rows, read from the same reply type as the status lists. Unlike the other
     * two, it ignores orderStatus and always hides the action button. It takes the order date from
     * orderDate and the amount from refundMoney, and every row tap opens order details with status
     * "2".
     */
    class RefundOrderAdapter extends BaseAdapter {
        EntityConsumedOrder entityConsumedOrder;

        public RefundOrderAdapter(EntityConsumedOrder entityConsumedOrder) {
            this.entityConsumedOrder = entityConsumedOrder;
        }

        /**
         * Appends a later page onto the list of the first reply; a reply without data changes
         * nothing.
         */
        public void addItme(EntityConsumedOrder entityConsumedOrder) {
            if (entityConsumedOrder.getData() != null) {
                this.entityConsumedOrder.getData().addAll(entityConsumedOrder.getData());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return entityConsumedOrder.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return entityConsumedOrder.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(ActivityAllOrder.this).inflate(R.layout.fragment_order_adapter, null);
                holderView.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
                holderView.bookedTime = (TextView) convertView.findViewById(R.id.bookedTime);
                holderView.orderMoney = (TextView) convertView.findViewById(R.id.orderMoney);
                holderView.isComment = (TextView) convertView.findViewById(R.id.isComment);
                holderView.storeImg = (ImageView) convertView.findViewById(R.id.storeImg);
                holderView.storeName = (TextView) convertView.findViewById(R.id.storeName);
                holderView.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
                holderView.ll_back = (LinearLayout) convertView.findViewById(R.id.ll_back);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            holderView.isComment.setVisibility(View.GONE);
            // A row without a refund date hides its time line below, so a recycled row shows it
            // again first.
            holderView.bookedTime.setVisibility(View.VISIBLE);
            // refundStatus "1" or an empty refund date read as in progress, anything else as
            // refunded. For instance, refundStatus "3" with a set refund date shows 已退款 and its
            // refund time.
            if ("1".equals(entityConsumedOrder.getData().get(position).getRefundStatus())) {//退款中
                holderView.orderStatus.setText("退款中");
                holderView.bookedTime.setText("提交时间：" + MyDate.setDate8(entityConsumedOrder.getData().get(position).getRefundDate()));
            } else if (TextUtils.isEmpty(entityConsumedOrder.getData().get(position).getRefundDate())) {//退款中
                holderView.orderStatus.setText("退款中");
                holderView.bookedTime.setText("提交时间：" + MyDate.setDate8(entityConsumedOrder.getData().get(position).getRefundDate()));

                // This branch is reached only with an empty refund date, so the check hides the
                // submission time line for it.
                if (TextUtils.isEmpty(entityConsumedOrder.getData().get(position).getRefundDate())) {
                    holderView.bookedTime.setVisibility(View.GONE);
                } else {
                    holderView.bookedTime.setVisibility(View.VISIBLE);
                }

            } else {//已退款
                holderView.orderStatus.setText("已退款");
                holderView.bookedTime.setText("退款时间：" + MyDate.setDate8(entityConsumedOrder.getData().get(position).getRefundDate()));
            }
            // Order time here comes from orderDate through setDate4, while the other two lists use
            // setDate8 on orderTime.
            holderView.orderTime.setText("下单时间：" + MyDate.setDate4(entityConsumedOrder.getData().get(position).getOrderDate()));
            holderView.orderMoney.setText("退款金额：￥" + entityConsumedOrder.getData().get(position).getRefundMoney());
            Glide.with(ActivityAllOrder.this).load(Url.fileID + entityConsumedOrder.getData().get(position).getStoreImg()).centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(holderView.storeImg);
            holderView.storeName.setText(entityConsumedOrder.getData().get(position).getStoreName());
            // Every refund row opens order details with status "2" and its order id, using request
            // code 1 like the other lists.
            holderView.ll_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityAllOrder.this, ActivityOrderDetails.class);
                    intent.putExtra("status", "2");
                    intent.putExtra("orderId", entityConsumedOrder.getData().get(position).getOrderId() + "");
                    startActivityForResult(intent, 1);
                }
            });
            return convertView;
        }

        class HolderView {
            TextView orderTime;
            TextView bookedTime;
            TextView orderMoney;
            TextView isComment;
            ImageView storeImg;
            TextView storeName;
            TextView orderStatus;
            LinearLayout ll_back;
        }
    }

    /**
     * A child screen started with request code 1 that returns result 2 switches this screen back
     * to the all-orders tab and reloads page 1. It also sets result to 2, so this screen's caller
     * receives 2 on exit. Other code pairs are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            result = 2;
            setGadget(0);
            index = 1;
            pageNo = 1;
            setSendAllOrder(pageNo);//查询所有订单状态
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here; it returns the current result code like
        // the return button does. Repeated key events and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            setResult(result, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
