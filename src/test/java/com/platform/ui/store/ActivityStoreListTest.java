/*
 * Robolectric tests for the store list. The list is reached from the home screen's category grid,
 * from its reservation button, or directly with a categoryName extra. Before each test the chosen
 * city is cleared, a location is set, and the home screen is started and waited on until its
 * category grid holds four entries. expect() polls until the list shows exactly the given store
 * ids in order, in List.toString form such as "[1, 2]". The tests drive the drop-down menus, the
 * filter popup, the search screen's result, paging, pull-to-refresh and a failed first load.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.entity.EntityStoreList;
import com.platform.ui.search.AcivitySearchinFragHome;
import com.platform.url.Url;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreListTest {
    private MainActivity home;

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Before
    public void start() throws Exception {
        // selectedCity is static, so clearing it makes every test start with no city chosen.
        MyApplication.selectedCity = null;
        StandIn.locate(22.54, 114.06);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid count reaching four shows that the home data has loaded before any click.
        StandIn.waitFor(() -> ((AdapterView<?>) home.findViewById(R.id.dv_gridView)).getCount() == 4);
    }

    private static ActivityStoreList open(Intent intent, String ids) throws Exception {
        ActivityStoreList list = Robolectric.buildActivity(ActivityStoreList.class, intent).setup().get();
        expect(list, ids);
        return list;
    }

    /** 等列表显示这些商家 id */
    private static void expect(ActivityStoreList list, String ids) throws Exception {
        StandIn.waitFor(() -> {
            ListView stores = list.findViewById(R.id.lv_listview);
            List<String> l = new ArrayList<>();
            // The list view may be null while the layout is not ready. Both the loop and the final
            // check guard against this, so waitFor simply keeps polling.
            for (int i = 0; stores != null && i < stores.getCount(); i++) {
                // Each item is a page bean. Its id strings build a list whose toString looks like
                // [1, 2].
                l.add(((EntityStoreList.DataBean.PageDataBean) stores.getItemAtPosition(i)).getId());
            }
            return stores != null && l.toString().equals(ids);
        });
    }

    private static void click(AdapterView<?> list, int pos) {
        // performItemClick needs a view, so a fresh one is built from the adapter for that
        // position.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** DropDownMenu：点开第 i 个标签，返回它的菜单 */
    private static View menu(ActivityStoreList list, int i) {
        ViewGroup drop = list.findViewById(R.id.dropDownMenu);
        ((ViewGroup) drop.getChildAt(0)).getChildAt(i).performClick();
        // This relies on DropDownMenu's view layout: tab i sits in child 0, and its menu sits at
        // index i inside the third child of child 2. Any change to that layout breaks this lookup.
        return ((ViewGroup) ((ViewGroup) drop.getChildAt(2)).getChildAt(2)).getChildAt(i);
    }

    private static PopupWindow popup(ActivityStoreList list) {
        list.findViewById(R.id.ll_Choice).performClick();
        // The popup is taken as the latest one for the whole application, so it must be read right
        // after the click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void categoryStoresFilterByAreaStreetSortAndDay() throws Exception {
        ((AdapterView<?>) home.findViewById(R.id.dv_gridView)).performItemClick(null, 0, 0);
        // Category 0 on the home screen lists stores 1 and 2.
        ActivityStoreList list = open(shadowOf(home).getNextStartedActivity(), "[1, 2]");
        ViewGroup area = (ViewGroup) menu(list, 0);
        // The area menu holds two lists side by side: areas, and the streets of the picked area.
        AdapterView<?> areas = (AdapterView<?>) area.getChildAt(0), streets = (AdapterView<?>) area.getChildAt(1);
        click(areas, 1);
        // Picking area 1 fills the street list with that area's two streets.
        assertEquals(2, streets.getCount());
        click(streets, 0);
        expect(list, "[1]");

        // 没有商家的商圈：显示提示，回到全部区域后隐藏
        menu(list, 0);
        click(areas, 2);
        click(streets, 1);
        expect(list, "[]");
        assertEquals(View.VISIBLE, list.findViewById(R.id.all_view_no).getVisibility());
        assertEquals("暂无相关店铺", ((TextView) list.findViewById(R.id.tvContentNo)).getText().toString());
        menu(list, 0);
        click(areas, 0);
        expect(list, "[1, 2]");
        assertEquals(View.GONE, list.findViewById(R.id.all_view_no).getVisibility());

        // The second tab is the sort menu; its third option puts store 2 ahead of store 1.
        click((AdapterView<?>) menu(list, 1), 2);
        expect(list, "[2, 1]");

        // 一周里折扣不同于今天的一天：周六，今天是周末就选周一
        int today = LocalDate.now().getDayOfWeek().getValue();
        // This is the expected discount for the picked day: 8.5 for Monday when today falls on a
        // weekend, and 9.5 for Saturday otherwise.
        String discount = today > 5 ? "8.5" : "9.5";
        PopupWindow popup = popup(list);
        // The position is the number of days forward from today, mod 7. On a Wednesday (3), the
        // target Saturday (6) gives (6-3+7)%7=3. On a Sunday (7), the target Monday (1) gives
        // (1-7+7)%7=1.
        click(popup.getContentView().findViewById(R.id.horizontal_date_listview), ((today > 5 ? 1 : 6) - today + 7) % 7);
        popup.getContentView().findViewById(R.id.ok).performClick();
        ListView stores = list.findViewById(R.id.lv_listview);
        // Under the sort above, row 1 is store 1. The wait ends when its discount shows the picked
        // day's value.
        StandIn.waitFor(() -> ((TextView) stores.getAdapter().getView(1, null, stores).findViewById(R.id.discount)).getText().toString().equals(discount));
        expect(list, "[2, 1]");
    }

    @Test
    public void popupPicksStyleAndSearchBarPicksName() throws Exception {
        // The reservation button also opens the list with stores 1 and 2.
        home.findViewById(R.id.reservation).performClick();
        ActivityStoreList list = open(shadowOf(home).getNextStartedActivity(), "[1, 2]");
        PopupWindow popup = popup(list);
        // Style 1 narrows the list to stores 3 and 4 and sets the title to that style.
        click(popup.getContentView().findViewById(R.id.horizontal_style_listview), 1);
        popup.getContentView().findViewById(R.id.ok).performClick();
        expect(list, "[3, 4]");
        assertEquals("火锅", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());

        list.findViewById(R.id.search_bar).performClick();
        Intent ask = shadowOf(list).getNextStartedActivity();
        AcivitySearchinFragHome search = Robolectric.buildActivity(AcivitySearchinFragHome.class, ask).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText("潮汕");
        search.findViewById(R.id.ll_search).performClick();
        // The search screen's result code and intent are handed to the list as if they came back
        // from the search it started.
        shadowOf(list).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        expect(list, "[4]");
    }

    @Test
    public void allStoresPageOnScrollReloadOnPullAndOpenTheirStore() throws Exception {
        ActivityStoreList list = open(new Intent().putExtra("categoryName", "全部"), "[1, 2, 3, 4]");
        BGARefreshLayout refresh = list.findViewById(R.id.rl_refresh);
        // Advancing the main looper by a second lets posted tasks run before load-more starts.
        // Page 2 then adds stores 5 and 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        refresh.beginLoadingMore();
        expect(list, "[1, 2, 3, 4, 5, 6]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        refresh.beginRefreshing();
        // Refreshing loads page 1 again, replacing the six rows with the first four.
        expect(list, "[1, 2, 3, 4]");
        ((ListView) list.findViewById(R.id.lv_listview)).performItemClick(null, 2, 2);
        // Row 2 is store 3, so the details intent must carry storeId 3.
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityStoreDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("storeId"));
    }

    @Test
    public void aFailedFirstLoadStillBuildsTheListOnTheNextConfirm() throws Exception {
        String given = Url.getStoreListShopUrl;
        // StandIn.start() returns the base address here, so the first page request goes to the
        // none path and fails.
        Url.getStoreListShopUrl = StandIn.start() + "/zt_serve/none";   // 第一页请求失败
        ActivityStoreList list;
        try {
            list = Robolectric.buildActivity(ActivityStoreList.class, new Intent().putExtra("categoryName", "全部")).setup().get();
            // The loading dialog closing marks the failed request as finished.
            StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The finally block restores the URL even if setup throws, so later tests use the
            // usual address.
            Url.getStoreListShopUrl = given;
        }
        // Confirming the filter popup must load and show all four stores even though the first
        // load failed.
        popup(list).getContentView().findViewById(R.id.ok).performClick();
        expect(list, "[1, 2, 3, 4]");
    }
}
