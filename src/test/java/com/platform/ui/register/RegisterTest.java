/*
 * Covers sign-up in two steps: ActivityRegister sends a code to the phone and checks it, then
 * ActivityRegisterPassword takes the password twice and registers the account. checkCode reads the
 * sent code through StandIn.sms and returns the intent for the password step, from which
 * setPassword builds that screen. Each test starts with no signed-in user and no toast, so waits
 * on toasts see only new ones.
 */
package com.platform.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.widget.MD5;
import com.platform.widget.MySharedPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Before
    public void signedOut() {
        // Clearing entityReturn signs out any user left by an earlier test, and resetting toasts
        // keeps an old toast from ending a wait in checkCode too early.
        MyApplication.entityReturn = null;
        ShadowToast.reset();
    }

    /** Step 1: asks a code for the phone, types the given code and goes next; returns the password step's intent or null. */
    private Intent checkCode(String phone, boolean rightCode) throws Exception {
        ActivityRegister activity = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        ((EditText) activity.findViewById(R.id.send_phone)).setText(phone);
        // The last code sent to the phone is read first, so the wait below ends only once a new
        // one has arrived.
        String before = StandIn.sms(phone);
        activity.findViewById(R.id.tv_CountDown).performClick();
        StandIn.waitFor(() -> !StandIn.sms(phone).equals(before));
        // A wrong entry is 000000, or 111111 when the real code is 000000, so it never matches.
        String code = StandIn.sms(phone);
        ((EditText) activity.findViewById(R.id.send_Verification)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.bt_next).performClick();
        // The wait ends on either outcome, the next screen starting or an error toast; in the
        // toast case getNextStartedActivity returns null.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private ActivityRegisterPassword setPassword(Intent intent, String psw, String again) {
        ActivityRegisterPassword activity = Robolectric.buildActivity(ActivityRegisterPassword.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.psw)).setText(psw);
        ((EditText) activity.findViewById(R.id.passWord)).setText(again);
        activity.findViewById(R.id.bu_Submit).performClick();
        return activity;
    }

    @Test
    public void registersLogsInAndOpensMain() throws Exception {
        String phone = "19930000001";
        ActivityRegisterPassword activity = setPassword(checkCode(phone, true), "secret12", "secret12");
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Success opens the main screen signed in with code "11", saves the phone and the MD5 of
        // the password in MySharedPreferences, and leaves an account that StandIn.login accepts.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("11", MyApplication.entityReturn.getCode());
        assertEquals(phone, new MySharedPreferences().getUserName());
        assertEquals(MD5.MD5("secret12"), new MySharedPreferences().getUserPassword());
        assertEquals("11", StandIn.login(phone, "secret12").getCode());
    }

    @Test
    public void wrongCodeTakenPhoneAndDifferentPasswordsShowTheirMessages() throws Exception {
        assertNull(checkCode("13830000002", false));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        String taken = "13830000003";
        // With the phone already registered, the code step still passes but the password submit is
        // refused; toasts are reset again so the wait only catches that refusal.
        StandIn.register(taken, "secret12");
        ShadowToast.reset();
        ActivityRegisterPassword again = setPassword(checkCode(taken, true), "secret12", "secret12");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());

        // The intent is built by hand with the extras the code step would pass, and the toast is
        // asserted with no wait, so the mismatch must be reported during the click itself.
        setPassword(new Intent().putExtra("phone", "13830000004").putExtra("send_Verification", "123456"), "secret12", "secret13");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
    }
}
