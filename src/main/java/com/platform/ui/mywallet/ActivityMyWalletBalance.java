/*
 * Shows the wallet balance screen with a back icon, a title and a small right-hand text in the
 * title bar. Clicks on that text and on the recharge and withdraw views all go to one onClick,
 * which opens the history, recharge or withdraw screen by view id.
 */
package com.platform.ui.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;

public class ActivityMyWalletBalance extends BaseActivity implements View.OnClickListener{
    private TextView tv_right;
    private ImageView iv_left;
    private TextView tv_center;
    private TextView recharge;
    private TextView withdraw;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet_balance);
        MyApplication.getInstance().addActivity(this);
        initView();
    }
    private void initView() {
         iv_left = (ImageView)findViewById(R.id.iv_Left);
         tv_center = (TextView)findViewById(R.id.tv_center);
         tv_right = (TextView)findViewById(R.id.tv_Right);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);
        tv_center.setText("我的钱包");
        tv_right.setText("历史明细");
        tv_right.setTextSize(12);
        // The cast requires tv_Right's parent to be a LinearLayout; the margin is changed on the
        // existing params object in place, giving a right margin of 32 pixels.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tv_right.getLayoutParams();
        lp.setMargins(0, 0, 32, 0);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

         // The recharge and withdraw views share this listener with the right-hand text, so
         // onClick must tell the three apart by id.
         recharge = (TextView)findViewById((R.id.tv_recharge));
        recharge.setOnClickListener(this);
        withdraw = (TextView)findViewById((R.id.tv_withdraw));
        withdraw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case builds an explicit intent for a screen in this package; a view with any other
        // id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.tv_recharge:
                Intent startRecharge = new Intent();
                startRecharge.setClass(this,ActivityRecharge.class);
                startActivity(startRecharge);
                break;
            case R.id.tv_withdraw:
                startActivity(new Intent(ActivityMyWalletBalance.this,ActivityWithdraw.class));
                Log.e("click","");
                break;
            // The right title text "历史明细" opens the history details.
            case R.id.tv_Right:
                Intent i = new Intent();
                i.setClass(this, ActivityHistoryDetails.class);
                startActivity(i);
                break;
        }
    }
}
