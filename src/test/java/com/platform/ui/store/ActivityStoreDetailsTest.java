/*
 * Robolectric tests for the store details screen. Each test opens it through open() with a store
 * id and reads it once the store name is filled in. Before every test the static sign-in in
 * MyApplication.entityReturn is cleared, so only tests that call StandIn.signIn act as a signed-in
 * user; signed out, collecting and booking start the login screen. The tests check the shown
 * fields, the storeId passed to each sub-screen, the date picked in the seven-day strip reaching
 * the order screen, and that collecting toggles both the icon and the server's collection list.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.login.ActivityLogin;
import com.platform.widget.StarBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreDetailsTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Before
    public void signedOut() {
        // entityReturn is static, so clearing it stops one test's user from carrying over into the
        // next.
        MyApplication.entityReturn = null;
    }

    static ActivityStoreDetails open(String storeId) throws Exception {
        ActivityStoreDetails a = Robolectric.buildActivity(ActivityStoreDetails.class,
                new Intent().putExtra("storeId", storeId)).setup().get();
        TextView name = a.findViewById(R.id.store_name);
        // The name is set from the store reply, so waiting for it means the details request has
        // finished.
        StandIn.waitFor(() -> name.getText().length() > 0);
        return a;
    }

    private static String text(ActivityStoreDetails a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent click(ActivityStoreDetails a, int id) {
        a.findViewById(id).performClick();
        // Returns the intent that the click started, or null if it started none.
        return shadowOf(a).getNextStartedActivity();
    }

    private static int icon(ActivityStoreDetails a) {
        // Robolectric records the resource a drawable was created from. This lets the collect icon
        // be compared with the yes and no mipmaps.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_Collection)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheStoreAndOpensItsScreensWithIt() throws Exception {
        StandIn.signIn("13950000001", "pass5001");
        ActivityStoreDetails a = open("1");
        assertEquals("粤香茶餐厅", text(a, R.id.store_name));
        assertEquals("营业时间:10:00-22:00", text(a, R.id.storeBusinessHours));
        assertEquals("0755-83880001", text(a, R.id.store_phone));
        assertEquals("4分", text(a, R.id.totalScore));
        assertEquals(4f, ((StarBar) a.findViewById(R.id.star_bar)).getStarMark(), 0);
        assertEquals("午市套餐八五折", text(a, R.id.newestActivity));
        assertEquals("1条评价", text(a, R.id.commentList));
        // The activity grid is filled separately from the store fields, so the test waits for it
        // before checking the scroll position.
        StandIn.waitFor(() -> ((GridView) a.findViewById(R.id.shop_activity)).getCount() > 0);
        // Running the pending main-looper tasks first means the scroll check also sees any scroll
        // those tasks cause. The page must still be at the top.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(0, a.findViewById(R.id.scrollView).getScrollY());
        assertEquals(1, ((ListView) a.findViewById(R.id.mListView)).getAdapter().getCount());
        RecyclerView days = a.findViewById(R.id.recyclerview_horizontal);
        // The strip holds seven days. Position 2, picked below, maps to today plus two days.
        assertEquals(7, days.getAdapter().getItemCount());

        Class<?>[] screens = {ActivityStoreComment.class, ActivityStoreImage.class, ActivityStoreMenu.class, ActivityHistoryActivity.class};
        int[] buttons = {R.id.storeCommentList, R.id.storeImageBack, R.id.ll_Menu, R.id.ll_History};
        // Each of the four buttons must start its matching screen and pass the same storeId; the
        // two arrays are checked pair by pair.
        for (int i = 0; i < buttons.length; i++) {
            Intent next = click(a, buttons[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("1", next.getStringExtra("storeId"));
        }
        Intent map = click(a, R.id.ll_StoreMap);
        assertEquals(ActivityStoreMap.class.getName(), map.getComponent().getClassName());
        assertEquals("22.5355", map.getStringExtra("latitude"));

        // 选第三天的折扣再预约
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 was picked above, so distDate must be today plus two days in ISO form, for
        // example 2 days after the current date as yyyy-MM-dd.
        Intent book = click(a, R.id.my_Reserve);
        assertEquals(ActivityStorePlaceOrder.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("storeId"));
        assertEquals(LocalDate.now().plusDays(2).toString(), book.getStringExtra("distDate"));
    }

    @Test
    public void collectsAndUncollectsWhenSignedIn() throws Exception {
        StandIn.signIn("13950000002", "pass5002");
        String token = MyApplication.entityReturn.getData().getTcode();
        ActivityStoreDetails a = open("3");
        assertEquals(R.mipmap.shop_collect_no, icon(a));
        a.findViewById(R.id.ll_Collection).performClick();
        // The toast shows that the server has answered; only after that is the icon checked.
        StandIn.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.shop_collect_yes, icon(a));
        // The server's collection list for this token must now contain the store's name.
        assertTrue(StandIn.call("/zt_serve/app/getUserCollectionStore", "page=1&token=" + token).contains("老码头火锅"));
        // A second screen opened for the same store must load the collected state as well.
        assertEquals(R.mipmap.shop_collect_yes, icon(open("3")));

        // A second click on the same screen reverses the collection, in both the icon and the
        // server list.
        a.findViewById(R.id.ll_Collection).performClick();
        StandIn.waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.shop_collect_no, icon(a));
        assertFalse(StandIn.call("/zt_serve/app/getUserCollectionStore", "page=1&token=" + token).contains("老码头火锅"));
    }

    @Test
    public void signedOutCollectAndBookingOpenLogin() throws Exception {
        // No sign-in here, because signedOut cleared it before the test.
        ActivityStoreDetails a = open("2");
        assertEquals(ActivityLogin.class.getName(), click(a, R.id.ll_Collection).getComponent().getClassName());
        assertEquals(ActivityLogin.class.getName(), click(a, R.id.my_Reserve).getComponent().getClassName());
    }

    @Test
    public void aStoreWithoutActivityOrCommentsSaysSo() throws Exception {
        ActivityStoreDetails a = open("4");
        assertEquals("暂无活动", text(a, R.id.newestActivity));
        assertEquals("0条评价", text(a, R.id.commentList));
    }
}
