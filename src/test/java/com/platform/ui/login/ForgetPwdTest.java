/*
 * Robolectric tests for password recovery: asking for an SMS code, checking it and setting a new
 * password. StandIn holds the registered phones and the last code sent to each one. askCode
 * records the phone's current code before it taps the countdown and waits until that code changes,
 * so a new send is confirmed even when an older code already exists. The full-flow test then hands
 * the new-password screen's result back to the login screen and checks the saved password and
 * which passwords StandIn now accepts.
 */
package com.platform.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.platform.R;
import com.platform.StandIn;
import com.platform.widget.MySharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {
    /**
     * The two tests use different phones, so one test's password change cannot affect the other.
     */
    private static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private ActivityForgetPwd askCode(Intent intent, String phone) throws Exception {
        ActivityForgetPwd activity = Robolectric.buildActivity(ActivityForgetPwd.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.send_phone)).setText(phone);
        String before = StandIn.sms(phone);
        activity.findViewById(R.id.tv_CountDown).performClick();
        // Sending goes through StandIn, so the helper polls until the stored code differs from the
        // one recorded before the tap.
        StandIn.waitFor(() -> !StandIn.sms(phone).equals(before));
        return activity;
    }

    private ActivityFrogetNewPwd newPassword(Intent intent, String psw, String again) {
        ActivityFrogetNewPwd activity = Robolectric.buildActivity(ActivityFrogetNewPwd.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.psw)).setText(psw);
        ((EditText) activity.findViewById(R.id.passWord)).setText(again);
        activity.findViewById(R.id.bu_Submit).performClick();
        return activity;
    }

    @Test
    public void resetsPasswordWithSmsCode() throws Exception {
        StandIn.register(PHONE, "oldpass1");
        // A saved password is stored first so that the test can see it cleared after the reset.
        new MySharedPreferences().setUserPassword("oldpass1");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.tv_forgetPassword).performClick();
        // The login screen starts recovery for a result, and this request is the one that receives
        // the final result.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        ActivityForgetPwd forget = askCode(asked, PHONE);
        ((EditText) forget.findViewById(R.id.send_Verification)).setText(StandIn.sms(PHONE));
        forget.findViewById(R.id.bt_next).performClick();
        // The code is checked through StandIn, so the test waits for the screen to finish.
        StandIn.waitFor(forget::isFinishing);
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(ActivityFrogetNewPwd.class.getName(), next.getComponent().getClassName());
        // The system hands the new-password screen's result to the login screen only with this flag.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        ActivityFrogetNewPwd reset = newPassword(next, "newpass1", "newpass1");
        StandIn.waitFor(reset::isFinishing);
        // The new-password screen's result is delivered to the login screen against the original
        // request, because Robolectric does not forward it.
        shadowOf(login).receiveResult(asked, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        // After the reset, the saved password is empty.
        assertEquals("", new MySharedPreferences().getUserPassword());
        // Only the new password now signs in with "11", the code a successful login returns in
        // LoginTest.
        assertEquals("11", StandIn.login(PHONE, "newpass1").getCode());
        assertNotEquals("11", StandIn.login(PHONE, "oldpass1").getCode());
    }

    @Test
    public void wrongCodeAndDifferentPasswordsShowTheirMessages() throws Exception {
        String phone = "13800000002";
        StandIn.register(phone, "oldpass1");
        ActivityForgetPwd forget = askCode(new Intent(), phone);
        // Picks a six-digit code that is sure to differ from the one actually sent.
        String wrong = StandIn.sms(phone).equals("000000") ? "111111" : "000000";
        ((EditText) forget.findViewById(R.id.send_Verification)).setText(wrong);
        ShadowToast.reset();
        forget.findViewById(R.id.bt_next).performClick();
        // The wrong code is rejected through StandIn, so the test waits for the toast.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(!forget.isFinishing());

        // Starts the new-password screen directly with the two extras it reads, skipping the code
        // step.
        Intent intent = new Intent().putExtra("phone", phone).putExtra("verificationCode", StandIn.sms(phone));
        ActivityFrogetNewPwd reset = newPassword(intent, "newpass1", "newpass2");
        // The mismatch is caught on the screen itself, so the toast is already there right after
        // the click, with no wait.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(!reset.isFinishing());
    }
}
