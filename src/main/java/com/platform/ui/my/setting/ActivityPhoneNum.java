/*
 * Checks a phone number entered by the user against the server before moving on to
 * ActivityBindNewNumber. setConfirm runs on the confirm button. It requires a stored token, then a
 * non-empty number that passes PhoneMobile.isMobile, before it posts the token and phone to
 * Url.verifyPhoneUrl. The callback opens the next screen on code "11" and retries once
 * MyApplication.setSend succeeds on "90001".
 */
package com.platform.ui.my.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class ActivityPhoneNum extends Activity {
    private ImageView iv_left;
    private TextView tv_center;
    private EditText phone;
    private Button btn_confirm;
    private LinearLayout ll_Left;
    private ActivityDialog dialog;
    /**
     * This screen creates its own helper with new instead of using OkHttpHelper.getInstance().
     */
    private OkHttpHelper okHttpHelper = new OkHttpHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_num);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        initView();
    }

    private void initView() {
        phone = (EditText) findViewById(R.id.phone);
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("手机号验证");
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConfirm();
            }
        });
        ll_Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks run in a fixed order: session data, then token, then empty input, then format. The
     * first failing check decides the outcome, and only when all pass is a request sent.
     */
    private void setConfirm() {
        if (MyApplication.entityReturn.getData() != null) {
            if (MyApplication.entityReturn.getData().getTcode() != null) {
                // An empty field is reported before the format check, so isMobile never sees an
                // empty string.
                if (TextUtils.isEmpty(phone.getText().toString())) {
                    new MyToast(ActivityPhoneNum.this, "手机号不能为空");
                } else {
                    // Format validation is left to PhoneMobile.isMobile; the toast describes an
                    // 11-digit number, but the rule itself lives in that helper.
                    boolean isMobile = PhoneMobile.isMobile(phone.getText().toString());
                    if (!isMobile) {
                        new MyToast(ActivityPhoneNum.this, "请输入正确的11位手机号码");
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("token", MyApplication.entityReturn.getData().getTcode());
                        map.put("phone", phone.getText().toString());
                        // Posts the token and the phone as typed; the dialog is shown in
                        // onBeforeRequest and dismissed by the failure, response, error and
                        // success callbacks.
                        okHttpHelper.post(Url.verifyPhoneUrl, map, new OkHttpBaseCallback<EntityCode>() {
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
                            public void onSuccess(Response response, EntityCode entityCode) {
                                if ("11".equals(entityCode.getCode())) {
                                    // On code "11", the next screen opens while this one stays on
                                    // the back stack.
                                    startActivity(new Intent(ActivityPhoneNum.this, ActivityBindNewNumber.class));
                                } else if ("90001".equals(entityCode.getCode())) {
                                    // On "90001", a true result from MyApplication.setSend re-runs
                                    // setConfirm, which reads the token and field again; a false
                                    // result only shows a toast.
                                    boolean isLogin = MyApplication.setSend(ActivityPhoneNum.this);
                                    if (isLogin) {
                                        setConfirm();
                                    } else {
                                        new MyToast(ActivityPhoneNum.this, "登录过期，重新登录");
                                    }
                                } else {
                                    // Any other code shows a fixed failure toast, not the server's
                                    // message.
                                    new MyToast(ActivityPhoneNum.this, "修改失败");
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
            } else {
                // A missing token, like missing session data below, sends the user to
                // ActivityLogin instead of sending the request.
                startActivity(new Intent(this, ActivityLogin.class));
            }
        } else {
            startActivity(new Intent(this, ActivityLogin.class));
        }
    }


}
