/*
 * Runs the first registration step: the user enters a phone number and requests a verification
 * code from the server. The user then types the code, and the server checks the pair before the
 * password step opens. A 60-second TimeCount locks the send button while it runs and unlocks it
 * when it ends, and onClick reads the button's clickable flag before sending again. isMobile is
 * set when the phone field loses focus and again on send, while isWatcher, set by the code field's
 * TextWatcher, gates the Next button. After a successful check, the phone and code go to
 * ActivityRegisterPassword as intent extras.
 */
package com.platform.ui.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.platform.widget.MyError;
import com.platform.widget.MyToast;
import com.platform.widget.PhoneMobile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 注册第一步
 *
 */
public class ActivityRegister extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout  ll_send_message,ll_Return,ll_protocol;
	/**
	 * Created once in setListeners; onDestroy cancels it so no tick or finish callback touches the
	 * views after the activity is destroyed.
	 */
	private TimeCount timeCount;
	private EditText send_phone,send_Verification;
	private Button bt_next,bu_CountDown;
	private OkHttpHelper mHttpHelper = OkHttpHelper.getInstance();
	/**
	 * One progress dialog per screen, shown in each request's onBeforeRequest and dismissed in the
	 * callbacks that end the request.
	 */
	private ActivityDialog dialog;
	/**
	 * Latest result of PhoneMobile.isMobile on the phone field; setSendMobile recomputes it
	 * instead of relying on the focus listener's value.
	 */
	private boolean isMobile = false;
	/**
	 * True only while the code field holds exactly 6 characters; setNext does nothing unless it is
	 * set.
	 */
	private boolean isWatcher = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MyApplication.getInstance().addActivity(this);
		dialog = new ActivityDialog(this);
		// 初始化组件
		initView();
		// 初始化监听器
		setListeners();
	}

	private void initView() {
		bt_next = (Button) findViewById(R.id.bt_next);
		send_phone = (EditText) findViewById(R.id.send_phone);
		send_Verification = (EditText) findViewById(R.id.send_Verification);
		ll_send_message = (LinearLayout) findViewById(R.id.ll_send_message);
		ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
		bu_CountDown = (Button) findViewById(R.id.tv_CountDown);
		ll_protocol = (LinearLayout) findViewById(R.id.ll_protocol);
	}

	// 初始化监听器
	private void setListeners() {
		bt_next.setOnClickListener(this);
		ll_Return.setOnClickListener(this);
		ll_send_message.setOnClickListener(this);
		bu_CountDown.setOnClickListener(this);
		ll_protocol.setOnClickListener(this);
		// Validates the number when the field loses focus so the user is warned early; it only
		// updates isMobile and shows a toast, and it does not block typing.
		send_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					isMobile = PhoneMobile.isMobile(send_phone.getText().toString());
					if (!isMobile) {
						new MyToast(ActivityRegister.this, "请输入正确的11位手机号码");
					}
				}
			}
		});
		send_Verification.addTextChangedListener(mTextWatcher);
		// A 60000 ms total with 1000 ms steps; onTick divides the remaining time by 1000 and
		// truncates, so 42500 ms left is shown as 42.
		timeCount = new TimeCount(60000, 1000);
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Return:
			finish();
			break;
		case R.id.ll_send_message:
			// The clickable flag serves as the countdown lock: TimeCount.onTick clears it and
			// onFinish restores it, so the row is ignored while the timer runs.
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
		case R.id.ll_protocol:
			// Opens the user agreement page in whatever app handles ACTION_VIEW for that address.
			Uri uri = Uri.parse("http://www.registration-site.example/userAgreement.html");
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 设置发送手机号码
	 */
	private void setSendMobile() {
			
		// Rechecked here because the phone field may still have focus when send is pressed, so the
		// focus listener may not have run.
		isMobile = PhoneMobile.isMobile(send_phone.getText().toString());
		if (isMobile) {
			// The countdown starts before the request is posted, so the send controls stay locked
			// for the full 60 s whatever the server answers.
			timeCount.start();
			String phone = send_phone.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			// Spaces are removed before sending, so "12 34" is posted as "1234".
			map.put("phone", phone.replaceAll(" ", ""));
			mHttpHelper.post(Url.getVerificationCodeUrl, map, new OkHttpBaseCallback<EntityUserVerificationCode>() {

				@Override
				public void onBeforeRequest(Request request) {
					dialog.show();
				}
				@Override
				public void onFailure(Request request, IOException e) {
					new MyToast(ActivityRegister.this, "加载失败");
					dialog.dismiss();
				}
				
				@Override
				public void onResponse(Response response) {
					dialog.dismiss();
				}
				
				@Override
				public void onSuccess(Response response,
						EntityUserVerificationCode entityUserVerificationCode) {
					// Any code other than "11" is passed as the raw code string to MyError; a code
					// of "11" shows nothing.
					if (!"11".equals(entityUserVerificationCode.getCode())) {
						new MyError(ActivityRegister.this, entityUserVerificationCode.getCode());
					}
					dialog.dismiss();
				}
				
				@Override
				public void onError(Response response, int errorCode,
						Exception e) {
					new MyToast(ActivityRegister.this, "请求发生错误");
					dialog.dismiss();
				}
			});
		} else {
			new MyToast(ActivityRegister.this, "请输入正确的11位手机号码");
		}

	}

	/**
	 * 下一步按钮
	 */
	private void setNext() {
		if (isWatcher) {
			if (TextUtils.isEmpty(send_phone.getText().toString())) {
				new MyToast(ActivityRegister.this, "手机号不能为空");
			} else {
				// At this point the phone is only checked for emptiness.
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", send_phone.getText().toString());
				map.put("verificationCode", send_Verification.getText().toString());
				mHttpHelper.post(Url.checkPhoneCodeUrl, map, new OkHttpBaseCallback<EntityCode>() {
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
						// Only "11" advances; the extras "phone" and "send_Verification" are the
						// keys ActivityRegisterPassword reads in onCreate, and this activity is
						// not finished, so Back returns here.
						if ("11".equals(entityCode.getCode())) {
							Intent intent = new Intent(ActivityRegister.this, ActivityRegisterPassword.class);
							intent.putExtra("phone", send_phone.getText().toString());
							intent.putExtra("send_Verification", send_Verification.getText().toString());
							startActivity(intent);
						} else {
							new MyToast(ActivityRegister.this, entityCode.getMessage());
						}
						dialog.dismiss();
					}
					@Override
					public void onError(Response response, int errorCode,
							Exception e) {
						dialog.dismiss();
					}
				});
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so the timer stops updating bu_CountDown once the
		// activity is going away.
		timeCount.cancel();
		super.onDestroy();
	}

	/** 计时器 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the send button's label, colour, background and clickability, which lets
		 * onClick call setSendMobile again.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			bu_CountDown.setText("发送验证码");
			bu_CountDown.setClickable(true);
			bu_CountDown.setTextColor(getResources().getColor(R.color.cfc5534));
			bu_CountDown.setBackgroundResource(R.drawable.confirm_no);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is cleared on every tick, so the button stays locked for the whole
			// countdown.
			bu_CountDown.setClickable(false);
			bu_CountDown.setText("重新发送 " + millisUntilFinished / 1000);
			bu_CountDown.setTextColor(getResources().getColor(R.color.cbbbbbb));
			bu_CountDown.setBackgroundResource(R.drawable.confirm);
		}
	}

	/**
	 * Tracks the code field's length. temp holds the text passed to onTextChanged, which runs
	 * before afterTextChanged, so it is current when afterTextChanged checks it.
	 */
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
			// Exactly 6 characters enables Next; 5 or 7 both clear isWatcher and set the inactive
			// background.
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
