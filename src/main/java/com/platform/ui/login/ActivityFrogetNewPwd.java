/*
 * Second step of password recovery: it receives the phone and verification code as intent extras,
 * and the user types a new password twice. A TextWatcher on the first field sets isWatcher and the
 * submit button's look from its length. Submit then requires matching fields and posts the phone,
 * the MD5 of each field and the code. On code "11" it sets result 2 and finishes. Because the
 * previous screen was started with a forwarded result, this result reaches ActivityLogin, whose
 * onActivityResult clears the stored password.
 */
package com.platform.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityUserRegister;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MD5;
import com.platform.widget.MyToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityFrogetNewPwd extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_Return;             // 返回按钮
    private Button bu_Submit;                   // 提交按钮
    private EditText psw;                       // 密码
    private EditText passWord;                  // 确认密码
    // 密码长度是否符合要求
    private boolean isWatcher = false;
    private ActivityDialog dialog;
    private OkHttpHelper mHttpHelper = OkHttpHelper.getInstance();
    private String phone;
    /**
     * Passed through unchanged from the previous screen and sent as the "code" parameter.
     */
    private String send_Verification;           // 验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_password);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        phone = getIntent().getStringExtra("phone");
        send_Verification = getIntent().getStringExtra("verificationCode");
        findViews();
        setListeners();
    }

    private void findViews() {
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        psw = (EditText) findViewById(R.id.psw);
        passWord = (EditText) findViewById(R.id.passWord);
        bu_Submit = (Button) findViewById(R.id.bu_Submit);
    }

    private void setListeners() {
        ll_Return.setOnClickListener(this);
        bu_Submit.setOnClickListener(this);
        // Only psw is watched, so typing in passWord never changes isWatcher or the button look.
        psw.addTextChangedListener(mTextWatcher);
    }

    // 输入密码长度监听
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //第一个参数是改变前的字符串  第二个参数是字符串开始的位置，第三个参数是改变的字符长度，第四个参数是改变后的字符串长度
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //第一个参数是改变后的字符串
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Length counts every character, spaces included; for example "abc def" (7) enables
            // submit even though the request hashes "abcdef". 5 or 17 characters give the disabled
            // look.
            if (temp.length() >= 6 && temp.length() <= 16) {
                bu_Submit.setBackgroundResource(R.drawable.home_button_sharp);
                isWatcher = true;
            } else {
                bu_Submit.setBackgroundResource(R.drawable.all_no_button_sharp);
                isWatcher = false;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_Return:
                finish();
                break;
            case R.id.bu_Submit:
                setSubmit();
                break;
        }
    }

    private void setSubmit() {
        // With isWatcher false a tap does nothing and shows no message.
        if (isWatcher) {
            // Compared before spaces are stripped, so fields that differ only in spaces are
            // rejected here.
            if (psw.getText().toString().equals(passWord.getText().toString())) {
                setRegister();
            } else {
                new MyToast(ActivityFrogetNewPwd.this, "两次密码不一致");
            }
        }
    }

    /**
     * 提交新密码
     */
    private void setRegister() {
        Map<String, String> map = new HashMap<>();
        // Requires the "phone" extra; replaceAll on a null phone would throw.
        map.put("phone", phone.replaceAll(" ", ""));
        // Both fields are hashed separately under "psd" and "password"; since they matched above,
        // the two values are equal.
        map.put("psd", MD5.MD5(psw.getText().toString().replaceAll(" ", "")));
        map.put("password", MD5.MD5(passWord.getText().toString().replaceAll(" ", "")));
        map.put("code", send_Verification);
        mHttpHelper.post(Url.phoneUpdatePasswordUrl, map, new OkHttpBaseCallback<EntityUserRegister>() {
            @Override
            public void onBeforeRequest(Request request) {
                dialog.show();
            }
            @Override
            public void onFailure(Request request, IOException e) {
                dialog.dismiss();
            }
            @Override
            public void onSuccess(Response response, EntityUserRegister entityUserRegister) {
                if ("11".equals(entityUserRegister.getCode())) {
                    new MyToast(ActivityFrogetNewPwd.this, "密码设置成功");
                    Intent intent = new Intent();
                    // Result code 2 is the value ActivityLogin checks, together with request code
                    // 1, to clear the saved password.
                    setResult(2, intent);
                    finish();

                } else {
                    new MyToast(ActivityFrogetNewPwd.this, entityUserRegister.getMessage());
                }
                // Dismissed on both branches, and again in onResponse.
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
