/*
 * Changes the login password from a form with old, new and confirmation fields. A single onClick
 * routes the back bar and the submit button by view id. setSubmit validates the fields in order
 * and hashes the old and new passwords with MD5.MD5. It then posts them with the token and
 * MyApplication.user_phone to Url.updatePasswordUrl. On code "11", it opens ActivityLogin with the
 * extra "bindNumber" set to "12".
 */
package com.platform.ui.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityCode;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.login.ActivityLogin;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MD5;
import com.platform.widget.MyToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityResetLoginPasswd extends BaseActivity implements View.OnClickListener {
    private EditText used_password, new_password, ok_password;
    private Button ok_submit;
    private TextView tv_center;
    private ImageView iv_left;
    private LinearLayout ll_Left;
    private ActivityDialog dialog;
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_login_passwd);
        dialog = new ActivityDialog(this);
        MyApplication.getInstance().addActivity(this);
        initView();
        // Listeners are attached after initView because they need the views it looks up.
        setListeners();
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("修改登录密码");
        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
        used_password = (EditText) findViewById(R.id.used_password);
        new_password = (EditText) findViewById(R.id.new_password);
        ok_password = (EditText) findViewById(R.id.ok_password);
        ok_submit = (Button) findViewById(R.id.ok_submit);
    }

    private void setListeners() {
        ll_Left.setOnClickListener(this);
        ok_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener, so any new button needs its own case here.
        switch (v.getId()) {
            case R.id.ll_Left:
                finish();
                break;
            case R.id.ok_submit:
                setSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * Validation stops at the first failure: empty old, new or confirm field, old length outside
     * 6–18, new length outside 6–18, then a new/confirm mismatch. For example, old "abc12" (5
     * characters) stops at the too-short toast before the new password is looked at.
     */
    private void setSubmit() {
        if (MyApplication.entityReturn.getData() != null) {
            if (MyApplication.entityReturn.getData().getTcode() != null) {
                if (TextUtils.isEmpty(used_password.getText().toString())) {
                    new MyToast(ActivityResetLoginPasswd.this, "旧密码为空");
                } else if (TextUtils.isEmpty(new_password.getText().toString())) {
                    new MyToast(ActivityResetLoginPasswd.this, "新密码为空");
                } else if (TextUtils.isEmpty(ok_password.getText().toString())) {
                    new MyToast(ActivityResetLoginPasswd.this, "确认密码为空");
                } else if (used_password.getText().toString().length() < 6) {
                    new MyToast(ActivityResetLoginPasswd.this, "密码长度不能少于6位");
                } else if (used_password.getText().toString().length() > 18) {
                    new MyToast(ActivityResetLoginPasswd.this, "密码长度不能大于18位");
                } else if (new_password.getText().toString().length() < 6) {
                    new MyToast(ActivityResetLoginPasswd.this, "密码长度不能少于6位");
                } else if (new_password.getText().toString().length() > 18) {
                    new MyToast(ActivityResetLoginPasswd.this, "密码长度不能大于18位");
                } else if (!new_password.getText().toString().equals(ok_password.getText().toString())) {
                    new MyToast(ActivityResetLoginPasswd.this, "两次密码不一致");
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", MyApplication.entityReturn.getData().getTcode());
                    // The phone comes from MyApplication.user_phone, not from this form.
                    map.put("phone", MyApplication.user_phone);
                    // Spaces are removed only for hashing, after the length checks counted them;
                    // "abc def" passes as 7 characters but is hashed as "abcdef".
                    map.put("passWord", MD5.MD5(used_password.getText().toString().replaceAll(" ", "")));
                    map.put("psw", MD5.MD5(new_password.getText().toString().replaceAll(" ", "")));
                    okHttpHelper.post(Url.updatePasswordUrl, map, new OkHttpBaseCallback<EntityCode>() {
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
                                new MyToast(ActivityResetLoginPasswd.this, "修改密码成功");
                                Intent intent = new Intent(ActivityResetLoginPasswd.this, ActivityLogin.class);
                                // ActivityLogin is started with the extra "bindNumber" set to
                                // "12"; this screen is not finished here.
                                intent.putExtra("bindNumber", "12");
                                startActivity(intent);
                            } else if ("90001".equals(entityCode.getCode())) {
                                // On "90001", a true result from MyApplication.setSend re-runs
                                // setSubmit, which validates the still-filled fields again and
                                // resends; a false result only shows a toast.
                                boolean isLogin = MyApplication.setSend(ActivityResetLoginPasswd.this);
                                if (isLogin) {
                                    setSubmit();
                                } else {
                                    new MyToast(ActivityResetLoginPasswd.this, "登录过期，重新登录");
                                }
                            } else {
                                // Codes other than "11" and "90001" show a fixed failure toast.
                                new MyToast(ActivityResetLoginPasswd.this, "修改失败");
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(Response response, int code, Exception e) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // Without a token, or without session data below, the user is sent to
                // ActivityLogin and nothing is posted.
                startActivity(new Intent(this, ActivityLogin.class));
            }
        } else {
            startActivity(new Intent(this, ActivityLogin.class));
        }
    }

}
