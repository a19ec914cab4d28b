/*
 * Lets the user request an SMS code for a phone number and then submit that number with the code;
 * a "11" code in the check response opens ActivityBindNewNumber. The send button starts a
 * 60-second TimeCount that disables the button and shows the seconds left, and onClick ignores
 * taps while it is disabled. The check request carries the token from MyApplication.entityReturn
 * and shows the shared dialog while it is in flight.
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
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyToast;
import com.platform.widget.PhoneMobile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/** 短信验证页，发送并校验验证码 **/
public class ActivitySMS extends Activity implements View.OnClickListener {

	private ImageView iv_left;
	private LinearLayout ll_Left;
	private EditText phone, verification;// 手机号，验证码
	private Button bu_CountDown, btn_confirm;
	/**
	 * Created once in initView with 60000 ms total and 1000 ms ticks; started by setSendMobile and
	 * cancelled in onDestroy.
	 */
	private TimeCount timeCount;// 计时器
	private TextView tv_center;
	/**
	 * Shown in onBeforeRequest of the check request and dismissed in each of its other callbacks,
	 * so it does not stay up after the call ends.
	 */
	private ActivityDialog dialog;
	private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		MyApplication.getInstance().addActivity(this);// activity添加到list
		dialog = new ActivityDialog(this);
		initView();
		setListeners();
	}

	private void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_Left);
		iv_left.setImageResource(R.mipmap.titlebar_back);
		iv_left.setVisibility(View.VISIBLE);
		tv_center = (TextView) findViewById(R.id.tv_center);
		ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
		bu_CountDown = (Button) findViewById(R.id.bu_CountDown);
		phone = (EditText) findViewById(R.id.phone);
		verification = (EditText) findViewById(R.id.verification);
		tv_center.setText("短信验证");
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		// 60000 ms in 1000 ms steps gives about 60 ticks before onFinish makes the button usable
		// again.
		timeCount = new TimeCount(60000, 1000);
	}

	private void setListeners() {
		ll_Left.setOnClickListener(this);
		bu_CountDown.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bu_CountDown:// 发送验证码
			// TimeCount.onTick sets the button unclickable, so a tap during the countdown sends
			// nothing; onFinish makes it clickable again.
			if (bu_CountDown.isClickable()) {
				setSendMobile();
			}
			break;
		case R.id.btn_confirm:// 确认手机号
			setMobileSubmit();
			break;
		case R.id.ll_Left:
			finish();
			break;
		}
	}

	private void setSendMobile() {
		// Validation uses the raw text, while the request below strips spaces first.
		boolean isMobile = PhoneMobile.isMobile(phone.getText().toString());
		if (!isMobile) {
			new MyToast(ActivitySMS.this, "请输入正确的11位手机号码");
		} else {
			// The countdown starts before the request is sent and keeps running whether or not the
			// request fails.
			timeCount.start();
			Map<String, String> map = new HashMap<>();
			map.put("phone", phone.getText().toString().replaceAll(" ", ""));
			okHttpHelper.post(Url.getSmsCodeUrl, map, new OkHttpBaseCallback<EntityUserVerificationCode>() {

				@Override
				public void onBeforeRequest(Request request) {

				}

				@Override
				public void onFailure(Request request, IOException e) {
					new MyToast(ActivitySMS.this, "加载失败");
				}

				@Override
				public void onResponse(Response response) {

				}

				@Override
				public void onSuccess(Response response, EntityUserVerificationCode entityUserVerificationCode) {
					// Any code other than "11" shows the server message; "11" shows nothing,
					// leaving the countdown as the only feedback.
					if (!"11".equals(entityUserVerificationCode.getCode())) {
						new MyToast(ActivitySMS.this, entityUserVerificationCode.getMessage());
					}
				}

				@Override
				public void onError(Response response, int errorCode, Exception e) {
					new MyToast(ActivitySMS.this, "请求发生错误");
				}
			});
		}
	}

	private void setMobileSubmit() {
		// With no login data the method returns without a message or a request.
		if (MyApplication.entityReturn.getData() != null) {
			if (TextUtils.isEmpty(phone.getText().toString())) {
				new MyToast(ActivitySMS.this, "手机号不能为空");
			} else if (TextUtils.isEmpty(verification.getText().toString())) {
				new MyToast(ActivitySMS.this, "验证码不能为空");
			} else {
				Map<String, String> map = new HashMap<>();
				// The token is the tcode of the logged-in user held in MyApplication.entityReturn.
				map.put("token", MyApplication.entityReturn.getData().getTcode());
				map.put("phone", phone.getText().toString().replaceAll(" ", ""));
				map.put("verificationCode", verification.getText().toString().replaceAll(" ", ""));
				okHttpHelper.post(Url.checkVerificationCodeUrl, map, new OkHttpBaseCallback<EntityCode>() {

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
							Intent intent = new Intent(ActivitySMS.this, ActivityBindNewNumber.class);
							startActivity(intent);
						} else if ("90001".equals(entityCode.getCode())) {
							boolean isLogin = MyApplication.setSend(ActivitySMS.this);
							if (isLogin) {
								setMobileSubmit();
							} else {
								new MyToast(ActivitySMS.this, "登录过期，重新登录");
							}
						} else {
							new MyToast(ActivitySMS.this, entityCode.getMessage());
						}
						// Dismissed here as well as in onResponse, so the dialog closes whichever
						// branch ran.
						dialog.dismiss();
					}

					@Override
					public void onError(Response response, int errorCode, Exception e) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so onTick and onFinish do not update the button after the activity
		// is gone.
		timeCount.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer// 计时器是从60秒开始往下减直到为0
	{
		public TimeCount(long millisInFuture, long countDownInterval)// 构造方法，millisInFuture表示以毫秒为单位倒计时的总数，例如
																		// millisInFuture=1000表示1秒，countDownInterval表示间隔多少毫秒调用一次
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 获取重新发送验证码时间
			bu_CountDown.setClickable(false);
			// millisUntilFinished is divided by 1000 with integer division, e.g. 59400 ms shows
			// "重新发送 59".
			bu_CountDown.setText("重新发送 " + millisUntilFinished / 1000);
			bu_CountDown.setTextColor(getResources().getColor(R.color.cbbbbbb));
			bu_CountDown.setBackgroundResource(R.drawable.confirm);
		}

		@Override
		public void onFinish() {// 这里为验证码重置状态
			// Restores the text, colour, background and clickability that onTick changed, so
			// another code can be requested.
			bu_CountDown.setText("发送验证码");
			bu_CountDown.setClickable(true);
			bu_CountDown.setTextColor(getResources().getColor(R.color.cfc5534));
			bu_CountDown.setBackgroundResource(R.drawable.confirm_no);
		}
	}

}
