/*
 * Shows the signed-in user's order list as a fragment: three header badges with counts per order
 * state, and pull-to-refresh paging below them. Each load goes through setSend, which posts the
 * session token and a page number and then, in the reply callback, either rebuilds the adapter
 * (page 1) or appends to it (later pages). The refresh delegate, onResume, onActivityResult and
 * the initial onCreateView all restart at page 1, while load-more advances pageNo. The rows open
 * detail, assessment or QR-code screens with request code 1, and a result code of 2 brings a
 * reload.
 */
package com.platform.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityOrder;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.login.ActivityLogin;
import com.platform.ui.my.ActivityAssessApply;
import com.platform.ui.order.ActivityAllOrder;
import com.platform.ui.order.ActivityOrderDetails;
import com.platform.ui.qrcode.ActivityQrCode;
import com.platform.ui.store.ActivityReservationDetails;
import com.platform.url.Url;
import com.platform.widget.MyDate;
import com.platform.widget.MyToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the refresh-layout delegate and as the single click listener for the header entries and
 * the login button.
 */
public class FragmentOrder extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {

    private View view;
    private ListView mListView;
    private BGARefreshLayout mRefreshLayout;
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    /**
     * Last page number asked for; it starts at 1 and only load-more raises it, so it can run ahead
     * of the pages actually received.
     */
    private int pageNo = 1;
    /**
     * Null means no first page is shown yet; onResume uses that to decide whether to reload, and
     * later pages are only appended when it is set.
     */
    private FragmentOrderAdapter mAdapter;
    private LinearLayout ll_no_login;
    private Button login;
    private RelativeLayout rl_AllOrder, rl_refundNum, rl_commentNum, rl_waitConsumeNum;
    private TextView refundNum, commentNum, waitConsumeNum;
    private View headerView;
    private View all_view_no;
    /**
     * Read here but not assigned in this class; onResume reloads page 1 whenever it equals "005",
     * and onActivityResult reloads only while it is null.
     */
    public static String mainKey = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, null);
        // The order matters: setHeaderView needs mListView from findViews, and setListeners needs
        // the header views from setHeaderView, or they would still be null.
        findViews();
        setHeaderView();
        initFresh();
        setListeners();
        // With no network, only a toast is shown; the list stays empty until onResume or a
        // pull-to-refresh sends a request.
        if (!BaseActivity.isNetworkAvailable(getActivity())) {
            new MyToast(getActivity(), "当前网络不通畅");
        } else {
            setSend(pageNo);
        }

        return view;
    }

    private void findViews() {
        mListView = (ListView) view.findViewById(R.id.lv_listview);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_refresh);
        ll_no_login = (LinearLayout) view.findViewById(R.id.ll_no_login);
        login = (Button) view.findViewById(R.id.login);
    }

    /**
     * Must run after setHeaderView, since four of these listeners go on views that live in the
     * header.
     */
    private void setListeners() {
        rl_AllOrder.setOnClickListener(this);
        rl_refundNum.setOnClickListener(this);
        rl_commentNum.setOnClickListener(this);
        rl_waitConsumeNum.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All four header entries open the same order screen and differ only in gadgetId: 0 for
        // all orders, 1 for refunds, 2 for awaiting comment and 3 for awaiting use. Request code 1
        // is what onActivityResult checks before reloading.
        switch (view.getId()) {
            case R.id.login://立即登录
                startActivity(new Intent(getActivity(), ActivityLogin.class));
                break;
            case R.id.rl_AllOrder://全部订单
                Intent mIntentAllOrder = new Intent(getActivity(), ActivityAllOrder.class);
                mIntentAllOrder.putExtra("gadgetId", 0);
                startActivityForResult(mIntentAllOrder, 1);
                break;

            case R.id.rl_waitConsumeNum://待消费订单
                Intent mItnetWaitConsumeNum = new Intent(getActivity(), ActivityAllOrder.class);
                mItnetWaitConsumeNum.putExtra("gadgetId", 3);
                startActivityForResult(mItnetWaitConsumeNum, 1);
                break;

            case R.id.rl_commentNum://待评价订单
                Intent mIntentCommentNum = new Intent(getActivity(), ActivityAllOrder.class);
                mIntentCommentNum.putExtra("gadgetId", 2);
                startActivityForResult(mIntentCommentNum, 1);
                break;
            case R.id.rl_refundNum://退款订单
                Intent mIntentRefundNum = new Intent(getActivity(), ActivityAllOrder.class);
                mIntentRefundNum.putExtra("gadgetId", 1);
                startActivityForResult(mIntentRefundNum, 1);
                break;
            default:
                break;
        }
    }

    private void setHeaderView() {
        // The header holds the three count badges and the empty-state view, so it scrolls with the
        // list rather than staying fixed.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_header, null);
        //全部订单
        rl_AllOrder = (RelativeLayout) headerView.findViewById(R.id.rl_AllOrder);
        all_view_no = headerView.findViewById(R.id.all_view_no);
        //退款
        refundNum = (TextView) headerView.findViewById(R.id.refundNum);
        rl_refundNum = (RelativeLayout) headerView.findViewById(R.id.rl_refundNum);
        //待评价
        commentNum = (TextView) headerView.findViewById(R.id.commentNum);
        rl_commentNum = (RelativeLayout) headerView.findViewById(R.id.rl_commentNum);
        //待消费
        waitConsumeNum = (TextView) headerView.findViewById(R.id.waitConsumeNum);
        rl_waitConsumeNum = (RelativeLayout) headerView.findViewById(R.id.rl_waitConsumeNum);
        // Added here in onCreateView, before the first setAdapter call in onSuccess; on older
        // platform versions a header added after the adapter is set is not accepted.
        mListView.addHeaderView(headerView);
    }

    /**
     * page is the page number, sent as the "page" form field; for example pageNo 3 is sent as "3".
     * Nothing is sent unless entityReturn, its data and its Tcode are all non-null.
     */
    private void setSend(final int page) {
        // Each of the three checks must pass before a request is built; when the user is not
        // signed in the call returns without sending or showing anything.
        if (MyApplication.entityReturn != null)
            if (MyApplication.entityReturn.getData() != null)
                if (MyApplication.entityReturn.getData().getTcode() != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", MyApplication.entityReturn.getData().getTcode());
                    map.put("page", "" + page);
                    // The reply is handled only in onSuccess and onError; the other three
                    // callbacks have empty bodies.
                    okHttpHelper.post(Url.getUserInfoAllStatusOrderUrl, map, new OkHttpBaseCallback<EntityOrder>() {
                        @Override
                        public void onBeforeRequest(Request request) {

                        }

                        // An IOException reaches this empty body, so a dropped connection shows no
                        // message and leaves the list as it was.
                        @Override
                        public void onFailure(Request request, IOException e) {

                        }

                        @Override
                        public void onResponse(Response response) {

                        }

                        @Override
                        public void onSuccess(Response response, EntityOrder entityOrder) {
                            // A reply that comes after the fragment left its activity has no
                            // views or resources to update.
                            if (getActivity() == null) {
                                return;
                            }
                            // Only code "11" updates the view. Code "90001" calls
                            // MyApplication.setSend and, when that returns true, repeats this
                            // request for the same page. Any other code shows the server
                            // message.
                            if ("11".equals(entityOrder.getCode())) {
                                if (entityOrder.getData() != null) {
                                    // The counts are written even when they are zero, and the
                                    // visibility checks below then hide each badge whose count is
                                    // 0, so a badge with 0 is never shown.
                                    refundNum.setText("" + entityOrder.getData().getRefundNum());
                                    commentNum.setText("" + entityOrder.getData().getCommentNum());
                                    waitConsumeNum.setText("" + entityOrder.getData().getWaitConsumeNum());
                                    if (entityOrder.getData().getRefundNum() == 0) {
                                        refundNum.setVisibility(View.GONE);
                                    } else {
                                        refundNum.setVisibility(View.VISIBLE);
                                    }
                                    if (entityOrder.getData().getCommentNum() == 0) {
                                        commentNum.setVisibility(View.GONE);
                                    } else {
                                        commentNum.setVisibility(View.VISIBLE);
                                    }
                                    if (entityOrder.getData().getWaitConsumeNum() == 0) {
                                        waitConsumeNum.setVisibility(View.GONE);
                                    } else {
                                        waitConsumeNum.setVisibility(View.VISIBLE);
                                    }
                                    // Only a reply to page 1 replaces the adapter and decides the
                                    // empty state, whatever pageNo has become since. Later pages
                                    // append to the existing adapter, and they are dropped when no
                                    // adapter exists yet, for example after onResume has cleared it.
                                    if (page == 1) {
                                        // A first page with at least one order hides the
                                        // empty-state view and uses a grey divider; an empty first
                                        // page shows it and makes the divider white.
                                        if (entityOrder.getData().getAllOrder().size() >= 1) {
                                            all_view_no.setVisibility(View.GONE);
                                            mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.cf3f3f3)));
                                        } else {
                                            all_view_no.setVisibility(View.VISIBLE);
                                            mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.cffffff)));
                                        }
                                        // A fresh adapter replaces any previous one, so pulling to
                                        // refresh drops every page appended before.
                                        mAdapter = new FragmentOrderAdapter(entityOrder);
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        if (mAdapter != null) {
                                            mAdapter.addItme(entityOrder);
                                        }
                                    }
                                }


                            } else if ("90001".equals(entityOrder.getCode())) {
                                // MyApplication.setSend runs with the current activity; a true
                                // result repeats the same page, so page 2 stays page 2 and is
                                // appended once the retry succeeds.
                                boolean isLogin = MyApplication.setSend(getActivity());
                                if (isLogin) {
                                    setSend(page);
                                } else {
                                    new MyToast(getActivity(), "登录过期，重新登录");
                                }
                            } else {
                                new MyToast(getActivity(), entityOrder.getMessage());
                            }
                        }

                        @Override
                        public void onError(Response response, int errorCode, Exception e) {
                            // Like onSuccess, this only acts while the fragment is attached, since
                            // the toast needs an activity.
                            if (getActivity() != null) {
                                new MyToast(getActivity(), "请求发生错误");
                            }
                        }
                    });
                }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three signed-out branches have the same effect: show the login prompt, hide the list
        // and clear mAdapter.
        if (MyApplication.entityReturn == null) {
            ll_no_login.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            // Clearing the adapter makes the next onResume with a valid token load page 1 again,
            // so a user who signs in sees their own orders.
            mAdapter = null;
        } else if (MyApplication.entityReturn.getData() == null) {
            ll_no_login.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            mAdapter = null;
        } else if (MyApplication.entityReturn.getData().getTcode() == null) {
            ll_no_login.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            mAdapter = null;
        } else {
            ll_no_login.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            // Loads page 1 only when nothing has been loaded yet, so returning from another screen
            // does not reload an existing list.
            if (mAdapter == null) {
                pageNo = 1;
                setSend(pageNo);
            }

            // Independent of the check above: when mainKey is "005", page 1 is requested here even
            // if one was just sent for a null adapter.
            if ("005".equals(mainKey)) {
                pageNo = 1;
                setSend(pageNo);
            }
        }
    }

    private void initFresh() {
        mRefreshLayout.setDelegate(this);
        // The pull-down header uses the refresh_down image and two animation drawables; pulling is
        // scaled by 1.5 and the spring-back by 3, with a 150 ms top animation.
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
        meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(3f);
        meiTuanRefreshViewHolder.setTopAnimDuration(150);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Posting to a Handler moves the work to a later pass of the current thread's looper
        // instead of running it inside the layout's callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
                setSend(pageNo);
                // endRefreshing runs as soon as the request is sent, not when the reply arrives,
                // so the spinner closes before the new data is shown.
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The page number rises before the request is sent: after a refresh pageNo is 1,
                // and the first load-more asks for 2, the next for 3.
                pageNo++;
                setSend(pageNo);
                mRefreshLayout.endLoadingMore();
            }
        });
        // Returning true tells the layout that loading more has begun; endLoadingMore above then
        // closes that state.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen this fragment opens uses request code 1, so any of them returning result
        // code 2 reloads page 1, but only while mainKey is null.
        if (requestCode == 1 && resultCode == 2) {
            if (mainKey == null) {
                pageNo = 1;
                setSend(pageNo);
            }
        }

    }

    /**
     * Serves the rows from one EntityOrder: the first page's object, into whose order list later
     * pages are merged.
     */
    class FragmentOrderAdapter extends BaseAdapter {

        EntityOrder entityOrder;

        public FragmentOrderAdapter(EntityOrder entityOrder) {
            this.entityOrder = entityOrder;
        }

        public void addItme(EntityOrder entityOrder) {
            if (entityOrder.getData() != null)
                if (entityOrder.getData().getAllOrder() != null) {
                    // The new page's orders are added to the end of the first page's list in
                    // place, so positions of rows already shown do not change; a page whose data
                    // or list is null is ignored.
                    this.entityOrder.getData().getAllOrder().addAll(entityOrder.getData().getAllOrder());
                    notifyDataSetChanged();
                }
        }

        @Override
        public int getCount() {
            // The count comes straight from the current list, so it grows as addItme appends
            // pages.
            return entityOrder.getData().getAllOrder().size();
        }

        @Override
        public Object getItem(int position) {
            return entityOrder.getData().getAllOrder().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids carry no meaning beyond the row's place in the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            HolderView holderView;
            // A new row is inflated only when none is offered for reuse; its child views are
            // cached in a HolderView set as its tag, and a reused row gets that holder back.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_adapter, null);
                //下单时间
                holderView.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
                //预约时间
                holderView.bookedTime = (TextView) convertView.findViewById(R.id.bookedTime);
                //金额
                holderView.orderMoney = (TextView) convertView.findViewById(R.id.orderMoney);
                //是否评价
                holderView.isComment = (TextView) convertView.findViewById(R.id.isComment);
                //商家图片
                holderView.storeImg = (ImageView) convertView.findViewById(R.id.storeImg);
                //商家名称
                holderView.storeName = (TextView) convertView.findViewById(R.id.storeName);
                //订单状态
                holderView.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);

                //背景入口
                holderView.ll_back = (LinearLayout) convertView.findViewById(R.id.ll_back);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            // orderStatus 1 is awaiting use, and 2 is consumed, with isComment 1 marking it as
            // commented. Any other value is shown as a refund, which counts as finished when
            // refundStatus is "2". Only the refunding branch may hide the time line, so a
            // recycled row shows it again first.
            holderView.bookedTime.setVisibility(View.VISIBLE);
            // Status 1 shows the "use" button, the order and booked times and the prepaid amount.
            if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 1) {//待消费
                holderView.isComment.setText("去使用");
                holderView.isComment.setVisibility(View.VISIBLE);
                holderView.orderStatus.setText("待消费");
                holderView.orderTime.setText("下单时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getOrderTime()));
                holderView.bookedTime.setText("预约时间：" + MyDate.setDate4(entityOrder.getData().getAllOrder().get(position).getBookedTime()));
                holderView.orderMoney.setText("预付金：￥" + entityOrder.getData().getAllOrder().get(position).getOrderMoney());
            } else if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 2) {//已消费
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
                // For a consumed order the amount goes on the second line and the third line is
                // cleared, so a reused row does not keep a prepaid or refund text.
                holderView.bookedTime.setText("消费：￥" + entityOrder.getData().getAllOrder().get(position).getOrderMoney());
                holderView.orderMoney.setText("");
            } else {
                holderView.isComment.setVisibility(View.GONE);
                if ("2".equals(entityOrder.getData().getAllOrder().get(position).getRefundStatus())) {//已退款
                    holderView.orderStatus.setText("已退款");
                    holderView.orderTime.setText("下单时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getOrderTime()));
                    holderView.bookedTime.setText("退款时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getRefundDate()));
                } else {//退款中
                    holderView.orderStatus.setText("退款中");
                    holderView.orderTime.setText("下单时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getOrderTime()));
                    holderView.bookedTime.setText("提交时间：" + MyDate.setDate8(entityOrder.getData().getAllOrder().get(position).getRefundDate()));
                    // An empty refund date hides the submitted-time line rather than showing a
                    // label with no date.
                    if(TextUtils.isEmpty( entityOrder.getData().getAllOrder().get(position).getRefundDate())){
                        holderView.bookedTime.setVisibility(View.GONE);
                    }else {
                        holderView.bookedTime.setVisibility(View.VISIBLE);
                    }
                }
                // Both refund branches show the order amount as the refund amount, whatever the
                // refund status.
                holderView.orderMoney.setText("退款金额：￥" + entityOrder.getData().getAllOrder().get(position).getOrderMoney());
            }

            // The image path is Url.fileID with the order's storeImg appended; the placeholder
            // shows while the image loads.
            Glide.with(getActivity())
                    .load(Url.fileID + entityOrder.getData().getAllOrder().get(position).getStoreImg())
                    .centerCrop()
                    .placeholder(R.mipmap.head_photo)
                    .crossFade()
                    .into(holderView.storeImg);

            holderView.storeName.setText(entityOrder.getData().getAllOrder().get(position).getStoreName());

            try {

                // The listeners are set again on every call because a reused row would otherwise
                // keep the listener of the position it last showed.
                holderView.isComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 1) {

                            // For an order awaiting use, the booked time is passed through
                            // MyDate.setDate7 and checked against MyDate.setDateFormat4(); when
                            // isDateOneBigger1 returns true the QR-code screen opens, otherwise
                            // the date popup from ActivityReservationDetails appears over the
                            // list.
                            boolean isBigger = MyDate.isDateOneBigger1(MyDate.setDate7(entityOrder.getData().getAllOrder().get(position).getBookedTime()), MyDate.setDateFormat4());
                            if (isBigger) {
                                startActivity(new Intent(getActivity(), ActivityQrCode.class));
                            } else {
                                new ActivityReservationDetails.PopupWindowsDate(getActivity(), mListView);
                            }
                        } else if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 2 & entityOrder.getData().getAllOrder().get(position).getIsComment() == 2) {
                            // Only a consumed order whose isComment is 2 opens the assessment
                            // screen, passing its orderId as text and the store name.
                            Intent intent = new Intent(getActivity(), ActivityAssessApply.class);
                            intent.putExtra("orderId", "" + entityOrder.getData().getAllOrder().get(position).getOrderId());
                            intent.putExtra("storeName", entityOrder.getData().getAllOrder().get(position).getStoreName());
                            startActivityForResult(intent, 1);
                        }

                    }
                });

                // A row tap picks a screen from the order state: status 1 opens reservation
                // details with the order id as serialNum; otherwise order details opens with
                // status "1" for consumed and uncommented (isComment 2), "2" for status 3, and "3"
                // for consumed and commented. Any other combination does nothing.
                holderView.ll_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 1) {//待消费
                            Intent intent = new Intent(getActivity(), ActivityReservationDetails.class);
                            intent.putExtra("serialNum", "" + entityOrder.getData().getAllOrder().get(position).getOrderId());
                            startActivityForResult(intent, 1);
                        } else if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 2 && entityOrder.getData().getAllOrder().get(position).getIsComment() == 2) {//待评价
                            Intent intent = new Intent(getActivity(), ActivityOrderDetails.class);
                            intent.putExtra("status", "1");
                            intent.putExtra("orderId", "" + entityOrder.getData().getAllOrder().get(position).getOrderId());
                            startActivityForResult(intent, 1);
                        } else if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 3) {
                            Intent intent = new Intent(getActivity(), ActivityOrderDetails.class);
                            intent.putExtra("status", "2");
                            intent.putExtra("orderId", "" + entityOrder.getData().getAllOrder().get(position).getOrderId());
                            startActivityForResult(intent, 1);
                        } else if (entityOrder.getData().getAllOrder().get(position).getOrderStatus() == 2 && entityOrder.getData().getAllOrder().get(position).getIsComment() == 1) {//已评价
                            Intent intent = new Intent(getActivity(), ActivityOrderDetails.class);
                            intent.putExtra("status", "3");
                            intent.putExtra("orderId", "" + entityOrder.getData().getAllOrder().get(position).getOrderId());
                            startActivityForResult(intent, 1);
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while the listeners are being set is printed, and the row is still
                // returned.
                e.printStackTrace();
            }


            return convertView;
        }

        /**
         * Caches the row's child views so a reused row skips the findViewById lookups.
         */
        class HolderView {
            //下单时间
            TextView orderTime;
            //预约时间
            TextView bookedTime;
            //金额
            TextView orderMoney;
            //是否评价
            TextView isComment;
            //商家图片
            ImageView storeImg;
            //商家名称
            TextView storeName;
            //订单状态
            TextView orderStatus;
            //背景入口
            LinearLayout ll_back;
        }
    }

}
