/*
 * Feeds WeChat payment results straight into WXPayEntryActivity and checks where it goes. Success
 * with indexActivity 1 opens MainActivity with reservation extra 004, while cancel (-2) and
 * failure (-1) start nothing and toast their message.
 */
package com.platform.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.StandIn;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    @BeforeClass
    public static void server() {
        StandIn.start(); // before any app class reads Url
    }

    /** WeChat hands the result of a payment to the screen it opens. */
    private static WXPayEntryActivity result(int errCode) {
        // Each call builds a new screen, and onResp is invoked by hand since no WeChat client
        // delivers it. Every outcome must finish the screen.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        wx.onResp(resp);
        assertTrue(wx.isFinishing());
        return wx;
    }

    @Test
    public void paidBillOpensTheOrderTab() {
        MyApplication.indexActivity = 1;
        Intent next = shadowOf(result(0)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("004", next.getStringExtra("reservation"));
    }

    @Test
    public void cancelledOrFailedPaymentSaysSo() {
        MyApplication.indexActivity = 2;
        // Even with indexActivity 2, a cancelled payment starts no screen.
        assertEquals(null, shadowOf(result(-2)).getNextStartedActivity());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        result(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
