/*
 * Drives WeChat sign-in under Robolectric. respond turns an SDK authorization result into the
 * intent WXEntryActivity receives. bindPhone completes the binding screen with the SMS code read
 * back from StandIn. Sign-in state lives in the static MyApplication.entityReturn, so it is
 * cleared before each test.
 */
package com.platform.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.login.ActivityLogin;
import com.platform.ui.store.WXBiandPhone;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @BeforeClass
    public static void server() {
        // The value StandIn.start returns is set as the platform.weixin system property before any
        // activity is built.
        System.setProperty("platform.weixin", StandIn.start());
    }

    @Before
    public void signedOut() {
        MyApplication.entityReturn = null;
    }

    // 微信客户端把授权结果经 SDK 的消息通道交给本应用的 WXEntryActivity
    private WXEntryActivity respond(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        // The SDK's sending side runs in-process. Robolectric records the resulting intent instead
        // of delivering it, so the entry activity is built from that recorded intent.
        MMessageActV2.send(app, args);
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    // 绑定手机：发送验证码，填入收到的（或错的）验证码，下一步
    private static WXBiandPhone bindPhone(Intent intent, String phone, boolean right) throws Exception {
        WXBiandPhone activity = Robolectric.buildActivity(WXBiandPhone.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.send_phone)).setText(phone);
        activity.findViewById(R.id.tv_CountDown).performClick();
        // Waits until StandIn has recorded an SMS for the phone, then uses its code.
        StandIn.waitFor(() -> !StandIn.sms(phone).isEmpty());
        String code = StandIn.sms(phone);
        ((EditText) activity.findViewById(R.id.send_Verification)).setText(right ? code : code.equals("000000") ? "111111" : "000000");
        // Cleared so the result toast is not confused with one left by sending the code.
        ShadowToast.reset();
        activity.findViewById(R.id.bt_next).performClick();
        return activity;
    }

    @Test
    public void newUserBindsAPhoneThenSignsInAgainStraightAway() throws Exception {
        String phone = "13990000101";
        WXEntryActivity entry = respond(BaseResp.ErrCode.ERR_OK, "c9a");
        // An unknown openid makes the entry screen finish and start the binding screen; code c9a
        // comes back as openid wx-c9a.
        StandIn.waitFor(entry::isFinishing);
        Intent bind = shadowOf(entry).getNextStartedActivity();
        assertEquals("wx-c9a", bind.getStringExtra("openid"));
        WXBiandPhone activity = bindPhone(bind, phone, true);
        StandIn.waitFor(() -> MyApplication.entityReturn != null);
        assertEquals(MainActivity.class.getName(), started(activity));
        String token = MyApplication.entityReturn.getData().getTcode();
        assertTrue(StandIn.call("/zt_serve/app/getUserReg", "token=" + token).contains(phone));

        // After signing out, authorizing again with the same code goes straight to MainActivity,
        // since the openid is now bound to a phone.
        MyApplication.entityReturn = null;
        WXEntryActivity again = respond(BaseResp.ErrCode.ERR_OK, "c9a");
        StandIn.waitFor(() -> MyApplication.entityReturn != null);
        assertEquals(MainActivity.class.getName(), started(again));
    }

    @Test
    public void noWeChatAppCancelDenialAndAWrongBindCodeSaySo() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.ll_weixin).performClick();
        // Under Robolectric no WeChat client is installed, which the login button reports.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Cancel and deny both finish the entry screen, each with its own toast: 授权已取消 and 授权已拒绝.
        assertTrue(respond(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(respond(BaseResp.ErrCode.ERR_AUTH_DENIED, null).isFinishing());
        assertEquals("授权已拒绝", ShadowToast.getTextOfLatestToast());

        bindPhone(new Intent().putExtra("openid", "wx-c9b"), "13990000102", false);
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, MyApplication.entityReturn);
    }
}
