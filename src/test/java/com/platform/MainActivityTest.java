/*
 * Drives MainActivity against StandIn. The home tab must fill its four categories, title and
 * banner from the replies, and a pull-up must load the first page of recommendations. Each bottom
 * tab must select its own pager page. The back key must send the app to the home screen instead of
 * finishing it.
 */
package com.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.widget.CustomViewPage;
import com.platform.widget.MyGridView;
import com.jude.rollviewpager.RollPagerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void opensOnHomeWithTheStandInsDataAndSwitchesTabs() throws Exception {
        StandIn.locate(22.54, 114.06);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyGridView categories = activity.findViewById(R.id.dv_gridView);
        // Replies arrive asynchronously, so the test polls until the grid holds four categories
        // before it asserts anything.
        StandIn.waitFor(() -> categories.getCount() == 4);
        assertEquals("中餐", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RollPagerView banner = activity.findViewById(R.id.roll_view_pager);
        assertTrue(banner.getChildCount() > 0);

        // 上拉加载：第一页精品推荐
        ListView list = activity.findViewById(R.id.lv_listview);
        ((BGARefreshLayout) activity.findViewById(R.id.rl_refresh)).beginLoadingMore();
        // Polled in the same way; passes once the list's adapter holds more than one row.
        StandIn.waitFor(() -> list.getAdapter().getCount() > 1);

        CustomViewPage pager = activity.findViewById(R.id.viewpager);
        int[] tabs = {R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3, R.id.tab_rb_4};
        // Clicking from the last tab down to the first makes each click after the first select a
        // page different from the one before it.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
    }

    @Test
    public void backKeySendsTheAppHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The back key is consumed and starts a HOME intent instead, so the activity goes to the
        // background without finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
}
