/*
 * Robolectric tests for the login screen against StandIn, using one account registered once for
 * the class. Before each test, the static MyApplication.entityReturn and the saved name and
 * password are cleared, so every test starts signed out. The first test checks that a login saves
 * the phone and the MD5 of the password, and that a fresh login screen can sign in again from
 * those saved values. The other tests cover a rejected password and the screen's local buttons.
 */
package com.platform.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.widget.EditText;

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
public class LoginTest {
    private static final String PHONE = "13840000001";

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
        // Registered once in @BeforeClass, so every test in the class uses this same account.
        StandIn.register(PHONE, "secret12");
    }

    @Before
    public void signedOut() {
        MyApplication.entityReturn = null;
        new MySharedPreferences().setUserName("");
        new MySharedPreferences().setUserPassword("");
    }

    /**
     * Fills both fields and taps login without waiting, so callers wait either for the screen to
     * finish or for a toast.
     */
    private ActivityLogin login(String phone, String password) {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.user_name)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    @Test
    public void signsInAndRemembersTheUser() throws Exception {
        ActivityLogin activity = login(PHONE, "secret12");
        StandIn.waitFor(activity::isFinishing);
        // A successful login finishes the screen with result code 2.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertFalse(MyApplication.entityReturn.getData().getTcode().isEmpty());

        ActivityLogin next = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // A fresh screen fills the user name from the saved value.
        assertEquals(PHONE, ((EditText) next.findViewById(R.id.user_name)).getText().toString());
        // The password is saved as its MD5 digest, not as plain text.
        assertEquals(MD5.MD5("secret12"), new MySharedPreferences().getUserPassword());
        // Cleared so that the check below proves a new sign-in took place.
        MyApplication.entityReturn = null;
        // Logs in with only the saved values, without typing anything.
        next.findViewById(R.id.bt_login).performClick();
        StandIn.waitFor(next::isFinishing);
        assertEquals("11", MyApplication.entityReturn.getCode());
    }

    @Test
    public void wrongPasswordShowsTheStandInsMessage() throws Exception {
        ShadowToast.reset();
        ActivityLogin activity = login(PHONE, "wrong123");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast is compared with the message StandIn gives for the same bad password, so the
        // test does not hard-code that text.
        assertEquals(StandIn.login(PHONE, "wrong123").getMessage(), ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.entityReturn);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showsHidesPasswordClearsNameAndGoesBack() {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        EditText password = activity.findViewById(R.id.password);
        activity.findViewById(R.id.ll_show).performClick();
        int shown = password.getInputType();
        activity.findViewById(R.id.ll_show).performClick();
        // Each tap on ll_show toggles the input type, and the second tap returns the field to
        // hidden password input.
        assertTrue(shown != password.getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        EditText name = activity.findViewById(R.id.user_name);
        name.setText(PHONE);
        activity.findViewById(R.id.ll_delete).performClick();
        assertEquals("", name.getText().toString());

        activity.findViewById(R.id.ll_Return).performClick();
        assertTrue(activity.isFinishing());
    }
}
