/*
 * Screen for choosing an identity verification method: one row opens ActivityPhoneNum, another
 * opens ActivitySMS, and the back area finishes the screen. It extends plain Activity, so its back
 * handling comes only from the listener it attaches to ll_Left.
 */
package com.platform.ui.my.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.platform.MyApplication;
import com.platform.R;

/**
 * 选择身份验证方式
 */

public class ActivityChangeConfirm extends Activity implements View.OnClickListener {

    private ImageView iv_left;
    private TextView tv_center;
    private LinearLayout ll_Left, as_phone, sms_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_confirm);
        MyApplication.getInstance().addActivity(this);
        // Must come before setListeners, which attaches listeners to the views that initView
        // assigns; the other order would throw NullPointerException.
        initView();

        setListeners();
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("选择验证方式");
        ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
        as_phone = (LinearLayout) findViewById(R.id.as_phone);
        sms_phone = (LinearLayout) findViewById(R.id.sms_phone);
    }

    private void setListeners() {
        ll_Left.setOnClickListener(this);
        as_phone.setOnClickListener(this);
        sms_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both choices start the next screen without finishing this one, so pressing back there
        // returns to this chooser.
        switch (v.getId()) {
            case R.id.as_phone:
                startActivity(new Intent(this, ActivityPhoneNum.class));
                break;
            case R.id.sms_phone:
                startActivity(new Intent(this, ActivitySMS.class));
                break;
            case R.id.ll_Left:
                finish();
                break;
            default:
                break;
        }
    }
}
