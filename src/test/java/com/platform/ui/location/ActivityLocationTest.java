/*
 * Robolectric tests for the city picker, run against the StandIn server. They read each city-grid
 * row through the list adapter and check what a pick changes on the home screen, in the store list
 * and in the recent-cities row. Every picker is built through open, which waits until the hot-city
 * grid holds four cities, so no assertion runs before the city data has loaded. The tests share
 * the static MyApplication.selectedCity, so reset clears it after each test, and the recent-picks
 * test depends on the order of its own searches.
 */
package com.platform.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.entity.EntityStoreList;
import com.platform.ui.location.bean.City;
import com.platform.ui.search.AcivitySearchinFragHome;
import com.platform.ui.store.ActivityStoreList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLocationTest {
    @BeforeClass
    public static void server() {
        // StandIn is started once for the class, before any activity is built.
        StandIn.start();
    }

    @After
    public void reset() {
        // Clears the static selected city so that one test's pick cannot leak into the next.
        MyApplication.selectedCity = null;
    }

    /** 城市列表第 row 行（0 定位、1 历史、2 热门）的城市格子 */
    private static GridView grid(ActivityLocation picker, int row) {
        ListView cities = picker.findViewById(R.id.lv_city);
        // Builds a fresh row view from the list adapter instead of reading a laid-out child, so
        // the row can be read even when it is off screen.
        return cities.getAdapter().getView(row, null, cities).findViewById(R.id.gv_city);
    }

    private static String names(ActivityLocation picker, int row) {
        List<Object> l = new ArrayList<>();
        // grid is rebuilt on each call, so every item comes from a freshly inflated row. The
        // joined text looks like "[深圳, 广州, 北京, 上海]" for row 2.
        for (int i = 0; i < grid(picker, row).getCount(); i++) {
            l.add(grid(picker, row).getItemAtPosition(i));
        }
        return l.toString();
    }

    private static ActivityLocation open(Intent intent) throws Exception {
        ActivityLocation picker = Robolectric.buildActivity(ActivityLocation.class, intent).setup().get();
        // Four hot cities show that the city list has loaded. open(null) builds the picker with no
        // starting intent.
        StandIn.waitFor(() -> grid(picker, 2).getCount() == 4);
        return picker;
    }

    /** 搜索城市并点第一个结果，返回选中的名字 */
    private static String search(String word) throws Exception {
        ActivityLocation picker = open(null);
        ((EditText) picker.findViewById(R.id.edit_search)).setText(word);
        ((ListView) picker.findViewById(R.id.lv_result)).performItemClick(null, 0, 0);
        // A searched pick returns result code 1 and the chosen name in the "locationName" extra.
        assertEquals(1, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringExtra("locationName");
    }

    @Test
    public void pickedHotCityShowsOnHomeAndStoreListsAskForIt() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView categories = home.findViewById(R.id.dv_gridView);
        // Waits for the four categories, so the click on position 1 further down hits a loaded
        // item.
        StandIn.waitFor(() -> categories.getCount() == 4);
        home.findViewById(R.id.ll_about1).performClick();
        // The intent the home screen started is kept, because the picker's result must be handed
        // back against that same request.
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityLocation picker = open(open);
        assertEquals("[深圳, 广州, 北京, 上海]", names(picker, 2));
        // Position 1 of the hot row is 广州, as the names asserted just above show.
        grid(picker, 2).performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());

        // Robolectric does not pass results between activities, so the picker's result is
        // delivered to the home screen by hand.
        shadowOf(home).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("广州", ((TextView) home.findViewById(R.id.city)).getText().toString());
        assertEquals("广州", MyApplication.selectedCity);
        // The pick is also expected to send a broadcast with the action "fragment.near".
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "fragment.near".equals(i.getAction())));

        categories.performItemClick(null, 1, 1);
        // The store list is built from the intent the home screen started, so it gets exactly the
        // extras the home screen put in it.
        ActivityStoreList list = Robolectric.buildActivity(ActivityStoreList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StandIn.waitFor(() -> list.findViewById(R.id.lv_listview) != null);
        ListView stores = list.findViewById(R.id.lv_listview);
        // For the chosen city and this category, StandIn returns a single store with id "8".
        assertEquals("8", ((EntityStoreList.DataBean.PageDataBean) stores.getItemAtPosition(0)).getId());
        assertEquals(1, stores.getCount());

        // After one pick, row 1 of a newly opened picker holds only that city.
        assertEquals("[广州]", names(open(null), 1));
    }

    @Test
    public void citiesSortByPinyinWithLetterBarAndSearchByNameOrPinyin() throws Exception {
        ActivityLocation picker = open(null);
        ListView cities = picker.findViewById(R.id.lv_city);
        int s = -1;
        // Positions 0 to 2 are the grid rows and are not City items, so the loop starts at 4 and
        // compares each city from position 3 onward with the one before it.
        for (int i = 4; i < cities.getCount(); i++) {
            String pinyin = ((City) cities.getItemAtPosition(i)).getPinyin();
            assertTrue(pinyin, ((City) cities.getItemAtPosition(i - 1)).getPinyin().compareTo(pinyin) <= 0);
            // s keeps the first position whose pinyin starts with "s". This is where the letter
            // bar should scroll the list.
            s = s < 0 && pinyin.startsWith("s") ? i : s;
        }

        View bar = picker.findViewById(R.id.my_letterview);
        TextView overlay = picker.findViewById(R.id.tv_dialog);
        // The bar is treated as 29 equal slots. S falls in slot 21 (3 header slots plus 18 letters
        // before it), and 21.5/29 of the height is the middle of that slot.
        float y = bar.getHeight() * 21.5f / 29; // 定位 历史 热门 A..Z 中的 S
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("S", overlay.getText().toString());
        // The list scrolls after the touch, so the test waits for it to leave the top.
        StandIn.waitFor(() -> cities.getFirstVisiblePosition() > 0);
        assertEquals(s, cities.getFirstVisiblePosition());
        // Lifting the finger hides the letter overlay again.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        EditText word = picker.findViewById(R.id.edit_search);
        // Typing pinyin swaps the city list for the result list, and "guang" puts 广安 first.
        word.setText("guang");
        ListView result = picker.findViewById(R.id.lv_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.GONE, cities.getVisibility());
        assertEquals("广安", ((City) result.getItemAtPosition(0)).getName());
        // "zz" matches no city, so the no-result label shows.
        word.setText("zz");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_noresult).getVisibility());
    }

    @Test
    public void recentPicksKeepTheLastThreeNewestFirstApartFromSearchHistory() throws Exception {
        assertEquals("北京", search("北京"));
        search("上海");
        search("guangzhou");
        // Three picks come back newest first.
        assertEquals("[广州, 上海, 北京]", names(open(null), 1));
        // Picking 北京 again moves it to the front instead of adding a second copy. The pick of 深圳
        // that follows pushes out the oldest entry, 上海: [北京, 广州, 上海] becomes [深圳, 北京, 广州].
        search("北京");
        search("深圳");
        assertEquals("[深圳, 北京, 广州]", names(open(null), 1));
        // 清空搜索记录不清掉最近访问的城市
        Robolectric.buildActivity(AcivitySearchinFragHome.class).setup().get().findViewById(R.id.deleteHistory).performClick();
        // The recent row is unchanged after the search history is cleared.
        assertEquals("[深圳, 北京, 广州]", names(open(null), 1));
    }
}
