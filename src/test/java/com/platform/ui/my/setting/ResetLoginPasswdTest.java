/*
 * Tests changing the login password. submit fills in the old password, the new one and its repeat
 * on a fresh ActivityResetLoginPasswd and clicks submit. A successful change leads to
 * ActivityLogin with an empty password field, where the new password signs in and the old one no
 * longer gets code 11. A wrong old password or a mismatched repeat shows its own toast and leaves
 * the old password working.
 */
package com.platform.ui.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.login.ActivityLogin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetLoginPasswdTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static ActivityResetLoginPasswd submit(String old, String psw, String again) {
        ActivityResetLoginPasswd activity = Robolectric.buildActivity(ActivityResetLoginPasswd.class).setup().get();
        ((EditText) activity.findViewById(R.id.used_password)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password)).setText(psw);
        ((EditText) activity.findViewById(R.id.ok_password)).setText(again);
        // Cleared so that a toast from an earlier submit is not read as this one's.
        ShadowToast.reset();
        activity.findViewById(R.id.ok_submit).performClick();
        return activity;
    }

    @Test
    public void changesThePasswordThenLogsInWithTheNewOne() throws Exception {
        String phone = "13990000401";
        StandIn.signIn(phone, "pass9401");
        MyApplication.user_phone = phone; // 我的页加载资料时记下
        ActivityResetLoginPasswd activity = submit("pass9401", "newpass9401", "newpass9401");
        StandIn.waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("12", next.getStringExtra("bindNumber"));

        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
        EditText password = login.findViewById(R.id.password);
        // Only the password is typed here, so the user name must already be filled for the login
        // below to succeed.
        assertEquals("", password.getText().toString());
        // Cleared so the wait below is met only by the result of this login.
        MyApplication.entityReturn = null;
        password.setText("newpass9401");
        login.findViewById(R.id.bt_login).performClick();
        StandIn.waitFor(() -> MyApplication.entityReturn != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Code 11 means success, so the old password must now fail.
        assertNotEquals("11", StandIn.login(phone, "pass9401").getCode());
    }

    @Test
    public void wrongOldPasswordOrTwoDifferentOnesShowTheirMessages() throws Exception {
        StandIn.signIn("13990000402", "pass9402");
        ActivityResetLoginPasswd activity = submit("wrong9402", "newpass9402", "newpass9402");
        // The wrong old password is refused only after a request, hence the wait; nothing may be
        // started.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        submit("pass9402", "newpass9402", "other9402");
        // This toast is read without waiting, so the mismatch must be caught during the click
        // itself, before any request.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // Neither failure changed the stored password.
        assertEquals("11", StandIn.login("13990000402", "pass9402").getCode());
    }
}
