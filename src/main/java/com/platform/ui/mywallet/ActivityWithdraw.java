/*
 * Shows the withdraw screen, registering it with the application object and setting only the title
 * text.
 */
package com.platform.ui.mywallet;

import android.os.Bundle;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;

public class ActivityWithdraw extends BaseActivity {
    private TextView tv_center;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        // Unlike the other wallet screens, this one does not look up the back icon or make it
        // visible.
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("提现详情");
    }
}
