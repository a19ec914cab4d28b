/*
 * Shows the settings screen with the logged-in phone number partly masked, and routes each row.
 * The personal-info and login-password rows first check the stored login in
 * MyApplication.entityReturn and fall back to ActivityLogin, while the change-phone row opens
 * ActivityChangeConfirm directly. The exit button opens a full-screen PopupWindows confirmation;
 * confirming starts ActivityLogin, finishes this screen, clears the user fields in MyApplication
 * and calls its exit(). A result of 2 from the personal-info screen is passed on as this
 * activity's own result.
 */
package com.platform.ui.my.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.ui.login.ActivityLogin;

/**
 * 设置页
 */
public class ActivitySetting extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_person_info, ll_change_confirm, ll_reset_login_passwd;
	private Button exit_button;
	private LinearLayout ll_Left;
	private ImageView iv_left;
	private TextView tv_center, loginPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MyApplication.getInstance().addActivity(this);// activity添加到list
		initView();
		setClickListener();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
		iv_left = (ImageView) findViewById(R.id.iv_Left);
		iv_left.setImageResource(R.mipmap.titlebar_back);
		iv_left.setVisibility(View.VISIBLE);
		tv_center = (TextView) findViewById(R.id.tv_center);
		exit_button = (Button) findViewById(R.id.exit_button);
		tv_center.setText("设置");
		ll_person_info = (LinearLayout) findViewById(R.id.ll_person_info);
		ll_change_confirm = (LinearLayout) findViewById(R.id.ll_change_confirm);
		ll_reset_login_passwd = (LinearLayout) findViewById(R.id.ll_reset_login_passwd);
		loginPhone = (TextView) findViewById(R.id.loginPhone);
		// Masks the middle four digits, e.g. "13812345678" becomes "138" + "****" + "5678"; an
		// empty or null phone leaves the view's layout text.
		String phone = MyApplication.user_phone;
		if (!TextUtils.isEmpty(phone)) {
			loginPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
		}
	}

	/**
	 * 绑定监听器
	 */
	private void setClickListener() {
		ll_person_info.setOnClickListener(this);
		ll_change_confirm.setOnClickListener(this);
		ll_reset_login_passwd.setOnClickListener(this);
		ll_Left.setOnClickListener(this);
		exit_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Left:
			finish();
			break;
		case R.id.ll_person_info:// 个人信息
			setIfLogin();
			break;
		case R.id.ll_change_confirm:// 更换手机号
			Intent intent = new Intent(this, ActivityChangeConfirm.class);
			startActivity(intent);
			break;
		case R.id.ll_reset_login_passwd:// 修改登录密码
			setIfLoginPassword();
			break;
		case R.id.exit_button:// 退出账号
			// The popup shows itself from its constructor, so the new instance needs no reference.
			new PopupWindows(this, exit_button);
			break;
		default:
			break;
		}
	}

	/**
	 * A null entityReturn, null data or null tcode each send the user to ActivityLogin; only when
	 * all three are present does ActivityPersonInfo open, with request code 1, which
	 * onActivityResult checks.
	 */
	private void setIfLogin() {
		if (MyApplication.entityReturn == null) {
			Intent intent = new Intent(ActivitySetting.this, ActivityLogin.class);
			startActivity(intent);
		} else {
			if (MyApplication.entityReturn.getData() == null) {
				Intent intent = new Intent(ActivitySetting.this, ActivityLogin.class);
				startActivity(intent);
			} else if (MyApplication.entityReturn.getData().getTcode() == null) {
				Intent intent = new Intent(ActivitySetting.this, ActivityLogin.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(ActivitySetting.this, ActivityPersonInfo.class);
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * Same three login checks as setIfLogin, but on success it opens ActivityResetLoginPasswd
	 * without expecting a result.
	 */
	private void setIfLoginPassword() {

		if (MyApplication.entityReturn == null) {
			Intent intent = new Intent(ActivitySetting.this, ActivityLogin.class);
			startActivity(intent);
		} else {
			if (MyApplication.entityReturn.getData() == null) {
				Intent intent = new Intent(ActivitySetting.this, ActivityLogin.class);
				startActivity(intent);
			} else if (MyApplication.entityReturn.getData().getTcode() == null) {
				Intent intent = new Intent(ActivitySetting.this, ActivityLogin.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(ActivitySetting.this, ActivityResetLoginPasswd.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 (ActivityPersonInfo) with result code 2 is forwarded; the new result
		// 2 carries an empty intent and reaches this activity's caller when it finishes.
		if (requestCode == 1 && resultCode == 2) {
			Intent intent = new Intent();
			setResult(2, intent);
		}
	}

	/**
	 * PopupWindows 退出登录确认
	 */
	public class PopupWindows extends PopupWindow {
		View view, parent;
		TextView tv_Close, tv_ok;
		int typeId;
		Context context;

		public PopupWindows(Context context, View parent) {
			super(context);
			this.parent = parent;
			this.context = context;
			initViews();
		}

		private void initViews() {
			this.view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.activity_class_menu_popup, null);
			this.setAnimationStyle(R.style.take_photo_anim);
			this.setOutsideTouchable(true);

			this.view.setOnTouchListener(new View.OnTouchListener() {// 点击弹窗内容区域以外时消失
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// 获取弹窗内容区域的上下边界
							int height = view.findViewById(R.id.popup_cancel_notification).getTop();
							int y = (int) event.getY();
							if (event.getAction() == MotionEvent.ACTION_UP) {
								if (y < height) {
									dismiss();
								} else if (y > view.findViewById(R.id.popup_cancel_notification).getBottom()) {
									dismiss();
								}
							}
							return true;
						}

					});

			// MATCH_PARENT in both directions makes the popup cover the whole window, which is why
			// taps outside the menu are caught by the touch listener on its own view rather than
			// as touches outside the window.
			this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(this.view);
			// Shown at the bottom of the window that holds parent, right after construction and
			// before the buttons are wired.
			this.showAtLocation(this.parent, Gravity.BOTTOM, 0, 0);
			this.update();
			tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			tv_Close = (TextView) view.findViewById(R.id.tv_Close);
			// Cancel only closes the popup and leaves the login state untouched.
			tv_Close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();

				}
			});
			tv_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ActivitySetting.this, ActivityLogin.class);
					// Login is started with the extra "bindNumber" set to "13" and request code 1,
					// and then this screen finishes; the static user fields below are reset so
					// later checks such as setIfLogin see no stored session.
					intent.putExtra("bindNumber", "13");
					startActivityForResult(intent, 1);
					finish();
					MyApplication.user_image = null;
					MyApplication.user_name = null;
					MyApplication.user_phone = null;
					MyApplication.entityReturn = null;

					// Runs after the static fields are cleared, so the reset is already done when
					// the application's exit() is called.
					MyApplication.getInstance().exit();
				}
			});

		}
	}

}
