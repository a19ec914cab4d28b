/*
 * Wallet balance screen that sets up the title bar and turns its right-hand text into a small link
 * to the history details screen. The recharge text opens the recharge screen. Both views share the
 * single onClick, which dispatches on the clicked view's id.
 */
package com.platform.ui.my.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;

/**
 * 我的钱包余额
 */


public class ActivityMyWalletBalance extends BaseActivity implements View.OnClickListener {

    private ImageView iv_left;
    private TextView tv_center, tv_right;
    private TextView recharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet_balance);
        MyApplication.getInstance().addActivity(this);

        initView();
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_right = (TextView) findViewById(R.id.tv_Right);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);

        tv_center.setText("我的钱包");

        tv_right.setText("历史明细");
        tv_right.setTextSize(12);
        // The cast assumes tv_Right sits directly in a LinearLayout; any other parent would throw
        // ClassCastException. The params object is changed in place, and the 32 is in pixels. This
        // works without requestLayout because the first layout pass has not yet happened.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_right.getLayoutParams();
        params.setMargins(0, 0, 32, 0);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        recharge = (TextView) findViewById(R.id.tv_recharge);
        recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two registered ids start a screen. Each uses a fresh explicit Intent, and this
        // screen stays on the back stack.
        switch (v.getId()) {
            case R.id.tv_Right:
                Intent intent = new Intent();
                intent.setClass(ActivityMyWalletBalance.this, ActivityHistoryDetails.class);
                startActivity(intent);
                break;
            case R.id.tv_recharge:
                Intent intent1 = new Intent();
                intent1.setClass(ActivityMyWalletBalance.this, ActivityRecharge.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }
}
