/*
 * Tests the settings screen and the social-account binding screen. The first test reaches settings
 * from the fourth tab of MainActivity, so the phone loaded there shows masked. It follows each row
 * to its screen and logs out through a confirmation popup, which clears the user while the login
 * screen keeps the phone as user name. The other tests check that rows lead to login when signed
 * out, that cancelling logout keeps the user, and that the unbind popup closes only on a touch
 * above its panel.
 */
package com.platform.ui.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.login.ActivityLogin;
import com.platform.widget.MySharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private static final String PHONE = "13990000201";

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /**
     * Clicks a row and returns the class name of the activity it started; a click that starts
     * nothing throws NullPointerException.
     */
    private static String opens(Activity activity, int row) {
        activity.findViewById(row).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static PopupWindow popup() {
        // Popups are recorded on the application's shadow, so this finds the latest one whichever
        // activity showed it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void rowsOpenTheirScreensAndLogoutClearsTheUser() throws Exception {
        StandIn.signIn(PHONE, "pass9201");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_4).performClick();
        // The fourth tab sets user_phone asynchronously, and the settings screen shows it
        // afterwards, so the test waits for it first.
        StandIn.waitFor(() -> PHONE.equals(MyApplication.user_phone));
        main.findViewById(R.id.ll_Right).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, intent).setup().get();
        // The middle four digits are masked: 13990000201 becomes 139****0201.
        assertEquals("139****0201", ((TextView) setting.findViewById(R.id.loginPhone)).getText().toString());
        assertEquals(ActivityPersonInfo.class.getName(), opens(setting, R.id.ll_person_info));
        assertEquals(ActivityChangeConfirm.class.getName(), opens(setting, R.id.ll_change_confirm));
        assertEquals(ActivityResetLoginPasswd.class.getName(), opens(setting, R.id.ll_reset_login_passwd));

        setting.findViewById(R.id.exit_button).performClick();
        assertTrue(popup().isShowing());
        // tv_ok confirms logout. The activity finishes, entityReturn and user_phone become null,
        // and the saved password is cleared.
        popup().getContentView().findViewById(R.id.tv_ok).performClick();
        assertTrue(setting.isFinishing());
        assertNull(MyApplication.entityReturn);
        assertNull(MyApplication.user_phone);
        Intent login = shadowOf(setting).getNextStartedActivity();
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class, login).setup().get();
        assertEquals("", new MySharedPreferences().getUserPassword());
        assertEquals(PHONE, ((EditText) activity.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void socialAccountIsDeclaredAndItsUnbindPopupClosesOnlyOutsideThePanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().getActivityInfo(new ComponentName(app, ActivityBindSocialAccount.class), 0); // 未声明时抛出异常
        ActivityBindSocialAccount activity = Robolectric.buildActivity(ActivityBindSocialAccount.class).setup().get();
        activity.findViewById(R.id.ll_weixin).performClick();
        // Idling the main looper lets the popup show and lay out, so ll_popup1 gets its real top.
        shadowOf(Looper.getMainLooper()).idle();
        View content = popup().getContentView();
        int top = content.findViewById(R.id.ll_popup1).getTop();
        // A top above zero means there is space above the panel to touch.
        assertTrue(top > 0);
        // A touch 5 px inside the panel keeps it open, while one at half the panel's top falls in
        // the space above and dismisses it.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, top + 5, 0));
        assertTrue(popup().isShowing());
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, top / 2, 0));
        assertFalse(popup().isShowing());
    }

    @Test
    public void signedOutRowsLeadToLoginAndCancelKeepsTheUser() throws Exception {
        // With no user signed in, these rows open ActivityLogin instead of their own screens.
        MyApplication.entityReturn = null;
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        assertEquals(ActivityLogin.class.getName(), opens(setting, R.id.ll_person_info));
        assertEquals(ActivityLogin.class.getName(), opens(setting, R.id.ll_reset_login_passwd));

        // Signs in after the screen is built, so the cancel path has a user to keep.
        StandIn.signIn("13990000202", "pass9202");
        setting.findViewById(R.id.exit_button).performClick();
        // tv_Close dismisses the popup without logging out.
        popup().getContentView().findViewById(R.id.tv_Close).performClick();
        assertFalse(popup().isShowing());
        assertNotNull(MyApplication.entityReturn);
        assertFalse(setting.isFinishing());
    }
}
