/*
 * First step of password recovery: the user enters a phone number, requests a verification code,
 * then submits the phone and code for checking. Sending a code starts a 60-second TimeCount that
 * greys out the send button and relabels it each second until onFinish restores it. When the check
 * returns code "11", the next screen, ActivityFrogetNewPwd, is started with the phone and code as
 * extras, and this screen finishes. FLAG_ACTIVITY_FORWARD_RESULT passes the next screen's result
 * back to whoever started this one, and onDestroy cancels the timer.
 */
package com.platform.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityCode;
import com.platform.entity.EntityUserVerificationCode;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyToast;
import com.platform.widget.PhoneMobile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityForgetPwd extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_Return;             // 返回按钮
    private Button bt_next;                     // 下一步
    private Button tv_CountDown;                // 倒计时
    private EditText send_Verification;         // 验证码
    private EditText send_phone;                // 手机号
    private ActivityDialog dialog;
    /**
     * One timer instance is created in initView and reused; each start() runs a fresh 60-second
     * countdown.
     */
    private TimeCount timeCount;                // 倒计时
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        initView();
        setListeners();
    }

    private void initView() {
        send_Verification = (EditText) findViewById(R.id.send_Verification);
        bt_next = (Button) findViewById(R.id.bt_next);
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        tv_CountDown = (Button) findViewById(R.id.tv_CountDown);
        send_phone = (EditText) findViewById(R.id.send_phone);
        bt_next = (Button) findViewById(R.id.bt_next);
        // 60000 ms total with a tick every 1000 ms, so the button is disabled for one minute after
        // each send.
        timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
    }

    private void setListeners() {
        bt_next.setOnClickListener(this);
        ll_Return.setOnClickListener(this);
        tv_CountDown.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_Return:
                finish();
                break;
            case R.id.tv_CountDown:
                // onTick clears the clickable flag, so taps during the countdown do nothing until
                // onFinish sets it back.
                if (tv_CountDown.isClickable())
                    setSendMobile();
                break;
            case R.id.bt_next:
                setForgetPassword();
                break;
        }
    }

    private void setSendMobile() {
        // The raw field text is validated, spaces included, while the request below sends it with
        // spaces removed.
        boolean isMobile = PhoneMobile.isMobile(send_phone.getText().toString());
        if (!isMobile) {
            new MyToast(ActivityForgetPwd.this, "请输入正确的11位手机号码");
        } else {
            // The countdown starts before the request and is not cancelled in any callback, so the
            // button stays locked for the full minute even when the send fails.
            timeCount.start();
            Map<String, String> map = new HashMap<>();
            map.put("phone", send_phone.getText().toString().replaceAll(" ", ""));
            okHttpHelper.post(Url.getForgetVerificationCodeUrl, map, new OkHttpBaseCallback<EntityUserVerificationCode>() {
                @Override
                public void onBeforeRequest(Request request) {
                }
                @Override
                public void onFailure(Request request, IOException e) {
                    new MyToast(ActivityForgetPwd.this, "加载失败");
                }
                @Override
                public void onSuccess(Response response, EntityUserVerificationCode entityUserVerificationCode) {
                    // Only a code other than "11" produces a toast, showing the server's message;
                    // code "11" shows nothing.
                    if (!"11".equals(entityUserVerificationCode.getCode()))
                        new MyToast(ActivityForgetPwd.this, entityUserVerificationCode.getMessage());
                }
                @Override
                public void onError(Response response, int errorCode, Exception e) {//通信异常
                    new MyToast(ActivityForgetPwd.this, "请求发生错误");
                }
                @Override
                public void onResponse(Response response) {//响应结束
                }
            });
        }
    }

    /**
     * 忘记密码
     */
    private void setForgetPassword() {
        // The same phone check as when sending the code, then a non-empty code is required before
        // any request is made.
        boolean isMobile = PhoneMobile.isMobile(send_phone.getText().toString());
        if (!isMobile) {
            new MyToast(ActivityForgetPwd.this, "请输入正确的11位手机号码");
        } else if (TextUtils.isEmpty(send_Verification.getText().toString())) {
            new MyToast(ActivityForgetPwd.this, "请输入验证码");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("phone", send_phone.getText().toString().replaceAll(" ", ""));
            map.put("verificationCode", send_Verification.getText().toString().replaceAll(" ", ""));
            okHttpHelper.post(Url.checkPhoneCodeUrl, map, new OkHttpBaseCallback<EntityCode>() {
                @Override
                public void onBeforeRequest(Request request) {
                    // The loading dialog is shown here and dismissed from every later callback, so
                    // it does not stay up on failure.
                    dialog.show();
                }
                @Override
                public void onFailure(Request request, IOException e) {
                    dialog.dismiss();
                }
                @Override
                public void onSuccess(Response response, EntityCode entityCode) {
                    if ("11".equals(entityCode.getCode())) {
                        Intent intent = new Intent(ActivityForgetPwd.this, ActivityFrogetNewPwd.class);
                        // The extras carry the raw field text; the next screen strips spaces from
                        // the phone itself but sends the code as received.
                        intent.putExtra("phone", send_phone.getText().toString());
                        intent.putExtra("verificationCode", send_Verification.getText().toString());
                        // The next screen's setResult is delivered to this activity's caller,
                        // which is why this activity can finish right after starting it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        finish();
                    } else {
                        new MyToast(ActivityForgetPwd.this, entityCode.getMessage());
                    }
                    // Dismissed on both branches; onResponse dismisses it again.
                    dialog.dismiss();
                }
                @Override
                public void onError(Response response, int errorCode, Exception e) {//通信异常
                    dialog.dismiss();
                }
                @Override
                public void onResponse(Response response) {//响应结束
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they no longer update the button after the activity is gone.
        timeCount.cancel();
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so its callbacks can reach tv_CountDown and getResources directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_CountDown.setClickable(false);
            // Integer division gives whole seconds left, for example 45300 ms shows as 45.
            tv_CountDown.setText("重新发送 " + millisUntilFinished / 1000);
            tv_CountDown.setTextColor(getResources().getColor(R.color.cbbbbbb));
            tv_CountDown.setBackgroundResource(R.drawable.confirm);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tv_CountDown.setText("发送验证码");
            tv_CountDown.setClickable(true);
            // Colour and background are swapped back to the enabled look used before the first
            // send.
            tv_CountDown.setTextColor(getResources().getColor(R.color.cfc5534));
            tv_CountDown.setBackgroundResource(R.drawable.confirm_no);
        }
    }
}
