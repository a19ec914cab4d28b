/*
 * Runs the second registration step: it takes the phone and verification code passed from
 * ActivityRegister, asks for the password twice, registers the account and then logs in straight
 * away. setSubmit requires the first password to be 6 to 16 characters (tracked by isWatcher) and
 * both entries to match before setRegister posts the phone, the code and MD5 hashes of both
 * passwords. When registration returns "11", setSend posts a login that includes the push
 * registration id. A login result of "11" stores the returned entity in MyApplication, saves the
 * phone and hashed password through MySharedPreferences, and opens MainActivity.
 */
package com.platform.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.platform.entity.EntityUserRegister;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MD5;
import com.platform.widget.MySharedPreferences;
import com.platform.widget.MyToast;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityRegisterPassword extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_Return;
	private EditText psw , passWord;
	private Button bu_Submit;
	private String phone , send_Verification;
	/**
	 * Set only by mTextWatcher on the first password field; the second field has no watcher, so
	 * its length is never checked.
	 */
	private boolean isWatcher = false;
	private OkHttpHelper mHttpHelper = OkHttpHelper.getInstance();
	private MySharedPreferences msp;
	private ActivityDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_password);
		MyApplication.getInstance().addActivity(this);
		dialog = new ActivityDialog(this);
		msp = new MySharedPreferences();
		// Both values come from the extras set by ActivityRegister; setRegister and setSend call
		// replaceAll on them, so they must be present.
		phone = this.getIntent().getStringExtra("phone");
		send_Verification = this.getIntent().getStringExtra("send_Verification");
		// 初始化组件
		findViews();
		// 初始化监听事件
		setListeners();
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
		psw = (EditText) findViewById(R.id.psw);
		passWord = (EditText) findViewById(R.id.passWord);
		bu_Submit = (Button) findViewById(R.id.bu_Submit);
	}

	/**
	 * 初始化监听器
	 */
	private void setListeners() {
		ll_Return.setOnClickListener(this);
		bu_Submit.setOnClickListener(this);
		// Only the first password field is watched; the confirmation field is compared only when
		// Submit is pressed.
		psw.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Return:
			finish();
			break;
		case R.id.bu_Submit:
			setSubmit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断密码是够是否匹配注册
	 */
	private void setSubmit() {
		if (isWatcher) {
			// Compares the raw texts with spaces included, so "ab c" and "abc" do not match here,
			// even though spaces are stripped later before hashing.
			if (psw.getText().toString().equals(passWord.getText().toString())) {
				setRegister();
			} else {
				new MyToast(ActivityRegisterPassword.this, "两次密码不一致");
			}
		}
	}
	
	private void setRegister() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone.replaceAll(" ", ""));
		map.put("verificationCode", send_Verification.replaceAll(" ", ""));
		// Each password has its spaces removed and is then MD5-hashed, so only the hashes go into
		// this map.
		map.put("psw", MD5.MD5(psw.getText().toString().replaceAll(" ", "")));
		map.put("passWord", MD5.MD5(passWord.getText().toString().replaceAll(" ", "")));
		mHttpHelper.post(Url.registerUrl, map, new OkHttpBaseCallback<EntityUserRegister>() {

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
			public void onSuccess(Response response, EntityUserRegister entityUserRegister) {
				// On success the dialog stays up; setSend's login shows nothing in
				// onBeforeRequest, and its callbacks dismiss the dialog.
				if ("11".equals(entityUserRegister.getCode())) {
					new MyToast(ActivityRegisterPassword.this, "注册成功");
					setSend();
				} else {
					new MyToast(ActivityRegisterPassword.this, entityUserRegister.getMessage());
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Response response, int errorCode, Exception e) {
				dialog.dismiss();
			}
		});
	}

	
	private void setSend() {
		// The push registration id is sent as deviceCode, and divisionSys is always the literal
		// "1".
		final PushAgent mPushAgent = PushAgent.getInstance(this);
		
		String deviceToken = mPushAgent.getRegistrationId();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone.replaceAll(" ", ""));
		map.put("passWord", MD5.MD5(passWord.getText().toString().replaceAll(" ", "")));
		map.put("deviceCode", deviceToken);
		map.put("divisionSys", "1");
		mHttpHelper.post(Url.loginUrl, map, new OkHttpBaseCallback<EntityReturn>() {

			@Override
			public void onBeforeRequest(Request request) {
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
			public void onSuccess(Response response, EntityReturn entityCode) {
				if ("11".equals(entityCode.getCode())) {
					// The login result is kept in MyApplication.entityReturn; the saved password
					// is the same MD5 hash of the space-stripped text that was posted.
					MyApplication.entityReturn = entityCode;
					msp.setUserName(phone.replaceAll(" ", ""));
					msp.setUserPassword(MD5.MD5(passWord.getText().toString().replaceAll(" ", "")));
					// Neither this activity nor ActivityRegister is finished here, so both stay on
					// the back stack under MainActivity.
					startActivity(new Intent(ActivityRegisterPassword.this, MainActivity.class));
				} else {
					new MyToast(ActivityRegisterPassword.this, entityCode.getMessage());
				}
				dialog.dismiss();
			}

			@Override
			public void onError(Response response, int errorCode, Exception e) {
				dialog.dismiss();
			}
		});
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Lengths 6 to 16 inclusive enable Submit; for example 5 or 17 characters clear
			// isWatcher and set the inactive background.
			if (temp.length() >= 6 && temp.length() <= 16) {
				bu_Submit.setBackgroundResource(R.drawable.home_button_sharp);
				isWatcher = true;
			} else {
				bu_Submit.setBackgroundResource(R.drawable.all_no_button_sharp);
				isWatcher = false;
			}
			
		}
	};
}
