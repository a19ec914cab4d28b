/*
 * Binds a phone number to a third-party login identified by the "openid" and "unionId" intent
 * extras, then completes that login. Requesting a verification code starts a 60-second TimeCount,
 * which keeps the send button unclickable until it finishes. mTextWatcher enables the next step
 * only when the typed code is exactly six characters long. setNext then calls getUserInfo, which
 * posts the phone number, code, ids and push registration id. On success it stores the returned
 * token as a new login record and opens MainActivity.
 */
package com.platform.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.platform.BaseActivity;
import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityReturn;
import com.platform.entity.EntityUserVerificationCode;
import com.platform.entity.EntityWeixinLogin;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.login.ActivityLogin;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyError;
import com.platform.widget.MyToast;
import com.platform.widget.PhoneMobile;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class WXBiandPhone extends BaseActivity implements View.OnClickListener {
    private EditText send_phone;
    private ActivityDialog dialog;
    private OkHttpHelper mHttpHelper = OkHttpHelper.getInstance();
    /**
     * Set both by the phone field's focus listener and by setSendMobile. setSendMobile recomputes
     * it before every send.
     */
    private boolean isMobile = false;
    /**
     * True only while the verification code is exactly six characters long. setNext does nothing
     * while it is false.
     */
    private boolean isWatcher = false;
    private LinearLayout ll_send_message;
    private EditText send_Verification;
    private Button bt_next;
    private LinearLayout ll_Return;
    private TimeCount timeCount;
    private Button bu_CountDown;
    private String openID;
    private String unionId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_biand_phone);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        initView();
        setListeners();
    }

    private void initView() {
        bt_next = (Button) findViewById(R.id.bt_next);
        send_phone = (EditText) findViewById(R.id.send_phone);
        send_Verification = (EditText) findViewById(R.id.send_Verification);
        ll_send_message = (LinearLayout) findViewById(R.id.ll_send_message);
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        bu_CountDown = (Button) findViewById(R.id.tv_CountDown);
        // getStringExtra returns null when an extra is missing, and the value is then put into the
        // login request map as is.
        openID = getIntent().getStringExtra("openid");
        unionId = getIntent().getStringExtra("unionId");
    }

    private void setListeners() {
        bt_next.setOnClickListener(this);
        ll_Return.setOnClickListener(this);
        ll_send_message.setOnClickListener(this);
        bu_CountDown.setOnClickListener(this);
        send_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the number only when focus leaves the field. A bad number shows a toast
                // but does not block anything.
                if (!hasFocus) {
                    isMobile = PhoneMobile.isMobile(send_phone.getText().toString());
                    if (!isMobile) {
                        new MyToast(WXBiandPhone.this, "请输入正确的11位手机号码");
                    }
                }
            }
        });
        send_Verification.addTextChangedListener(mTextWatcher);
        // 60,000 ms in total, with a tick every 1,000 ms.
        timeCount = new TimeCount(60 * 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Return:
                finish();
                break;
            case R.id.ll_send_message:
                // Both the message row and the countdown button send a code. Both are gated on the
                // button's clickability, which TimeCount turns off during the countdown, so taps
                // during that time do not resend.
                if (bu_CountDown.isClickable()) {
                    setSendMobile();
                }
                break;
            case R.id.tv_CountDown:
                if (bu_CountDown.isClickable()) {
                    setSendMobile();
                }
                break;
            case R.id.bt_next:
                setNext();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void setSendMobile() {
        isMobile = PhoneMobile.isMobile(send_phone.getText().toString());
        if (isMobile) {
            // The countdown starts before the request is sent, so the button stays locked for the
            // full 60 seconds even if the request fails.
            timeCount.start();
            String phone = send_phone.getText().toString();
            Map<String, String> map = new HashMap<>();
            // Spaces are removed before sending, for example "123 4567 8901" becomes
            // "12345678901".
            map.put("phone", phone.replaceAll(" ", ""));
            mHttpHelper.post(Url.getVerificationCodeUrl, map, new OkHttpBaseCallback<EntityUserVerificationCode>() {
                @Override
                public void onBeforeRequest(Request request) {
                    dialog.show();
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    new MyToast(WXBiandPhone.this, "加载失败");
                    dialog.dismiss();
                }

                @Override
                public void onResponse(Response response) {
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(Response response, EntityUserVerificationCode entityUserVerificationCode) {
                    // On code "11" nothing happens beyond dismissing the dialog. Codes other than
                    // "11" and "90001" are passed to MyError.
                    if ("11".equals(entityUserVerificationCode.getCode())) {
                    } else if ("90001".equals(entityUserVerificationCode.getCode())) {
                        startActivity(new Intent(WXBiandPhone.this, ActivityLogin.class));
                        new MyToast(WXBiandPhone.this, "登录过期，重新登录");
                    } else {
                        new MyError(WXBiandPhone.this, entityUserVerificationCode.getCode());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    new MyToast(WXBiandPhone.this, "请求发生错误");
                    dialog.dismiss();
                }
            });
        } else {
            new MyToast(this, "请输入正确的11位手机号码");
        }
    }

    /**
     * 下一步
     */
    private void setNext() {
        // A tap on next is silently ignored unless the code has six characters and both fields are
        // non-empty.
        if (isWatcher) {
            if (!TextUtils.isEmpty(send_phone.getText().toString())) {
                if (!TextUtils.isEmpty(send_Verification.getText().toString())) {
                    // The phone number is not checked with PhoneMobile again here, only for being
                    // non-empty. Its spaces are stripped, while the code is sent as typed.
                    getUserInfo(openID, send_phone.getText().toString().replaceAll(" ", ""), send_Verification.getText().toString());
                }
            }
        }
    }

    //绑定手机号，微信登录
    private void getUserInfo(String openid, String phone, String verification) {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The push registration id from Umeng's PushAgent is sent as deviceCode, and divisionSys
        // is always "1".
        String deviceToken = mPushAgent.getRegistrationId();
        Map<String, String> map = new HashMap<>();
        map.put("sourceId", openid);
        map.put("phone", phone);
        map.put("verification", verification);
        map.put("unionId", unionId);
        map.put("deviceCode", deviceToken);
        map.put("divisionSys", "1");
        mHttpHelper.post(Url.thirdPartyLoginUrl, map, new OkHttpBaseCallback<EntityWeixinLogin>() {
            @Override
            public void onBeforeRequest(Request request) {
                dialog.show();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                new MyToast(WXBiandPhone.this, "加载失败");
                dialog.dismiss();
            }

            @Override
            public void onResponse(Response response) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Response response, EntityWeixinLogin entityWeixinLogin) {
                if ("11".equals(entityWeixinLogin.getCode())) {
                    if (entityWeixinLogin.getData() != null) {
                        // Only a non-empty token counts as a completed login. A success with no
                        // data or an empty token just closes this screen.
                        if (!TextUtils.isEmpty(entityWeixinLogin.getData().getTcode())) {
                            // Only the token is kept, in a fresh login record.
                            EntityReturn.DataBean dataBean = new EntityReturn.DataBean();
                            dataBean.setTcode(entityWeixinLogin.getData().getTcode());
                            MyApplication.entityReturn = new EntityReturn();
                            MyApplication.entityReturn.setData(dataBean);
                            // This screen is not finished after MainActivity is started.
                            startActivity(new Intent(WXBiandPhone.this, MainActivity.class));
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else if ("90001".equals(entityWeixinLogin.getCode())) {
                    startActivity(new Intent(WXBiandPhone.this, ActivityLogin.class));
                    new MyToast(WXBiandPhone.this, "登录过期，重新登录");
                } else {
                    new MyToast(WXBiandPhone.this, entityWeixinLogin.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                new MyToast(WXBiandPhone.this, "请求发生错误");
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that no further onTick or onFinish calls touch this activity's
        // button.
        timeCount.cancel();
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is switched off on every tick, and it comes back only in onFinish.
            // onClick relies on this to block resending.
            bu_CountDown.setClickable(false);
            // The remaining seconds are truncated, for example 59,400 ms shows as "重新发送 59".
            bu_CountDown.setText("重新发送 " + millisUntilFinished / 1000);
            bu_CountDown.setTextColor(getResources().getColor(R.color.cbbbbbb));
            bu_CountDown.setBackgroundResource(R.drawable.confirm);
        }

        @Override
        public void onFinish() {
            bu_CountDown.setText("发送验证码");
            bu_CountDown.setClickable(true);
            bu_CountDown.setTextColor(getResources().getColor(R.color.cfc5534));
            bu_CountDown.setBackgroundResource(R.drawable.confirm_no);
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the current text. TextWatcher always calls afterTextChanged after
            // onTextChanged, so temp is set before it is read.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: "12345" greys the button and clears isWatcher, while "123456" highlights it
            // and sets isWatcher. A seventh character turns it off again.
            if (temp.length() == 6) {
                bt_next.setBackgroundResource(R.drawable.home_button_sharp);
                isWatcher = true;
            } else {
                bt_next.setBackgroundResource(R.drawable.all_no_button_sharp);
                isWatcher = false;
            }
        }
    };
}
