/*
 * Recharge screen that inflates its layout, hands itself to the application's addActivity, shows
 * the back icon and sets the title text. It attaches no listeners and makes no requests.
 */
package com.platform.ui.my.mywallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;

/**
 * 充值
 */
public class ActivityRecharge extends BaseActivity{

    private ImageView iv_left;
    private TextView tv_center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        MyApplication.getInstance().addActivity(this);

        initView();
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("充值");
    }
}
