/*
 * Login screen: it prefills the username and a saved password hash from MySharedPreferences.
 * isSavedPassword tracks whether that hash is still untouched in the field, and isWatcher tracks
 * whether the password length (6 to 16) allows login. Login posts the phone, the password hash,
 * the push registration id and a fixed "divisionSys". On code "11" it stores the entity in
 * MyApplication, saves the username and the sent hash, and then opens MainActivity when the
 * bindNumber extra is "12", or else sets result 2 and finishes. The screen also offers WeChat
 * authorization, registration and forgot password, where result 2 for request code 1 clears the
 * saved password. Other pieces toggle password visibility and scroll the layout clear of the soft
 * keyboard.
 */
package com.platform.ui.login;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityReturn;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.register.ActivityRegister;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MD5;
import com.platform.widget.MySharedPreferences;
import com.platform.widget.MyToast;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityLogin extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_delete;             // 用户名文本删除
    private LinearLayout ll_show;               // 密码文本显示
    private ImageView iv_show;                  // 密码显示按钮
    private RelativeLayout rl_view;             // 布局
    private EditText user_name;                 // 用户名
    private EditText password;                  // 密码
    private Button bt_login;                    // 登录
    private TextView tv_forgetPassword;         // 忘记密码
    private TextView tv_newUserRegister;        // 新用户注册
    private LinearLayout ll_Return;             // 返回按钮
    private ImageView ll_weixin;                // 微信图标
    /**
     * True while the password is masked; the first tap on ll_show reveals it.
     */
    private boolean isShowPassword = true;
    // 判断密码输入值是否正确，正确可登陆
    private boolean isWatcher = false;
    private boolean isSavedPassword = false; // 密码框里是自动填入、未改动的保存的密码MD5
    private ActivityDialog dialog;  // 加载中...
    // 记录用户名密码
    private MySharedPreferences msp;
    /**
     * Shared helper instance; every request from this screen goes through it.
     */
    private OkHttpHelper mHttpHelper = OkHttpHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        dialog = new ActivityDialog(this);
        msp = new MySharedPreferences();
        findViews();
        setListeners();
        // BRAND:HONOR MODEL:EVA-AL10 不添加软键盘布局监听
        String BRAND = Build.BRAND;
        String MODEL = Build.MODEL;
        // Both conditions must hold, so a match on either the brand or the model alone skips the
        // keyboard listener.
        if (!"HONOR".equals(BRAND) && !"EVA-AL10".equals(MODEL))
            addLayoutListener(rl_view, bt_login);
    }

    /**
     * Read from the intent in findViews; "11" clears the saved username and password, "12" and
     * "13" clear only the password, and "12" also changes what a successful login does.
     */
    private String bindNumber;
    private void findViews() {
        bt_login = (Button) findViewById(R.id.bt_login);
        tv_forgetPassword = (TextView) findViewById(R.id.tv_forgetPassword);
        tv_newUserRegister = (TextView) findViewById(R.id.tv_newUserRegister);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        ll_show = (LinearLayout) findViewById(R.id.ll_show);
        user_name = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        iv_show = (ImageView) findViewById(R.id.iv_show);
        rl_view = (RelativeLayout) findViewById(R.id.rl_view);
        ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
        ll_weixin = (ImageView) findViewById(R.id.ll_weixin);
        bindNumber = getIntent().getStringExtra("bindNumber");
        if (!TextUtils.isEmpty(bindNumber) && "11".equals(bindNumber)) {
            msp.setUserName("");
            msp.setUserPassword("");
        }
        if (!TextUtils.isEmpty(bindNumber) && "12".equals(bindNumber))
            msp.setUserPassword("");
        if (!TextUtils.isEmpty(bindNumber) && "13".equals(bindNumber))
            msp.setUserPassword("");
        // Prefill happens after the clearing above, so cleared values never reach the fields.
        if (!TextUtils.isEmpty(msp.getUserName()))
            user_name.setText(msp.getUserName());
        if (!TextUtils.isEmpty(msp.getUserPassword())) {
            // This setText runs before setListeners attaches mTextWatcher, so the watcher does not
            // fire; isSavedPassword stays true and isWatcher has to be set here by hand.
            password.setText(msp.getUserPassword());
            isSavedPassword = true;
            bt_login.setBackgroundResource(R.drawable.home_button_sharp);
            isWatcher = true;
        }
        // 将光标移动到最后
        user_name.setSelection(user_name.getText().length());
        password.setSelection(password.getText().length());
        // 焦点改变监听
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    private void setListeners() {
        bt_login.setOnClickListener(this);
        tv_forgetPassword.setOnClickListener(this);
        tv_newUserRegister.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_show.setOnClickListener(this);
        ll_Return.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        password.addTextChangedListener(mTextWatcher);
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
            // Any edit, even one character, marks the field as typed, so its content will be
            // hashed before sending.
            isSavedPassword = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same 6 to 16 rule as the new-password screen; for example 5 characters gives the
            // disabled look and blocks login silently.
            if (temp.length() >= 6 && temp.length() <= 16) {
                bt_login.setBackgroundResource(R.drawable.home_button_sharp);
                isWatcher = true;
            } else {
                bt_login.setBackgroundResource(R.drawable.all_no_button_sharp);
                isWatcher = false;
            }
        }
    };

    public void onClick(View view) {
        switch (view.getId()) {
            // 返回按钮
            case R.id.ll_Return:
                // Both this button and the back key set MyApplication.isLogin to true before
                // finishing, as a successful login without bindNumber "12" does.
                MyApplication.isLogin = true;
                finish();
                break;
            //  微信登录
            case R.id.ll_weixin:
                // The auth request is sent only after the network and client-installed checks
                // pass, through the shared WeChat API object held by MyApplication.
                if (!isNetworkAvailable(ActivityLogin.this)) {
                    new MyToast(ActivityLogin.this, "当前网络不通畅");
                } else if (!MyApplication.api.isWXAppInstalled()) {
                    new MyToast(ActivityLogin.this, "您还未安装微信客户端");
                } else {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    MyApplication.api.sendReq(req);
                }
                break;
            // 新用户注册
            case R.id.tv_newUserRegister:
                Intent intent2 = new Intent(ActivityLogin.this, ActivityRegister.class);
                startActivity(intent2);
                break;
            // 用户名文本删除
            case R.id.ll_delete:
                user_name.setText("");
                break;
            // 密码文本显示
            case R.id.ll_show:
                if (isShowPassword) {
                    isShowPassword = false;
                    iv_show.setImageResource(R.mipmap.password_see);
                    // Switching the input type is what reveals or masks the text; the icon only
                    // mirrors the state.
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    iv_show.setImageResource(R.mipmap.password_nosee);
                    isShowPassword = true;
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            // 登录
            case R.id.bt_login:
                if (!isNetworkAvailable(ActivityLogin.this)) {
                    new MyToast(ActivityLogin.this, "当前网络不通畅");
                } else {
                    setLogin();
                }
                break;
            // 忘记密码
            case R.id.tv_forgetPassword:
                Intent intent = new Intent(ActivityLogin.this, ActivityForgetPwd.class);
                // Request code 1 is matched in onActivityResult, together with result code 2
                // forwarded from the new-password screen.
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * 密码长度符合且用户名不为空时登录
     */
    private void setLogin() {
        // With isWatcher false nothing happens and no message is shown; only an empty username
        // gets a toast.
        if (isWatcher) {
            if (!TextUtils.isEmpty(user_name.getText().toString())) {
                setSend();
            } else {
                new MyToast(ActivityLogin.this, "请输入正确的用户名");
            }
        }
    }

    /**
     * 请求参数
     */
    private void setSend() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The push SDK's registration id for this device, sent as "deviceCode".
        String deviceToken = mPushAgent.getRegistrationId();

        Map<String, String> map = new HashMap<>();
        map.put("phone", user_name.getText().toString().replaceAll(" ", ""));
        // 自动填入的是保存的密码MD5，原样发送
        String passWord = password.getText().toString().replaceAll(" ", "");
        // An untouched prefill is already a hash and is sent as is; typed text like "abc 123"
        // becomes "abc123" and is then hashed.
        map.put("passWord", isSavedPassword ? passWord : MD5.MD5(passWord));
        map.put("deviceCode", deviceToken);
        map.put("divisionSys", "1");
        mHttpHelper.post(Url.loginUrl, map, new OkHttpBaseCallback<EntityReturn>() {
            @Override
            public void onBeforeRequest(Request request) {
                dialog.show();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                new MyToast(ActivityLogin.this, "加载失败");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Response response, EntityReturn entityCode) {
                if ("11".equals(entityCode.getCode())) {
                    MyApplication.entityReturn = entityCode;
                    // 登录之后记录登录的用户名和密码的MD5
                    msp.setUserName(user_name.getText().toString());
                    // Saves exactly the value that was sent, so the next prefill can be sent again
                    // without rehashing.
                    msp.setUserPassword(map.get("passWord"));

                    // With bindNumber "12" MainActivity is started and this activity is not
                    // finished; no result is set on that path.
                    if (!TextUtils.isEmpty(bindNumber) && "12".equals(bindNumber)) {
                        Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        MyApplication.isLogin = true;
                        Intent intent = new Intent();
                        setResult(2, intent);
                        finish();
                    }

                } else {
                    new MyToast(ActivityLogin.this, entityCode.getMessage());
                }

                // Dismissed after either branch; onResponse dismisses it again.
                dialog.dismiss();
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {//通信异常
                new MyToast(ActivityLogin.this, "请求发生错误");
                dialog.dismiss();
            }

            @Override
            public void onResponse(Response response) {//响应结束
                dialog.dismiss();
            }

        });
    }

    /**
     * @param main   根布局
     * @param scroll 滚动View
     */
    public void addLayoutListener(final View main, final View scroll) {
        // Runs on every global layout pass, so the scroll offset follows the keyboard as it opens
        // and closes.
        main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 1、获取main在窗体的可视区域
                        Rect rect = new Rect();
                        main.getWindowVisibleDisplayFrame(rect);
                        // 2、获取main在窗体的不可视区域高度,在键盘没有弹起时，不可视区域高度为0 ，键盘弹起时，不可视区域的高度就是键盘的高度
                        int mainInvisibleHeight = main.getRootView().getHeight() - rect.bottom;
                        // 3、不可视区域大于100认为软键盘弹起
                        if (mainInvisibleHeight > 100) {
                            int[] location = new int[2];
                            // 4、获取scroll的窗体坐标
                            scroll.getLocationInWindow(location);
                            // 5、计算main需要滚动的高度
                            int srollHeight = (location[1] + scroll.getHeight()) - rect.bottom;
                            // 6、让界面整体上移到软键盘顶部
                            main.scrollTo(0, srollHeight);
                        } else {
                            // 7、不移动
                            main.scrollTo(0, 0);
                        }
                    }
                });
    }

    // 重写 onKeyDown 键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, not auto-repeats; it is consumed by returning
        // true, and every other key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            MyApplication.isLogin = true;
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After a reset through the forgot-password flow the old hash is cleared so it is not
        // prefilled again; the saved username is kept.
        if (requestCode == 1 && resultCode==2) {
            msp.setUserPassword("");
        }
    }
}
