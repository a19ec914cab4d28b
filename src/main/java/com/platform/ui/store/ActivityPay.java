/*
 * Lets a user enter a bill amount for one store, shows what is due after that store's booked fee
 * and discount, and hands the order to WeChat Pay or Alipay. onCreate reads the store id and calls
 * setSend, whose reply fills entity with the store's terms. On each edit the text watcher reads
 * entity, shows the amount due and stores it in paymentMoney. Tapping submit checks the entry and
 * calls setSubmit, which posts entity, paymentMoney and the isSwitch choice, then either sends a
 * WeChat PayReq or runs Alipay's PayTask on a worker thread. The Alipay outcome returns as a
 * message to mHandler on the main thread.
 */
package com.platform.ui.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.platform.BaseActivity;
import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityPay;
import com.platform.entity.EntityPaymentWx;
import com.platform.entity.EntityPaymentZfb;
import com.platform.entity.PayResult;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.login.ActivityLogin;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyToast;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

//添加支付宝调用wx 调用同时请添加 支付宝 调用类 EntityPaymentZfb
public class ActivityPay extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_Return;//返回
    private EditText et_pay_num;//输入支付金额
    private TextView payment, bookedFee, discount, storeName;//实付 预估金额 折扣 店铺名称
    private Button submit;//提交
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    /**
     * Read from the launching intent's "storeid" extra. While it is null, neither setSend nor
     * setSubmit sends a request.
     */
    private String storeid;
    private RelativeLayout rl_wx, rl_zfb;
    private ImageView iv_wx_click, iv_zfb_click;//微信支付宝选取支付按钮
    /**
     * Changed only by clicks on the two payment rows. Read only by setSubmit, which uses it to
     * pick both the "type" parameter and the reply class.
     */
    private boolean isSwitch = true;//true 微信支付 false 支付宝支付
    /**
     * Store terms from setSend's reply, and null until a reply with code "11" and data arrives.
     * While null, each reader falls back: the watcher charges the full amount, onClick uses a
     * booked fee of 0, and setSubmit sends discount "0".
     */
    private EntityPay entity;
    private TextView tvDiscountMoney;//优惠金额
    /**
     * Written by the text watcher each time it computes a due amount, and sent by setSubmit as
     * "discountAmount". It therefore holds the last amount computed, not one recomputed at submit
     * time.
     */
    private String paymentMoney = "0.00";//查询时接口需要的金额
    /**
     * Keeps the submit button unclickable for about three seconds after each tap; see TimeCount.
     */
    private TimeCount timeCount;

    /**
     * Loading dialog. Every request shows it in onBeforeRequest and dismisses it in each of its
     * end callbacks.
     */
    private ActivityDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        MyApplication.getInstance().addActivity(this);

        // The dialog must exist before setSend runs, because setSend's request shows it in
        // onBeforeRequest.
        dialog = new ActivityDialog(ActivityPay.this);

        // initView must run first: it looks up every view and reads storeid, and setListeners and
        // setSend both rely on these.
        initView();
        setListeners();
        setSend();
    }

    /**
     * @Title: initView
     * @Description: (初始化顶部显示) 参数说明
     */
    private void initView() {
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);

        // Read here, before setSend, which needs the id to build its request.
        storeid = getIntent().getStringExtra("storeid");
        bookedFee = (TextView) findViewById(R.id.bookedFee);
        discount = (TextView) findViewById(R.id.discount);
        storeName = (TextView) findViewById(R.id.storeName);
        et_pay_num = (EditText) findViewById(R.id.et_pay_num);
        payment = (TextView) findViewById(R.id.payment);
        submit = (Button) findViewById(R.id.submit);
        iv_wx_click = (ImageView) findViewById(R.id.iv_wx_click);
        iv_zfb_click = (ImageView) findViewById(R.id.iv_zfb_click);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
        tvDiscountMoney = (TextView) findViewById(R.id.tvDiscountMoney);
    }

    /**
     * @Title: setListeners
     * @Description: (监听事件) 参数说明
     */
    private void setListeners() {
        ll_Return.setOnClickListener(this);
        submit.setOnClickListener(this);
        rl_wx.setOnClickListener(this);
        rl_zfb.setOnClickListener(this);

        // 3000 ms in total with 1000 ms ticks. Started by every submit tap.
        timeCount = new TimeCount(3000, 1000);

        //输入金额监听
        et_pay_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Both positions are captured before any edit, so the removal below can target the
                // character just typed.
                int selectionStart = et_pay_num.getSelectionStart();//保存输入内容的起始位置
                int selectionEnd = et_pay_num.getSelectionEnd();//保存输入内容的结束位置


                // Anything that fails the pattern loses the character just before the cursor; with
                // the cursor at the start (the first digit deleted), nothing is before it, so the
                // whole entry is cleared.
                // Calling setText() inside afterTextChanged runs this watcher again, and that
                // second pass sees the trimmed text and recomputes the amounts.
                if (!isOnlyPointNumber(s.toString()) && s.length() > 0) {
                    s.delete(Math.max(selectionStart - 1, 0), selectionStart > 0 ? selectionEnd : s.length());
                    et_pay_num.setText(s);
                    et_pay_num.setSelection(s.length());
                } else {

                    // Reached when the text matches the pattern or is empty. An empty box just
                    // shows ¥0.00.
                    if (et_pay_num.getText().toString().length() > 0) {
                        // A trailing point, as in "12.", still matches the pattern but is not a
                        // finished amount. The due amount shows 0.00, and the submit label and
                        // paymentMoney keep their last values.
                        if (".".equals(et_pay_num.getText().toString().substring(et_pay_num.getText().toString().length() - 1))) {
                            payment.setText("¥" + "0.00");//金额
                        } else {
                            // The pattern allows only digits with at most one point, so this parse
                            // succeeds on the text that reaches it.
                            Double totalMoney = Double.valueOf(et_pay_num.getText().toString());
                            // Accepted amounts run from 1.0 to 9999.99. A keystroke that leaves
                            // the value outside this range is removed. Because of this, a leading
                            // "0" can never stay, so amounts below 1 such as "0.5" cannot be
                            // typed. A value below 1 left by deleting the first digit is cleared,
                            // as above.
                            if (totalMoney > 9999.99) {
                                // Example: typing a fifth digit after "9999" with the cursor at
                                // the end gives 99999, which is above the limit, so delete(4, 5)
                                // removes the digit just typed.
                                s.delete(selectionStart - 1, selectionEnd);
                                et_pay_num.setText(s);
                                et_pay_num.setSelection(s.length());
                            } else if (totalMoney < 1.0) {
                                s.delete(Math.max(selectionStart - 1, 0), selectionStart > 0 ? selectionEnd : s.length());
                                et_pay_num.setText(s);
                                et_pay_num.setSelection(s.length());
                            } else {
                                // Both start at zero. They only change if store terms are loaded,
                                // so without entity the branch further down charges the full
                                // entry.
                                Double bookedMoney = Double.valueOf(0);
                                Double discountMoney = Double.valueOf(0);
                                if (entity != null) {
                                    // The booked fee and discount are read from the stored reply
                                    // and parsed again on every edit.
                                    bookedMoney = Double.valueOf(entity.getData().getBookedFee());
                                    discountMoney = Double.valueOf(entity.getData().getDiscount().toString());//折扣
                                    if (totalMoney >= bookedMoney) {//输入金额要大于预估金额
                                        // A discount of 10 or more is treated as no discount, so
                                        // only the booked fee is subtracted, rounded half-up to two
                                        // places as below; for example, 100 − 20.5 gives "79.5".
                                        if (discountMoney >= 10) {
                                            // Rounded half-up to two places. The value is printed
                                            // as a double, so 79.50 shows as "79.5" and 80 as
                                            // "80.0".
                                            double due = new BigDecimal(totalMoney - bookedMoney).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                            payment.setText("￥" + due);//金额
                                            submit.setText(due + "元  结账");//底部的金额
                                            // paymentMoney gets the same rounded string that the
                                            // two labels show, so the server receives what the
                                            // user saw.
                                            paymentMoney = due + "";
                                        } else {
                                            // The discount is in tenths: with total 100 and
                                            // discount 8, dMoney is 80 and the saving tMonty is
                                            // 20, which is shown as "- ￥20.0".
                                            double dMoney = totalMoney * discountMoney / 10; //折后金额
                                            double tMonty = totalMoney - dMoney;//优惠金额
                                            BigDecimal bdMonty = new BigDecimal(tMonty);

                                            tvDiscountMoney.setText("- ￥" + bdMonty.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());


                                            // The booked fee is taken off after the discount, not
                                            // before. With total 100, discount 8 and booked fee
                                            // 20, the amount due is 100 × 8 / 10 − 20 = 60. A
                                            // booked fee above the discounted total leaves 0 due.
                                            double money = Math.max(0, (totalMoney * discountMoney / 10) - bookedMoney);
                                            // The same rounding feeds the label, paymentMoney and
                                            // the submit text, so all three agree.
                                            BigDecimal bd = new BigDecimal(money);
                                            payment.setText("￥" + bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());//金额 - 预估金额

                                            //接口查询需要的查询金额
                                            paymentMoney = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
                                            submit.setText(bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元  结账");
                                        }
                                    } else {
                                        // An amount below the booked fee only shows 0.00 here.
                                        // onClick repeats the same comparison and refuses to
                                        // submit, with a toast.
                                        payment.setText("¥" + "0.00");//金额
                                    }
                                } else {
                                    // Without store terms the typed amount is due in full, printed
                                    // as a double: "50" shows "￥50.0".
                                    payment.setText("￥" + totalMoney);//金额
                                    submit.setText(totalMoney + "元  结账");
                                    paymentMoney = totalMoney + "";

                                }

                            }
                        }
                    } else {
                        payment.setText("¥" + "0.00");//金额
                    }

                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Return:
                finish();
                break;
            case R.id.submit:
                // The timer starts before any check, so even a tap that ends in a toast blocks the
                // button for three seconds.
                timeCount.start();
                //判断是否为空去提交
                try {
                    if (TextUtils.isEmpty(et_pay_num.getText().toString())) {
                        new MyToast(ActivityPay.this,"请输入金额");
                    } else {
                        // Double.valueOf also accepts "12.", which is why the trailing-point check
                        // below is still needed. A parse failure goes to the catch block, which
                        // only prints the stack trace.
                        Double totalAmount = Double.valueOf(et_pay_num.getText().toString());
                        //判断输入的金额是否大于预估价
                        if (totalAmount > 0) {
                            Double bookedMoney = Double.valueOf(0);
                            if (entity != null) {
                                bookedMoney = Double.valueOf(entity.getData().getBookedFee());
                            }

                            // The same booked-fee floor the text watcher uses. With no entity the
                            // floor is 0, so any positive amount passes.
                            if (totalAmount >= bookedMoney) {

                                if (et_pay_num.getText().toString().length() > 0) {
                                    if (".".equals(et_pay_num.getText().toString().substring(et_pay_num.getText().toString().length() - 1))) {
                                        new MyToast(ActivityPay.this,"输入金额有误");
                                    } else {
                                        // Only reached for a positive, finished amount at or above
                                        // the booked fee. The request itself reads the text,
                                        // paymentMoney and isSwitch.
                                        setSubmit();
                                    }
                                } else {
                                    payment.setText("¥" + "0.00");

                                }
                            } else {
                                new MyToast(ActivityPay.this,"消费金额小于预付金");
                            }
                        } else {
                            new MyToast(ActivityPay.this,"请输入金额");
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            // The two rows act as a radio pair: each marks its own icon as chosen, marks the other
            // as unchosen, and sets isSwitch.
            case R.id.rl_wx:
                //微信支付开关
                iv_wx_click.setImageDrawable(getResources().getDrawable(R.mipmap.collect_choosed));
                iv_zfb_click.setImageDrawable(getResources().getDrawable(R.mipmap.wallet_nochoose));
                isSwitch = true;
                break;
            case R.id.rl_zfb:
                //支付宝支付开关
                iv_zfb_click.setImageDrawable(getResources().getDrawable(R.mipmap.collect_choosed));
                iv_wx_click.setImageDrawable(getResources().getDrawable(R.mipmap.wallet_nochoose));
                isSwitch = false;
                break;
            default:
                break;
        }

    }

    /**
     * @Title: setSend
     * @Description: 立即结账（即支付底部框中） 参数说明
     */
    private void setSend() {
        // Runs only when there is a login token in MyApplication.entityReturn and a store id.
        // Otherwise no request is made and entity stays null.
        if (MyApplication.entityReturn != null && MyApplication.entityReturn.getData() != null && MyApplication.entityReturn.getData().getTcode() != null && storeid != null) {
            Map<String, String> map = new HashMap<>();
            map.put("storeId", storeid);
            map.put("token", MyApplication.entityReturn.getData().getTcode());

            okHttpHelper.post(Url.nowPayBookedUrl, map, new OkHttpBaseCallback<EntityPay>() {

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
                public void onSuccess(Response response, EntityPay entityPay) {
                    // Only code "11" with data stores entity and fills the store name, booked fee
                    // and discount labels. The text watcher uses these terms from the next edit
                    // on.
                    if ("11".equals(entityPay.getCode())) {
                        if (entityPay.getData() != null) {
                            entity = entityPay;
                            storeName.setText(entityPay.getData().getStoreName());//店铺名称
                            bookedFee.setText("-￥" + entityPay.getData().getBookedFee());//金额
                            discount.setText(entityPay.getData().getDiscount() + "折");//折扣
                        }
                    } else if ("90001".equals(entityPay.getCode())) {
                        //判断token 是否过期
                        Intent i = new Intent(ActivityPay.this, ActivityLogin.class);
                        // Code "90001" opens the login screen. This activity is not finished, so
                        // it stays underneath.
                        startActivity(i);
                        new MyToast(ActivityPay.this,"登录过期，重新登录");
                    }else {
                        // Any other code shows the server's own message.
                        new MyToast(ActivityPay.this,entityPay.getMessage());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * @Title: setSubmit
     * @Description: 结帐单 (输入金额后) 参数说明
     */
    private void setSubmit() {
        // Same guard as setSend: without a token and a store id nothing is submitted.
        if (MyApplication.entityReturn != null && MyApplication.entityReturn.getData() != null && MyApplication.entityReturn.getData().getTcode() != null && storeid != null) {
            Map<String, String> map = new HashMap<>();
            map.put("storeId", storeid);//店铺id
            // totalAmount is the raw text as typed, for example "100.5". discountAmount is the due
            // amount the watcher computed last.
            map.put("totalAmount", et_pay_num.getText().toString());//总金额
            map.put("discountAmount", paymentMoney + "");//折慢金额
            map.put("token", MyApplication.entityReturn.getData().getTcode());//token

            //此处判断是否有折扣信息，没有就传0，有就传折扣
            if (entity == null) {
                map.put("discount", "0");//无折扣
            } else {
                map.put("discount", entity.getData().getDiscount());//有折扣信息
            }

            if (isSwitch) {
                //true 微信支付 false 支付宝支付
                map.put("type", "2");//微信传2
            } else {
                map.put("type", "1");//支付宝传1
            }

            // Both branches post the same map to the same URL. They differ only in which class the
            // reply is parsed into and how the order reaches the payment SDK.
            if (isSwitch) {

                okHttpHelper.post(Url.accountsPayUrl, map, new OkHttpBaseCallback<EntityPaymentWx>() {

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
                        if ("11".equals(entityPayment.getCode())) {
                            try {
                                //调取微信服务器支付
                                if (entityPayment.getData() != null) {
                                    // Nothing in this class receives the WeChat result, so the
                                    // order id and indexActivity are set on MyApplication before
                                    // the request is sent.
                                    MyApplication.orderID = entityPayment.getData().getId();//用于最后回调时接口所用id
                                    if (entityPayment.getData().getOrder() != null) {
                                        //微信调取支付 请求参数
                                        MyApplication.indexActivity = 1;
                                        PayReq request = new PayReq();
                                        request.appId = entityPayment.getData().getOrder().getAppid();
                                        request.partnerId = entityPayment.getData().getOrder().getPartnerid();
                                        request.prepayId = entityPayment.getData().getOrder().getPrepayid();
                                        // "Sign=WXPay" is the fixed package value the WeChat Pay
                                        // SDK expects for app payments. Every other field is
                                        // copied from the server's signed order.
                                        request.packageValue = "Sign=WXPay";
                                        request.nonceStr = entityPayment.getData().getOrder().getNoncestr();
                                        request.timeStamp = entityPayment.getData().getOrder().getTimestamp();
                                        request.sign = entityPayment.getData().getOrder().getSign();
                                        // Hands the request to the WeChat app through the shared
                                        // API object kept on MyApplication.
                                        MyApplication.api.sendReq(request);
                                    }
                                } else {
                                    new MyToast(ActivityPay.this,"提交失败请联系管理员");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("90001".equals(entityPayment.getCode())) {

                            //登录过期刷新token 重新提交数据
                            boolean islogin = MyApplication.setSend(ActivityPay.this);
                            if (islogin) {//重新获取token
                                setSubmit();
                            } else {
                                new MyToast(ActivityPay.this,"登录过期，重新登录");
                            }
                        }else {
                            // Any other code shows the server's own message.
                            new MyToast(ActivityPay.this,entityPayment.getMessage());
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        dialog.dismiss();
                    }
                });
            } else {
                // Alipay reply: here data.order is a single order string, passed unchanged to
                // PayTask.
                okHttpHelper.post(Url.accountsPayUrl, map, new OkHttpBaseCallback<EntityPaymentZfb>() {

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
                                //调取支付宝支付
                                if (entityPayment.getData() != null) {
                                   if (entityPayment.getData().getOrder() != null) {
                                        // Declared final so the worker thread's Runnable can
                                        // capture it.
                                        final String orderInfo = entityPayment.getData().getOrder();

                                        // payV2() waits until the user leaves the Alipay flow. It
                                        // therefore runs off the main thread, and its result goes
                                        // back through mHandler.
                                        Runnable payRunnable = new Runnable() {

                                            @Override
                                            public void run() {
                                                PayTask alipay = new PayTask(ActivityPay.this);
                                                // Returns the result fields as a map; mHandler wraps
                                                // it in PayResult.
                                                Map<String,String> result = alipay.payV2(orderInfo, true);
                                                Message msg = new Message();
                                                msg.what = SDK_PAY_FLAG;
                                                msg.obj = result;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("dataId", entityPayment.getData().getId());
                                                msg.setData(bundle);
                                                // mHandler was created on the main thread, so the
                                                // result is handled there, where the UI may be
                                                // changed.
                                                mHandler.sendMessage(msg);
                                            }
                                        };
                                        // 必须异步调用
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();

                                    }
                                } else {
                                    new MyToast(ActivityPay.this,"提交失败请联系管理员");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("90001".equals(entityPayment.getCode())) {

                            //登录过期刷新token 重新提交数据
                            boolean islogin = MyApplication.setSend(ActivityPay.this);
                            if (islogin) {//重新获取token
                                setSubmit();
                            } else {
                                new MyToast(ActivityPay.this,"登录过期，重新登录");
                            }
                        }else {
                            new MyToast(ActivityPay.this,entityPayment.getMessage());
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        dialog.dismiss();
                    }
                });

            }

        }

    }

    // 判断数字（保留两位小数点）的正则表达式
    public static boolean isOnlyPointNumber(String number) {
        // One or more digits, an optional point, then up to two digits: "12", "12." and "12.34"
        // match, while ".5", "12.345" and "1.2.3" do not. The empty string fails, which is why the
        // watcher also checks the length. The pattern is compiled again on every call, and each
        // edit makes a call.
        String regex = "^\\d+\\.?\\d{0,2}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /****************
     * 支付宝支付结果处理
     ****************/
    private static final int SDK_PAY_FLAG = 1;//阿里支付

    private static final int SDK_AUTH_FLAG = 2;//阿里授权登陆

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. This field is set
     * while the activity is constructed on the main thread, so handleMessage may update views and
     * start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG has a case; any other what value falls to default and is ignored.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map that payV2() returns, which is why this unchecked cast
                    // holds.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签后做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知
                        Intent intent = new Intent(ActivityPay.this, MainActivity.class);
                        intent.putExtra("reservation", "004");    // 功能：付款
                        // This activity is not finished here, so it stays under MainActivity after
                        // a successful payment.
                        startActivity(intent);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知
                        Toast.makeText(ActivityPay.this,"支付失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Disables submit on every tick and enables it again when the count ends. With (3000, 1000),
     * as created in setListeners, the button stays unclickable for about three seconds after each
     * start().
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            submit.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            submit.setClickable(false);
        }
    }
}
