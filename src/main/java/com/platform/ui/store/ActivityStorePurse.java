/*
 * Shows a store booking summary passed in through Intent extras and lets the user pay the booking
 * fee with WeChat Pay or Alipay. onClick drives the flow: the two payment rows set isSwitch, and
 * the submit button starts a three-second TimeCount lock and calls setSendSubmit, which encrypts
 * the booking as JSON and posts it with the login token to Url.toPayUrl. The server reply picks
 * the path: a WeChat order becomes a PayReq sent through MyApplication.api, an Alipay order runs
 * PayTask on a worker thread whose result reaches mHandler on the main thread, code "21" opens a
 * PopupWindowsDate notice, and code "90001" triggers a re-login and a resubmit. MyApplication's
 * static entityReturn, orderID and indexActivity are read and written here as shared state.
 */
package com.platform.ui.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityPaymentWx;
import com.platform.entity.EntityPaymentZfb;
import com.platform.entity.PayResult;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.url.Url;
import com.platform.widget.AESOperator;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyToast;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStorePurse extends BaseActivity implements View.OnClickListener {

    private Button submit;
    private LinearLayout ll_Left;
    private ImageView iv_Left, iv_zfb_click, iv_wx_click;
    /**
     * et_Money is a TextView rather than an editable field; it only shows subscriptionPrice, and
     * the amount sent to the server is that extra, not anything typed on screen.
     */
    private TextView tv_center, et_Money, tv_userNumber, tv_userTime, tv_userShop, tv_AverageConsumption, tv_discount;
    /**
     * Booking values copied from Intent extras in findViews; each may be null when the caller
     * omits the extra, and they are sent unchanged in the booking JSON.
     */
    private String userDate, store_name, AverageConsumption, numberSum, subscriptionPrice, storeImgid, storeId, categoryId, discountSun;
    private ImageView iv_storeImgid;
    /**
     * Locks the submit button for the three seconds after a press, so a quick second tap cannot
     * post a second payment order.
     */
    private TimeCount timeCount;
    /**
     * true selects WeChat Pay and false selects Alipay; it starts as true to match WeChat being
     * the default choice, and it decides both the "type" value and which response entity and
     * callback setSendSubmit uses.
     */
    private boolean isSwitch = true;
    /**
     * Progress dialog shown in onBeforeRequest and dismissed by every completion callback of the
     * payment request.
     */
    private ActivityDialog dialog;
    private RelativeLayout rl_wx, rl_zfb;
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Values for Message.what; mHandler only acts on SDK_PAY_FLAG, which the Alipay worker thread
     * sets on its result message.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_purse);
        // Registers the activity with MyApplication's activity list before any view work.
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        findViews();
        setListeners();
    }

    /**
     * Binds the views, sets up the title bar and fills the summary from the Intent extras; it must
     * run before setListeners, which relies on the bound rows and button.
     */
    private void findViews() {
        submit = (Button) findViewById(R.id.submit);
        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
        et_Money = (TextView) findViewById(R.id.et_Money);
        iv_wx_click = (ImageView) findViewById(R.id.iv_wx_click);
        iv_zfb_click = (ImageView) findViewById(R.id.iv_zfb_click);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
        iv_Left = (ImageView) findViewById(R.id.iv_Left);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("店铺充值");
        iv_Left.setVisibility(View.VISIBLE);
        iv_Left.setImageResource(R.mipmap.titlebar_back);
        tv_userNumber = (TextView) findViewById(R.id.tv_userNumber);
        tv_userTime = (TextView) findViewById(R.id.tv_userTime);
        tv_userShop = (TextView) findViewById(R.id.tv_userShop);
        tv_AverageConsumption = (TextView) findViewById(R.id.tv_AverageConsumption);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        iv_storeImgid = (ImageView) findViewById(R.id.iv_storeImgid);


        // Every value is read as a String extra, so a caller that puts numbers with another type
        // leaves these fields null.
        userDate = getIntent().getStringExtra("userDate");
        store_name = getIntent().getStringExtra("store_name");
        storeImgid = getIntent().getStringExtra("storeImgid");
        AverageConsumption = getIntent().getStringExtra("AverageConsumption");
        numberSum = getIntent().getStringExtra("numberSum");
        subscriptionPrice = getIntent().getStringExtra("subscriptionPrice");
        storeId = getIntent().getStringExtra("storeId");
        categoryId = getIntent().getStringExtra("categoryId");
        discountSun = getIntent().getStringExtra("discountSun");

        // The image URL is the file base from Url.fileID with the store's image id appended,
        // centre-cropped, with the head_photo mipmap shown until it loads.
        Glide.with(this).load(Url.fileID + storeImgid).centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(iv_storeImgid);
        // Plain string concatenation: numberSum "4" shows as "4人", and a missing extra shows as
        // "null人".
        tv_userNumber.setText(numberSum + "人");
        tv_userTime.setText("预定信息：" + userDate);
        tv_discount.setText(discountSun);
        // Average spend is shown only when present, e.g. "80" becomes "￥80/人"; a null or empty
        // value blanks the field instead of showing a bare currency sign.
        if (!TextUtils.isEmpty(AverageConsumption)){
            tv_AverageConsumption.setText("￥" + AverageConsumption + "/人");
        } else {
            tv_AverageConsumption.setText("");
        }
        tv_userShop.setText(store_name);
        et_Money.setText(subscriptionPrice);
    }

    /**
     * Wires the four clickable views to onClick and builds the submit timer once, so every press
     * of submit reuses the same TimeCount.
     */
    private void setListeners() {
        rl_wx.setOnClickListener(this);
        rl_zfb.setOnClickListener(this);
        ll_Left.setOnClickListener(this);
        submit.setOnClickListener(this);
        // 总时长 3 秒，每 1 秒计时一次
        timeCount = new TimeCount(3000, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The lock starts before the request is built, so submit stays locked for the
                // countdown even when setSendSubmit returns without sending anything.
                timeCount.start();
                setSendSubmit();
                break;
            // Each payment row swaps the two tick images so only one method is marked, and records
            // the choice in isSwitch for the next submit.
            case R.id.rl_wx:
                iv_wx_click.setImageDrawable(getResources().getDrawable(R.mipmap.collect_choosed));
                iv_zfb_click.setImageDrawable(getResources().getDrawable(R.mipmap.wallet_nochoose));
                isSwitch = true;
                break;
            case R.id.rl_zfb:
                iv_zfb_click.setImageDrawable(getResources().getDrawable(R.mipmap.collect_choosed));
                iv_wx_click.setImageDrawable(getResources().getDrawable(R.mipmap.wallet_nochoose));
                isSwitch = false;
                break;
            case R.id.ll_Left:
                finish();
                break;
        }
    }

    /**
     * Builds and posts the payment request, then turns the reply into a WeChat or Alipay payment,
     * a notice, a toast or a retry. It needs a logged-in session in MyApplication.entityReturn,
     * and calls itself again after a successful re-login.
     */
    private void setSendSubmit() {
        // With no login data at all, it jumps to the re-login branch at the end instead of
        // posting.
        if (MyApplication.entityReturn.getData() != null) {
            // When login data exists but holds no token, nothing is posted and no message is
            // shown.
            if (MyApplication.entityReturn.getData().getTcode() != null) {
                // The booking is packed into one JSON object and sent encrypted as the single
                // "booked" field rather than as separate form fields.
                JSONObject json = new JSONObject();
                try {
                    json.put("dinnerDate", userDate);
                    json.put("manyPeople", numberSum);
                    json.put("bookedFee", subscriptionPrice);
                    json.put("bookedDiscount", discountSun);
                    json.put("storeId", storeId);
                    json.put("categoryId", categoryId);
                    json.put("storeName", store_name);


                    // Form fields for Url.toPayUrl: the token from the stored login, the payment
                    // type, and the encrypted booking.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", MyApplication.entityReturn.getData().getTcode());

                    // The type field follows isSwitch: "2" with WeChat selected and "1" with
                    // Alipay selected.
                    if (isSwitch) {
                        map.put("type", "2");
                    } else {
                        map.put("type", "1");
                    }
                    // If encryption throws, the exception is only printed and the request still
                    // goes out with no "booked" field.
                    try {
                        map.put("booked", AESOperator.getInstance().encrypt(json.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The WeChat and Alipay branches post to the same URL and differ only in the
                    // entity the reply is parsed into and in how a code "11" reply is paid.
                    if (isSwitch) {
                        okHttpHelper.post(Url.toPayUrl, map, new OkHttpBaseCallback<EntityPaymentWx>() {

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
                            public void onSuccess(Response response, EntityPaymentWx entityPayment) {
                                // Code "11" carries an order to pay; the other handled codes are
                                // "21" and "90001", and any other code shows the server message as
                                // a toast.
                                if ("11".equals(entityPayment.getCode())) {
                                    try {
                                        if (entityPayment.getData() != null) {
                                            // Stores the order id in MyApplication even when the
                                            // reply has no WeChat order, before checking getOrder.
                                            MyApplication.orderID = entityPayment.getData().getId();
                                            if (entityPayment.getData().getOrder() != null) {
                                                // Sets MyApplication.indexActivity to 2 and hands
                                                // the signed order to MyApplication.api; no WeChat
                                                // result comes back through this activity's code.
                                                MyApplication.indexActivity = 2;
                                                PayReq request = new PayReq();
                                                request.appId = entityPayment.getData().getOrder().getAppid();
                                                request.partnerId = entityPayment.getData().getOrder().getPartnerid();
                                                request.prepayId = entityPayment.getData().getOrder().getPrepayid();
                                                // "Sign=WXPay" is the fixed package value the WeChat
                                                // pay SDK expects; the other PayReq fields are
                                                // copied as they come from the server's signed
                                                // order.
                                                request.packageValue = "Sign=WXPay";
                                                request.nonceStr = entityPayment.getData().getOrder().getNoncestr();
                                                request.timeStamp = entityPayment.getData().getOrder().getTimestamp();
                                                request.sign = entityPayment.getData().getOrder().getSign();
                                                MyApplication.api.sendReq(request);
                                            }
                                        } else {
                                            new MyToast(ActivityStorePurse.this, "提交失败请联系管理员");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if ("21".equals(entityPayment.getCode())) {
                                    // Constructing PopupWindowsDate shows it at once, so the
                                    // instance is not kept; the server message becomes its body
                                    // text.
                                    new PopupWindowsDate(ActivityStorePurse.this, iv_Left, entityPayment.getMessage());
                                } else if ("90001".equals(entityPayment.getCode())) {
                                    // Code "90001" asks MyApplication.setSend to log in again; on
                                    // true the whole submit is rebuilt with the new token,
                                    // otherwise a re-login toast is shown.
                                    boolean isLogin = MyApplication.setSend(ActivityStorePurse.this);
                                    if (isLogin) {
                                        setSendSubmit();
                                    } else {
                                        new MyToast(ActivityStorePurse.this, "登录过期，重新登录");
                                    }
                                } else {
                                    new MyToast(ActivityStorePurse.this, entityPayment.getMessage());
                                }
                                // Dismisses the dialog on every success path, including after the
                                // popup or a toast.
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(Response response, int errorCode, Exception e) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Same request as the WeChat branch, but the reply data's getOrder is used
                        // as a String order passed straight to the Alipay SDK.
                        okHttpHelper.post(Url.toPayUrl, map, new OkHttpBaseCallback<EntityPaymentZfb>() {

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
                            public void onSuccess(Response response, EntityPaymentZfb entityPayment) {
                                if ("11".equals(entityPayment.getCode())) {
                                    try {
                                        if (entityPayment.getData() != null) {
                                            if (entityPayment.getData().getOrder() != null) {
                                                // Copied into a final local so the anonymous
                                                // Runnable can read it on the worker thread.
                                                final String orderInfo = entityPayment.getData().getOrder();
                                                // payV2 blocks until the Alipay flow ends, so it
                                                // runs on a new thread, and its result map is posted
                                                // to mHandler to reach the main thread.
                                                Runnable payRunnable = new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // 构造PayTask 对象
                                                        PayTask payTask = new PayTask(ActivityStorePurse.this);
                                                        // 调用支付接口，获取支付结果
                                                        Map<String, String> result = payTask.payV2(orderInfo, true);

                                                        Message msg = new Message();
                                                        msg.what = SDK_PAY_FLAG;
                                                        msg.obj = result;
                                                        Bundle bundle = new Bundle();
                                                        // The order id rides along in the message bundle so
                                                        // the handler can open the matching reservation
                                                        // details after payment.
                                                        bundle.putString("dataId", entityPayment.getData().getId());
                                                        msg.setData(bundle);
                                                        mHandler.sendMessage(msg);
                                                    }
                                                };

                                                Thread payThread = new Thread(payRunnable);
                                                payThread.start();

                                            }
                                        } else {
                                            new MyToast(ActivityStorePurse.this, "提交失败请联系管理员");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if ("21".equals(entityPayment.getCode())) {
                                    new PopupWindowsDate(ActivityStorePurse.this, iv_Left, entityPayment.getMessage());
                                } else if ("90001".equals(entityPayment.getCode())) {
                                    boolean isLogin = MyApplication.setSend(ActivityStorePurse.this);
                                    if (isLogin) {
                                        setSendSubmit();
                                    } else {
                                        new MyToast(ActivityStorePurse.this, "登录过期，重新登录");
                                    }
                                } else {
                                    new MyToast(ActivityStorePurse.this, entityPayment.getMessage());
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(Response response, int errorCode, Exception e) {
                                dialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Same re-login path as code "90001": retry the submit on success, otherwise tell the
            // user the login expired.
            boolean isLogin = MyApplication.setSend(ActivityStorePurse.this);
            if (isLogin) {
                setSendSubmit();
            } else {
                new MyToast(ActivityStorePurse.this, "登录过期，重新登录");
            }
        }
    }


    /**
     * 提交按钮 计时 类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * Each tick keeps submit unclickable; with 3000 ms and 1000 ms intervals the lock lasts
         * about three seconds.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            submit.setClickable(false);
        }

        /**
         * Re-enables submit when the countdown ends, the only place it is made clickable again.
         */
        @Override
        public void onFinish() {
            submit.setClickable(true);
        }
    }

    /**
     * Runs on the main thread and turns the Alipay result posted by the payment thread into
     * navigation and a toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the raw map returned by payV2; only the status is used to
                    // choose the outcome.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success with a known order id, opens ActivityReservationDetails with
                        // that id as serialNum and purseID "003"; the success toast shows either
                        // way.
                        if (msg.getData().getString("dataId") != null){
                            Intent intent = new Intent(ActivityStorePurse.this, ActivityReservationDetails.class);
                            intent.putExtra("serialNum", msg.getData().getString("dataId"));
                            intent.putExtra("purseID", "003");
                            startActivity(intent);
                        }
                        Toast.makeText(ActivityStorePurse.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        Toast.makeText(ActivityStorePurse.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * 无法预约提示弹窗
     */
    public class PopupWindowsDate extends PopupWindow {

        View parent;
        Context context;
        View view;
        Button submit;
        String content;
        int typeId;

        /**
         * Building this popup inflates its layout, shows it at the bottom of parent and wires its
         * button, all from initViews, so callers only need the constructor.
         */
        @SuppressWarnings("static-access")
        @SuppressLint("InflateParams")
        public PopupWindowsDate(Context context, View parent, String content) {
            super(context);
            this.parent = parent;
            this.context = context;
            this.content = content;
            initViews();
        }

        private void initViews() {
            view = LayoutInflater.from(context).inflate(R.layout.activity_class_menu_popupdate, null);
            this.setAnimationStyle(R.style.take_photo_anim);
            this.setOutsideTouchable(true);
            // Closes on a finger lift above the top or below the bottom of the
            // popup_cancel_notification panel: with a top of 400 and bottom of 900, a lift at
            // y=300 or y=950 dismisses and a lift at y=600 does not.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int height = view.findViewById(R.id.popup_cancel_notification).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        } else if (y > view.findViewById(R.id.popup_cancel_notification).getBottom()) {
                            dismiss();
                        }
                    }
                    // Returning true consumes every touch on the full-screen view, so nothing
                    // under the popup reacts.
                    return true;
                }
            });
            // Full-screen width and height let the touch listener see taps around the centre
            // panel.
            this.setWidth(LayoutParams.FILL_PARENT);
            this.setHeight(LayoutParams.FILL_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            // Shown at the bottom of parent with no offset, then update applies the settings made
            // above.
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();
            submit = (Button) view.findViewById(R.id.submit);
            TextView tvContent = (TextView) view.findViewById(R.id.content);
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            tvTitle.setText("无法预约");
            tvContent.setText(content);
            // The popup's own submit button, not the activity's field of the same name, only
            // closes the popup.
            submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
