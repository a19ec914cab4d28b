/*
 * Tests changing the bound phone number. On ActivityChangeConfirm the user proves ownership either
 * by typing the old phone or by an SMS code. ActivityBindNewNumber then takes the new phone and
 * its SMS code, and success leads to a login screen. The helpers chain the screens by building
 * each one from the intent its predecessor started, and they read codes through StandIn.sms. The
 * tests check that the new number logs in and the old one no longer does, and that a wrong phone
 * or code leaves the old login working.
 */
package com.platform.ui.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
public class ChangeConfirmTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    // 选择验证方式后打开的页面
    private static <T extends Activity> T choose(int row, Class<T> screen) {
        ActivityChangeConfirm confirm = Robolectric.buildActivity(ActivityChangeConfirm.class).setup().get();
        confirm.findViewById(row).performClick();
        // The next screen is built from the recorded intent, so any extras ActivityChangeConfirm
        // put on it reach that screen.
        return Robolectric.buildActivity(screen, shadowOf(confirm).getNextStartedActivity()).setup().get();
    }

    // 依次填入（id, 文字），再点按钮
    private static void fill(Activity activity, int button, Object... idText) {
        // The arguments alternate between view id and text, so idText must have an even length; an
        // odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idText.length; i += 2) ((EditText) activity.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        // Clears toasts before the click so that toast() waits for one this click produces, not an
        // older one.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
    }

    private static Intent started(Activity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it polls, because captured locals
        // must be effectively final; getNextStartedActivity removes what it returns, so the intent
        // must be stored when first read.
        Intent[] next = new Intent[1];
        StandIn.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String toast() throws Exception {
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String wrong(String phone) throws Exception {
        // Returns a code certain to differ from the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        return StandIn.sms(phone).equals("000000") ? "111111" : "000000";
    }

    // 新手机号：发送验证码，填入收到的（或错的）验证码，提交
    private static ActivityBindNewNumber bind(Intent intent, String phone, boolean right) throws Exception {
        ActivityBindNewNumber bind = Robolectric.buildActivity(ActivityBindNewNumber.class, intent).setup().get();
        fill(bind, R.id.bu_CountDown, R.id.phone, phone);
        // An empty string means no code has arrived yet, so the test waits before reading it.
        StandIn.waitFor(() -> !StandIn.sms(phone).isEmpty());
        fill(bind, R.id.submit, R.id.verification, right ? StandIn.sms(phone) : wrong(phone));
        return bind;
    }

    @Test
    public void confirmsTheOldPhoneThenBindsTheNewOne() throws Exception {
        String old = "13990000501", phone = "13990000511";
        StandIn.signIn(old, "pass9501");
        ActivityPhoneNum confirm = choose(R.id.as_phone, ActivityPhoneNum.class);
        fill(confirm, R.id.btn_confirm, R.id.phone, old);
        Intent intent = started(confirm);
        assertEquals(ActivityBindNewNumber.class.getName(), intent.getComponent().getClassName());

        // bind submits the right code, and the intent it then starts leads to the login screen.
        Intent next = started(bind(intent, phone, true));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
        // The login screen opens with an empty user name, so the new phone has to be typed.
        assertEquals("", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
        // Cleared so that the code checked below comes from this login alone.
        MyApplication.entityReturn = null;
        fill(login, R.id.bt_login, R.id.user_name, phone, R.id.password, "pass9501");
        StandIn.waitFor(login::isFinishing);
        // Code 11 is the success code in these tests; the old phone must no longer receive it.
        assertEquals("11", MyApplication.entityReturn.getCode());
        assertNotEquals("11", StandIn.login(old, "pass9501").getCode());
    }

    @Test
    public void confirmsBySmsCodeTheUserTypesIn() throws Exception {
        String old = "13990000502";
        StandIn.signIn(old, "pass9502");
        ActivitySMS sms = choose(R.id.sms_phone, ActivitySMS.class);
        fill(sms, R.id.bu_CountDown, R.id.phone, old);
        // Lets the send-code request finish. The code field must still be empty afterwards,
        // because the user has to type the code in.
        StandIn.settle();
        assertEquals("", ((EditText) sms.findViewById(R.id.verification)).getText().toString());
        fill(sms, R.id.btn_confirm, R.id.verification, StandIn.sms(old));
        assertEquals(ActivityBindNewNumber.class.getName(), started(sms).getComponent().getClassName());
    }

    @Test
    public void otherPhoneOrWrongCodesShowTheirMessages() throws Exception {
        String old = "13990000503";
        StandIn.signIn(old, "pass9503");
        // A phone that does not match the signed-in one is refused with 修改失败.
        fill(choose(R.id.as_phone, ActivityPhoneNum.class), R.id.btn_confirm, R.id.phone, "13990000599");
        assertEquals("修改失败", toast());
        fill(choose(R.id.sms_phone, ActivitySMS.class), R.id.btn_confirm, R.id.phone, old, R.id.verification, wrong(old));
        assertEquals("验证码错误", toast());
        // An empty Intent is enough to build ActivityBindNewNumber here; with a wrong code it must
        // start nothing.
        ActivityBindNewNumber bind = bind(new Intent(), "13990000513", false);
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(bind).getNextStartedActivity());
        // After all three failures, the old phone still logs in with code 11.
        assertEquals("11", StandIn.login(old, "pass9503").getCode());
    }
}
