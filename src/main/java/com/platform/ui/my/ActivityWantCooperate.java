/*
 * Shows a cooperation screen whose return area closes the activity and whose submit button hands a
 * fixed web address to whatever app can view it, normally a browser; onCreate must set the layout
 * before initView looks up the views.
 */
package com.platform.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;

public class ActivityWantCooperate extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_Return;// 返回键
	private Button bumint;// 提交
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_want_cooperate);
		MyApplication.getInstance().addActivity(this);
		initView();
		setListeners();
	}

	private void initView() {
		ll_Return = (LinearLayout) findViewById(R.id.ll_Return);
		bumint = (Button) findViewById(R.id.bumint);

	}

	private void setListeners() {
		ll_Return.setOnClickListener(this);
		bumint.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Return:
			finish();
			break;
		case R.id.bumint:
			// Nothing entered on this screen is sent; the button only opens the page through an
			// ACTION_VIEW intent.
			Uri uri = Uri.parse("http://www.vendor.example");
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			break;
		}
	}
	
}
