/*
 * Tests for the My tab (the fourth tab) of MainActivity: profile text signed in and signed out,
 * the screen each entry opens, a new login after the token stops working, and a reply that arrives
 * after the activity is gone. Accounts are registered and signed in through StandIn, which also
 * sets MyApplication.entityReturn and saves the user's name and hashed password. Profile changes
 * are made straight at the server with the user's token; the tab is then shown or resumed, and the
 * test waits until the text follows. Each test uses its own phone number, so accounts made by
 * other tests in the same server do not clash.
 */
package com.platform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.login.ActivityLogin;
import com.platform.ui.my.ActivityAbout;
import com.platform.ui.my.ActivityAssess;
import com.platform.ui.my.ActivityCustomCare;
import com.platform.ui.my.ActivityMyMessage;
import com.platform.ui.my.ActivityWantCooperate;
import com.platform.ui.my.collcet.ActivityCollect;
import com.platform.ui.my.setting.ActivityPersonInfo;
import com.platform.ui.my.setting.ActivitySetting;
import com.platform.ui.mywallet.ActivityMyWalletBalance;
import com.platform.ui.store.ActivityStoreWallet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /**
     * setup takes the activity through create, start and resume before the tab is clicked. The
     * controller is returned so a test can pause and resume it later.
     */
    private ActivityController<MainActivity> myTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_rb_4).performClick();
        return main;
    }

    private String opens(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        // Consumes one started intent. If the click started nothing, getComponent fails on null
        // and so does the test.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInShowsTheProfileAndOpensEachEntry() throws Exception {
        StandIn.signIn("13980000001", "pass1234");
        String token = MyApplication.entityReturn.getData().getTcode();
        // The image is uploaded before the tab opens, so the first profile load must already
        // return it.
        StandIn.call("/zt_serve/app/updateUserImage", "token=" + token + "&img0=f-head");
        ActivityController<MainActivity> controller = myTab();
        MainActivity main = controller.get();
        // The phone is shown masked, keeping the first three and last four digits. The name field
        // holds the full number while no nickname is set.
        StandIn.waitFor(() -> "139****0001".equals(text(main, R.id.phone)));
        assertEquals("13980000001", text(main, R.id.userName));
        assertEquals("f-head", MyApplication.user_image);

        // 改了昵称，回到页面时刷新
        StandIn.call("/zt_serve/app/updateUser", "token=" + token + "&nickName=小八");
        // The nickname changed only at the server, so the new name can only appear through the
        // reload that pause and resume bring about.
        controller.pause().resume();
        StandIn.waitFor(() -> "小八".equals(text(main, R.id.userName)));

        // Parallel arrays: entry i must open screens[i], ten pairs checked on the same activity.
        int[] entries = {R.id.ll_Right, R.id.ll_login, R.id.ll_mywallet, R.id.ll_store, R.id.ll_assess, R.id.ll_collect,
                R.id.ll_MyMessage, R.id.ll_custom_care, R.id.ll_want_cooperate, R.id.ll_about};
        Class<?>[] screens = {ActivitySetting.class, ActivityPersonInfo.class, ActivityMyWalletBalance.class,
                ActivityStoreWallet.class, ActivityAssess.class, ActivityCollect.class, ActivityMyMessage.class,
                ActivityCustomCare.class, ActivityWantCooperate.class, ActivityAbout.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i].getName(), opens(main, entries[i]));
        }
    }

    @Test
    public void expiredLoginSignsInAgainWithTheSavedUser() throws Exception {
        StandIn.signIn("13980000002", "pass1234");
        // The token is replaced with one the server never issued. The tab must still load the
        // profile and end with a different token, taken from a new login with the saved user.
        MyApplication.entityReturn.getData().setTcode("expired");
        MainActivity main = myTab().get();
        StandIn.waitFor(() -> "139****0002".equals(text(main, R.id.phone)));
        assertNotEquals("expired", MyApplication.entityReturn.getData().getTcode());
    }

    @Test
    public void signedOutAsksToLogInAndLoginGuardedEntriesOpenLogin() {
        MyApplication.entityReturn = null;
        MainActivity main = myTab().get();
        // Signed out, the name shows the login prompt and the phone only asterisks; no server call
        // is needed for this.
        assertEquals("点击登录", text(main, R.id.userName));
        assertEquals("****", text(main, R.id.phone));
        // Only these six entries are checked to open login when signed out.
        for (int entry : new int[]{R.id.ll_Right, R.id.ll_login, R.id.ll_store, R.id.ll_assess, R.id.ll_collect, R.id.ll_MyMessage}) {
            assertEquals(ActivityLogin.class.getName(), opens(main, entry));
        }
    }

    @Test
    public void aProfileReplyAfterTheUserLeftIsDropped() throws Exception {
        StandIn.signIn("13980000003", "pass1234");
        StandIn.call("/zt_serve/app/updateUserImage", "token=" + MyApplication.entityReturn.getData().getTcode() + "&img0=f-head");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // user_phone is set once the first profile reply has been handled, so the resume below
        // starts a second request.
        StandIn.waitFor(() -> "13980000003".equals(MyApplication.user_phone));
        // 回到页面又马上离开，资料随后才到
        controller.pause().resume().pause().stop().destroy();
        // settle runs the pending reply and its callbacks after the activity is destroyed; the
        // test fails only if one of them throws.
        StandIn.settle();
    }
}
