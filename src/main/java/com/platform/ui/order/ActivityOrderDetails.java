/*
 * Shows the details of one order, picked by the "status" and "orderId" extras of the launching
 * intent, and lets the user open a comment screen for it. Setup binds the views and then sends one
 * POST through the shared OkHttpHelper. Status "2" fetches refund details; any other status
 * fetches completed-order details, and only status "1" also shows the comment area. Each success
 * callback fills the same label and value rows with its own content, and the shared ActivityDialog
 * is shown while a request runs. The comment screen's reply sets the result code that the return
 * row and the back key both hand back to the caller.
 */
package com.platform.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntittOrderCompleteComment;
import com.platform.entity.EntityOrderRefund;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.login.ActivityLogin;
import com.platform.ui.my.ActivityAssessApply;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyDate;
import com.platform.widget.MyToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityOrderDetails extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_Return;
    private Button comment;
    private LinearLayout ll_comment;
    private TextView storeConsume;
    private ImageView storeImg;
    private TextView storeName;
    private TextView order_context1;
    private TextView order_context2;
    private TextView order_context3;
    private TextView order_context4;
    private TextView order_xt1;
    private TextView order_xt2;
    private TextView order_xt3;
    private TextView order_xt4;
    private TextView order_moy1;
    private TextView order_moy2;
    /**
     * The single instance from getInstance, shared by both fetch methods.
     */
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    /**
     * Read from the intent in findViews and compared only against "1" and "2", so null or any
     * other value takes the default branch.
     */
    private String status;
    private String orderId;
    /**
     * Result code returned to the launching screen. It stays 0 unless onActivityResult sees
     * request code 1 answered with code 2, and then it becomes 2.
     */
    private int           result = 0;
    /**
     * Progress dialog shared by both requests. It is shown before sending and dismissed from every
     * failure, response, success and error callback.
     */
    private ActivityDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_order_details);
        // Created before findViews, which starts a request whose callbacks use this dialog.
        dialog = new ActivityDialog(this);
        findViews();
        setListeners();
    }

    /**
     * Binds every view, then reads the intent extras and starts the request for this order, so the
     * network call begins during onCreate.
     */
    private void findViews() {
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        comment = (Button) findViewById(R.id.comment);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        storeConsume = (TextView) findViewById(R.id.storeConsume);
        storeImg = (ImageView) findViewById(R.id.storeImg);
        storeName = (TextView) findViewById(R.id.storeName);
        order_context1 = (TextView) findViewById(R.id.order_context1);
        order_context2 = (TextView) findViewById(R.id.order_context2);
        order_context3 = (TextView) findViewById(R.id.order_context3);
        order_context4 = (TextView) findViewById(R.id.order_context4);
        order_xt1 = (TextView) findViewById(R.id.order_xt1);
        order_xt2 = (TextView) findViewById(R.id.order_xt2);
        order_xt3 = (TextView) findViewById(R.id.order_xt3);
        order_xt4 = (TextView) findViewById(R.id.order_xt4);
        order_moy1 = (TextView) findViewById(R.id.order_moy1);
        order_moy2 = (TextView) findViewById(R.id.order_moy2);
        status = getIntent().getStringExtra("status");
        orderId = getIntent().getStringExtra("orderId");
        // Status "2" shows refund details and leaves the comment area's visibility as the layout
        // defines it. "1" shows the comment area, while anything else, including a missing extra,
        // hides it. Both of those branches fetch the completed order.
        if ("2".equals(status)) {
            setSendRefund(orderId);
        } else if ("1".equals(status)) {
            ll_comment.setVisibility(View.VISIBLE);
            setSendCompleteComment(orderId);
        } else {
            ll_comment.setVisibility(View.GONE);
            setSendCompleteComment(orderId);
        }
    }

    private void setListeners() {
        ll_Return.setOnClickListener(this);
        comment.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The return row and the back key end the screen the same way, handing back the current
        // result.
        switch (view.getId()) {
            case R.id.ll_Return:
                Intent intent = new Intent();
                setResult(result, intent);
                finish();
                break;

            case R.id.comment://发表评论
                // Request code 1 is the value onActivityResult checks. The store name sent is
                // whatever storeName shows at tap time, which is the layout's text if the reply
                // has not arrived yet.
                Intent intent1 = new Intent(ActivityOrderDetails.this, ActivityAssessApply.class);
                intent1.putExtra("orderId", orderId);
                intent1.putExtra("storeName", storeName.getText().toString());
                startActivityForResult(intent1, 1);
                break;
        }
    }

    /**
     * Sends the token and order id to the refund-detail endpoint. Nothing is sent when the login
     * data, its data object or its token is null, so the rows keep their layout text and no dialog
     * appears.
     */
    private void setSendRefund(final String id) {
        if (MyApplication.entityReturn != null) {
            if (MyApplication.entityReturn.getData() != null) {
                if (MyApplication.entityReturn.getData().getTcode() != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", MyApplication.entityReturn.getData().getTcode());
                    map.put("id", "" + id);

                    okHttpHelper.post(Url.getRefundOrderByIdUrl, map, new OkHttpBaseCallback<EntityOrderRefund>() {
                        @Override
                        public void onBeforeRequest(Request request) {
                            dialog.show();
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
                        public void onSuccess(Response response, EntityOrderRefund entityOrderRefund) {
                            // Only code "11" with non-null data fills the rows. "90001" takes the
                            // re-login branch, and any other code shows the server's message in a
                            // toast.
                            if ("11".equals(entityOrderRefund.getCode())) {
                                if (entityOrderRefund.getData() != null) {
                                    // The labels read payment time, deposit, refund time and
                                    // refund amount, top to bottom.
                                    order_context1.setText("付款时间");
                                    order_context2.setText("预付金");
                                    order_context3.setText("退款时间");
                                    order_context4.setText("退款金额");

                                    // MyDate.setDate8 turns the raw pay date into the displayed
                                    // text.
                                    order_xt1.setText(MyDate.setDate8(entityOrderRefund.getData().getPayDate()));

                                    // Money values get a "￥" prefix, so a deposit of 50 shows as
                                    // "￥50".
                                    order_xt2.setText("￥" + entityOrderRefund.getData().getDeposit());


                                    // With no refund date, both the label and the value of row
                                    // three are hidden. A non-empty date shows them again and
                                    // formats it the same way as the pay date.
                                    if (TextUtils.isEmpty(entityOrderRefund.getData().getRefundDate())) {
                                        order_context3.setVisibility(View.GONE);
                                        order_xt3.setVisibility(View.GONE);
                                    } else {
                                        order_context3.setVisibility(View.VISIBLE);
                                        order_xt3.setVisibility(View.VISIBLE);
                                        order_xt3.setText(MyDate.setDate8(entityOrderRefund.getData().getRefundDate()));
                                    }
                                    // The refund amount row shows the deposit value, the same
                                    // figure as row two.
                                    order_xt4.setText("￥" + entityOrderRefund.getData().getDeposit());

                                    // The discount is followed by "折", so 8 shows as "8折".
                                    order_moy1.setText(entityOrderRefund.getData().getDiscount() + "折");

                                    // Per-person spend, so 120 shows as "￥120 / 人".
                                    storeConsume.setText("￥" + entityOrderRefund.getData().getStoreConsume() + " / 人");
                                    storeName.setText(entityOrderRefund.getData().getStoreName());
                                    storeImg = (ImageView) findViewById(R.id.storeImg);
                                    // The image path from the server is appended to Url.fileID.
                                    // The placeholder shows while loading and stays if the load
                                    // fails. Glide cannot load for a destroyed activity, so a
                                    // reply that comes after the user left loads nothing.
                                    if (!isDestroyed()) {
                                        Glide.with(ActivityOrderDetails.this).load(Url.fileID + entityOrderRefund.getData().getStoreImg())
                                                .centerCrop()
                                                .placeholder(R.mipmap.people_head_image)
                                                .crossFade()
                                                .into(storeImg);
                                    }
                                }
                            } else if ("90001".equals(entityOrderRefund.getCode())) {
                                // When MyApplication.setSend returns true, the same request is
                                // sent again with the same id, which runs all the callbacks again.
                                // Otherwise a toast asks the user to log in again.
                                boolean isLogin = MyApplication.setSend(ActivityOrderDetails.this);
                                if (isLogin) {
                                    setSendRefund(id);
                                } else {
                                    new MyToast(ActivityOrderDetails.this, "登录过期，重新登录");
                                }
                            } else {
                                new MyToast(ActivityOrderDetails.this, entityOrderRefund.getMessage());
                            }
                            // Dismissed here too, after every branch, matching the other
                            // callbacks.
                            dialog.dismiss();

                        }

                        @Override
                        public void onError(Response response, int code, Exception e) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the same token checks and dialog handling as setSendRefund, but calls the
     * completed-order endpoint and fills the rows differently.
     */
    private void setSendCompleteComment(final String id) {
        if (MyApplication.entityReturn != null) {
            if (MyApplication.entityReturn.getData() != null) {
                if (MyApplication.entityReturn.getData().getTcode() != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", MyApplication.entityReturn.getData().getTcode());
                    map.put("id", "" + id);
                    okHttpHelper.post(Url.getFinishOrderByIdUrl, map, new OkHttpBaseCallback<EntittOrderCompleteComment>() {
                        @Override
                        public void onBeforeRequest(Request request) {
                            dialog.show();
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
                        public void onSuccess(Response response, EntittOrderCompleteComment entittOrderCompleteComment) {
                            if ("11".equals(entittOrderCompleteComment.getCode())) {
                                if (entittOrderCompleteComment.getData() != null) {
                                    // The labels read payment time, total amount and deposit. Row
                                    // four's label is set to the payment channel name instead of a
                                    // field title.
                                    order_context1.setText("付款时间");
                                    order_context2.setText("总金额");
                                    order_context3.setText("预付金");


                                    // payChannel "2" gets its own label, and "1" or any other
                                    // value, including null, gets the same other label.
                                    if ("1".equals(entittOrderCompleteComment.getData().getPayChannel())) {
                                        order_context4.setText("支付宝");
                                    } else if ("2".equals(entittOrderCompleteComment.getData().getPayChannel())) {
                                        order_context4.setText("微信支付");
                                    } else {
                                        order_context4.setText("支付宝");
                                    }

                                    order_xt1.setText(MyDate.setDate8(entittOrderCompleteComment.getData().getPayTime()));

                                    order_xt2.setText("￥" + entittOrderCompleteComment.getData().getTotalAmount());
                                    order_xt3.setText("￥" + entittOrderCompleteComment.getData().getDeposit());
                                    // Row four's value repeats the total amount, so a total of 300
                                    // shows "￥300" in rows two and four.
                                    order_xt4.setText("￥" + entittOrderCompleteComment.getData().getTotalAmount());
                                    // The discount goes to order_moy2 here, while the refund path
                                    // writes it to order_moy1.
                                    order_moy2.setText(entittOrderCompleteComment.getData().getDiscount() + "折");

                                    storeConsume.setText("￥" + entittOrderCompleteComment.getData().getStoreConsume() + " / 人");
                                    storeName.setText(entittOrderCompleteComment.getData().getStoreName());
                                    storeImg = (ImageView) findViewById(R.id.storeImg);
                                    // Same destroyed-activity guard and placeholder as the refund
                                    // path's image load.
                                    if (!isDestroyed()) {
                                        Glide.with(ActivityOrderDetails.this).load(Url.fileID + entittOrderCompleteComment.getData().getStoreImg())
                                                .centerCrop()
                                                .placeholder(R.mipmap.people_head_image)
                                                .crossFade()
                                                .into(storeImg);
                                    }

                                }
                            } else if ("90001".equals(entittOrderCompleteComment.getCode())) {
                                // Unlike the refund path, there is no retry. The login screen is
                                // opened directly, this screen stays behind it, and a toast asks
                                // the user to log in again.
                                startActivity(new Intent(ActivityOrderDetails.this, ActivityLogin.class));
                                new MyToast(ActivityOrderDetails.this, "登录过期，重新登录");
                            } else {
                                new MyToast(ActivityOrderDetails.this, entittOrderCompleteComment.getMessage());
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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to request code 1 carrying code 2 hides the comment area and sets result to
        // 2. Any other codes leave both unchanged.
        if (requestCode == 1 && resultCode == 2) {
            ll_comment.setVisibility(View.GONE);
            result = 2;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled here. Returning true consumes it, so
        // the default back handling does not also run, while repeats and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            setResult(result, intent);
            finish();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
