/*
 * Binds a new phone number in two steps. The user first requests a verification code: the number
 * is checked locally, a 60-second countdown locks the send button, and the code request is posted.
 * The user then submits the phone, the code and the session token. Server code "11" means success
 * and opens the login screen. Code "90001" calls MyApplication.setSend and, if that returns true,
 * resubmits. One ActivityDialog is shown when the submit request begins and dismissed on every
 * outcome. The countdown is cancelled in onDestroy.
 */
package com.platform.ui.my.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityCode;
import com.platform.entity.EntityUserVerificationCode;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.login.ActivityLogin;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyToast;
import com.platform.widget.PhoneMobile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 绑定新手机号
 */
public class ActivityBindNewNumber extends Activity implements View.OnClickListener {
    private ImageView iv_left;
    private LinearLayout ll_Left;
    private TextView tv_center;
    private EditText phone, verification;
    private Button bu_CountDown, submit;
    private ActivityDialog dialog;
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();

    /**
     * Created once in initView and reused: each send calls start() on the same timer, so its
     * callbacks always drive the same button.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_new_number);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);

        initView();

        setListeners();
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
        bu_CountDown = (Button) findViewById(R.id.bu_CountDown);
        phone = (EditText) findViewById(R.id.phone);
        verification = (EditText) findViewById(R.id.verification);
        submit = (Button) findViewById(R.id.submit);

        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("绑定新手机号");

        //计时器
        timeCount = new TimeCount(60000, 1000);
    }

    private void setListeners() {
        ll_Left.setOnClickListener(this);
        bu_CountDown.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bu_CountDown:
                // onTick clears clickable, so taps during the countdown send nothing; onFinish
                // restores it.
                if (bu_CountDown.isClickable()) {
                    setSendMobile();
                }
                break;
            case R.id.submit:
                setMobileSubmit();
                break;
            case R.id.ll_Left:
                finish();
                break;
            default:
                break;
        }
    }

    private void setSendMobile() {
        // Validation runs on the text as typed; spaces are stripped only from the value sent in
        // the request.
        boolean isMobile = PhoneMobile.isMobile(phone.getText().toString());
        if (!isMobile) {
            new MyToast(ActivityBindNewNumber.this, "请输入正确的11位手机号码");
        } else {
            // The countdown starts before the request goes out and runs its full 60 s whatever the
            // request's outcome.
            timeCount.start();
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone.getText().toString().replaceAll(" ", ""));
            okHttpHelper.post(Url.getVerificationCodeUrl, map, new OkHttpBaseCallback<EntityUserVerificationCode>() {

                @Override
                public void onBeforeRequest(Request request) {

                }

                @Override
                public void onFailure(Request request, IOException e) {
                    new MyToast(ActivityBindNewNumber.this, "加载失败");
                }

                @Override
                public void onResponse(Response response) {
                }

                @Override
                public void onSuccess(Response response, EntityUserVerificationCode entityUserVerificationCode) {
                    // "11" is the success code and shows no toast; any other code shows the
                    // server's own message.
                    if (!"11".equals(entityUserVerificationCode.getCode())) {
                        new MyToast(ActivityBindNewNumber.this, entityUserVerificationCode.getMessage());
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    new MyToast(ActivityBindNewNumber.this, "请求发生错误");
                }
            });
        }
    }

    //手机认证
    private void setMobileSubmit() {
        // With no logged-in data, the method returns without any message. Otherwise each empty
        // field shows its own toast and stops the submit.
        if (MyApplication.entityReturn.getData() != null) {
            if (TextUtils.isEmpty(phone.getText().toString())) {
                new MyToast(ActivityBindNewNumber.this, "手机号不能为空");
                return;
            } else {
                if (TextUtils.isEmpty(verification.getText().toString())) {
                    new MyToast(ActivityBindNewNumber.this, "验证码不能为空");
                    return;
                } else {
                    Map<String, String> map = new HashMap<>();
                    // The session token comes from the logged-in user's data through getTcode, so
                    // a retry after "90001" re-reads it.
                    map.put("token", MyApplication.entityReturn.getData().getTcode());
                    map.put("phone", phone.getText().toString().replaceAll(" ", ""));
                    map.put("verificationCode", verification.getText().toString().replaceAll(" ", ""));
                    okHttpHelper.post(Url.updateBindPhoneUrl, map, new OkHttpBaseCallback<EntityCode>() {

                        @Override
                        public void onBeforeRequest(Request request) {
                            // Shown before the request. Every later callback dismisses it, and a
                            // second dismiss on a dialog that is no longer showing does nothing.
                            dialog.show();
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            new MyToast(ActivityBindNewNumber.this, "加载失败");
                            dialog.dismiss();
                        }

                        @Override
                        public void onResponse(Response response) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onSuccess(Response response, EntityCode entityCode) {
                            if ("11".equals(entityCode.getCode())) {
                                new MyToast(ActivityBindNewNumber.this, "绑定成功");
                                //绑定成功，跳转至登录页面
                                Intent intent = new Intent(ActivityBindNewNumber.this, ActivityLogin.class);
                                // The login screen receives the extra "bindNumber" set to "11";
                                // this activity is not finished after starting it.
                                intent.putExtra("bindNumber", "11");
                                startActivity(intent);
                            } else if ("90001".equals(entityCode.getCode())) {
                                // setSend's boolean decides the retry. When it returns true,
                                // setMobileSubmit runs again from the top, re-reading the phone,
                                // the code and the token.
                                boolean isLogin = MyApplication.setSend(ActivityBindNewNumber.this);
                                if (isLogin) {
                                    setMobileSubmit();
                                } else {
                                    new MyToast(ActivityBindNewNumber.this, "登录过期，重新登录");
                                }

                            } else {
                                new MyToast(ActivityBindNewNumber.this, entityCode.getMessage());
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(Response response, int code, Exception e) {
                            new MyToast(ActivityBindNewNumber.this, "请求发生错误");
                            dialog.dismiss();
                        }
                    });
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no later tick or finish callback touches the button
        // of a destroyed activity.
        timeCount.cancel();
        super.onDestroy();
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Reapplied on every tick. Restyling is idempotent, so the first tick is what locks
            // and greys the button.
            bu_CountDown.setClickable(false);
            bu_CountDown.setText("重新发送 " + millisUntilFinished / 1000);
            bu_CountDown.setTextColor(getResources().getColor(R.color.cbbbbbb));
            bu_CountDown.setBackgroundResource(R.drawable.confirm);

        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Undoes every change made in onTick: label, clickability, text colour and background.
            bu_CountDown.setText("发送验证码");
            bu_CountDown.setClickable(true);
            bu_CountDown.setTextColor(getResources().getColor(R.color.cfc5534));
            bu_CountDown.setBackgroundResource(R.drawable.confirm_no);
        }
    }

}
