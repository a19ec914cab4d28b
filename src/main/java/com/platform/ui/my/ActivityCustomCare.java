/*
 * A feedback form sends a problem description, contact name and phone number through the shared
 * OkHttpHelper as a form post of type "1". The phone number is checked when its field loses focus
 * and again on submit. A text watcher keeps a count of the description against a limit of 200, and
 * a separate button opens the dialer with a fixed number. A loading dialog is shown before the
 * request and closed by each result callback.
 */
package com.platform.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityCode;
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

/**
 * 意见反馈
 */
public class ActivityCustomCare extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_return;
    private EditText problem_content;
    private EditText user_name;
    private EditText user_phone;
    private TextView number_words;
    private Button submit;
    private Button submit_pone;
    /**
     * Obtained through getInstance, so every screen that uses it goes through the same helper.
     */
    private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
    private ActivityDialog dialog;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//输入法弹出时平移窗口
        setContentView(R.layout.activity_custom_care);
        MyApplication.getInstance().addActivity(this);
        dialog = new ActivityDialog(this);
        initView();
        setListeners();
    }

    private void initView() {
        submit_pone = (Button) findViewById(R.id.submit_pone);
        ll_return = (LinearLayout) findViewById(R.id.ll_return);
        problem_content = (EditText) findViewById(R.id.problem_content);
        number_words = (TextView) findViewById(R.id.number_words);
        user_name = (EditText) findViewById(R.id.user_name);
        user_phone = (EditText) findViewById(R.id.user_phone);
        submit = (Button) findViewById(R.id.submit);
        problem_content.addTextChangedListener(mTextWatcher);
    }

    private void setListeners() {
        ll_return.setOnClickListener(this);
        submit.setOnClickListener(this);
        submit_pone.setOnClickListener(this);
        // The check on leaving the field only warns; it blocks nothing, which is why setSubmit
        // checks the number again.
        user_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    boolean isMobile = PhoneMobile.isMobile(user_phone.getText().toString());
                    if (!isMobile) {
                        new MyToast(ActivityCustomCare.this, "请输入正确的11位手机号码");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return:
                finish();
                break;
            case R.id.submit:
                setSubmit();
                break;
            case R.id.submit_pone:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Fields are checked in a fixed order: description, name, phone present, then phone format.
     * The first failure shows its toast and stops, so the user sees one message at a time. The
     * request is only built once all four checks pass.
     */
    private void setSubmit() {
        if (TextUtils.isEmpty(problem_content.getText().toString())) {
            new MyToast(this, "描述问题为空");
        } else if (TextUtils.isEmpty(user_name.getText().toString())) {
            new MyToast(this, "联系人为空");
        } else if (TextUtils.isEmpty(user_phone.getText().toString())) {
            new MyToast(this, "联系方式为空");
        } else {
            boolean isMobile = PhoneMobile.isMobile(user_phone.getText().toString());
            if (!isMobile) {
                new MyToast(this, "请输入正确的11位手机号码");
            }else{
                Map<String, String> map = new HashMap<>();
                map.put("troubleDescribe", problem_content.getText().toString());
                map.put("mobile", user_phone.getText().toString());
                map.put("contacts", user_name.getText().toString());
                map.put("type", "1");
                // onBeforeRequest shows the dialog, and each of the other callbacks dismisses it,
                // whether the post succeeds, fails or errors.
                okHttpHelper.post(Url.addFeedbackUrl, map, new OkHttpBaseCallback<EntityCode>() {

                    @Override
                    public void onBeforeRequest(Request request) {
                        dialog.show();
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        new MyToast(ActivityCustomCare.this, "当前网络不通畅");
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(Response response) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Response response, EntityCode entityCode) {
                        // Code "11" shows a success toast and closes the screen; any other code
                        // shows the server's own message and leaves the form open.
                        if ("11".equals(entityCode.getCode())) {
                            new MyToast(ActivityCustomCare.this, "反馈成功");
                            finish();
                        } else {
                            new MyToast(ActivityCustomCare.this, entityCode.getMessage());
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        new MyToast(ActivityCustomCare.this, "请求发生错误");
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 检测输入框的字数
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the latest text from onTextChanged; afterTextChanged reads it, since Android calls
        // onTextChanged before afterTextChanged.
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Going past 200 characters only warns; the text is not cut, and the counter keeps its
            // last value. For example, typing a 201st character shows the toast while the counter
            // still reads 200/200.
            if (temp.length() > 200) {
                new MyToast(ActivityCustomCare.this, "描述超过200字数");
            } else {
                number_words.setText(temp.length() + "/200");
            }
        }
    };
}
