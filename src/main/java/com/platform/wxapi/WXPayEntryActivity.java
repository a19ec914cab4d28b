/*
 * Receives the result callback from the WeChat SDK: onCreate hands the launching intent to the
 * shared API, and each response reaching onResp finishes the activity. A successful payment opens
 * the next screen, chosen by MyApplication.indexActivity, and value 2 also passes the stored order
 * ID. A cancel or a failure only shows a toast.
 */
package com.platform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.ui.store.ActivityReservationDetails;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/*微信支付结果*/
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 means success and -2 means the user cancelled; any other value counts as a
            // failure.
            if (resp.errCode == 0) {
                // indexActivity：2 预定付款(ActivityStorePurse)，1 扫码付款(ActivityPay)
                if (MyApplication.indexActivity == 2) {
                    Intent intent = new Intent(this, ActivityReservationDetails.class);
                    intent.putExtra("serialNum", MyApplication.orderID);
                    intent.putExtra("purseID", "003");
                    startActivity(intent);
                } else if (MyApplication.indexActivity == 1) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("reservation", "004");    // 功能：付款
                    startActivity(intent);
                }
            } else if (resp.errCode == -2) {
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Finishes whatever the response type or result. indexActivity values other than 1 and 2
        // simply close the screen.
        finish();
    }
}
