/*
 * Tests the collected-stores list. Each test signs in its own phone number, seeds collections with
 * StandIn.call, then builds ActivityCollect and waits for its asynchronous load. The tests check a
 * row's name and distance, edit mode through the top-right toggle and delete button, the empty
 * state, and that a refresh or a later page clears earlier checks, so a delete removes only what
 * is checked afterwards.
 */
package com.platform.ui.my.collcet;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.store.ActivityStoreDetails;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCollectTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /**
     * Finds a TextView by id under the given view and returns its text; an absent id gives a
     * NullPointerException.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCollectedStoresWithDistanceAndDeletesCheckedOnes() throws Exception {
        StandIn.signIn("13980000401", "pass1234");
        // The 2.6km distance checked below is measured from this location.
        StandIn.locate(22.54, 114.06);
        for (String store : new String[]{"1", "3"}) {
            // The token comes from the user held in MyApplication.entityReturn, so signIn must run
            // before this loop.
            StandIn.call("/zt_serve/app/addStoreCollection", "storeId=" + store + "&token=" + MyApplication.entityReturn.getData().getTcode());
        }
        ActivityCollect activity = Robolectric.buildActivity(ActivityCollect.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_listview);
        // The adapter is set only after the asynchronous load, so the test polls until one exists
        // and holds both seeded stores; testing for null first stops getCount from throwing while
        // it polls.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A null convertView makes getView inflate a fresh row, so the row reflects the adapter's
        // current state and not a recycled view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("老码头火锅", text(row, R.id.storeName));
        assertEquals("2.6km", text(row, R.id.apart));

        // ll_Right toggles edit mode. In edit mode its label reads 完成 and bt_delete is shown.
        activity.findViewById(R.id.ll_Right).performClick();
        assertEquals("完成", text(activity.getWindow().getDecorView(), R.id.tv_Right));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_delete).getVisibility());
        // The row is inflated again after entering edit mode so its checkbox follows the new mode.
        row = list.getAdapter().getView(0, null, list);
        // Checks row 0 (老码头火锅). The delete then removes it and leaves 粤香茶餐厅 as the only row.
        row.findViewById(R.id.ch_switch).performClick();
        activity.findViewById(R.id.bt_delete).performClick();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("粤香茶餐厅", text(row, R.id.storeName));
        // The list is still in edit mode after the delete, so the remaining row keeps its
        // checkbox.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ch_switch).getVisibility());

        row.findViewById(R.id.ll_back).performClick();
        assertEquals(ActivityStoreDetails.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noCollectionsShowsItsMessageAndCannotBeEdited() throws Exception {
        StandIn.signIn("13980000402", "pass1234");
        ActivityCollect activity = Robolectric.buildActivity(ActivityCollect.class).setup().get();
        View none = activity.findViewById(R.id.all_view_no);
        // The empty-state view appears only once the load has finished, so the test polls for its
        // visibility.
        StandIn.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("暂无收藏的店铺", text(activity.getWindow().getDecorView(), R.id.tvContentNo));
        // With no rows, the edit toggle refuses with a toast and the delete button stays hidden.
        activity.findViewById(R.id.ll_Right).performClick();
        assertEquals("暂无数据不能编辑", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_delete).getVisibility());
    }

    @Test
    public void afterARefreshOrALaterPageADeleteRemovesOnlyTheStoreNowChecked() throws Exception {
        StandIn.signIn("13980000403", "pass1234");
        // Seeds three stores, so a correct delete of one row leaves exactly two.
        for (String store : new String[]{"1", "3", "5"}) {
            StandIn.call("/zt_serve/app/addStoreCollection", "storeId=" + store + "&token=" + MyApplication.entityReturn.getData().getTcode());
        }
        ActivityCollect activity = Robolectric.buildActivity(ActivityCollect.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_listview);
        BGARefreshLayout refresh = activity.findViewById(R.id.rl_refresh);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // 编辑中勾选一家，再下拉刷新：退出编辑，勾选作废
        activity.findViewById(R.id.ll_Right).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.ch_switch).performClick();
        // The current adapter instance is kept so the wait below can see the refresh replace it.
        ListAdapter before = list.getAdapter();
        // A refresh started while in edit mode must end edit mode: the label returns to 编辑 and the
        // delete button hides.
        refresh.beginRefreshing();
        StandIn.waitFor(() -> list.getAdapter() != before);
        assertEquals("编辑", text(activity.getWindow().getDecorView(), R.id.tv_Right));
        assertEquals(View.GONE, activity.findViewById(R.id.bt_delete).getVisibility());

        // 上拉到第 2 页（空），再勾选另一家删除
        refresh.beginLoadingMore();
        // Idles the main looper so the load-more callback for the empty second page runs before
        // editing starts again.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.ll_Right).performClick();
        // Only row 1 is checked now. If the row 0 check from before the refresh still counted, two
        // rows would go and one would remain.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ch_switch).performClick();
        activity.findViewById(R.id.bt_delete).performClick();
        // Waits for any change in the count and then asserts exactly two, so a delete that removes
        // too many fails at once instead of timing out.
        StandIn.waitFor(() -> list.getAdapter().getCount() != 3);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("海岸西餐厅", text(list.getAdapter().getView(0, null, list), R.id.storeName));
        assertEquals("粤香茶餐厅", text(list.getAdapter().getView(1, null, list), R.id.storeName));
    }
}
