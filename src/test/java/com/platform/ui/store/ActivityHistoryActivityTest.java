/*
 * Tests the list of a store's past activities: rows filled from the store's data, a red mark on
 * the newest row and grey on older ones, load-more that adds nothing past the last page, the empty
 * view for a store with none, and reused rows bound to items whose image list is missing or
 * malformed. open passes the storeId extra and waits until the list has an adapter, which marks
 * the first page as loaded.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.platform.R;
import com.platform.StandIn;
import com.platform.entity.EntityHistory;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHistoryActivityTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static ActivityHistoryActivity open(String storeId) throws Exception {
        ActivityHistoryActivity a = Robolectric.buildActivity(ActivityHistoryActivity.class,
                new Intent().putExtra("storeId", storeId)).setup().get();
        ListView list = a.findViewById(R.id.lv_listview);
        StandIn.waitFor(() -> list.getAdapter() != null);
        return a;
    }

    @Test
    public void listsTheStoresPastActivitiesPageByPage() throws Exception {
        ActivityHistoryActivity a = open("1");
        ListView list = a.findViewById(R.id.lv_listview);
        // Store 1 has two past activities.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // beginTime shows the start and end dates joined by a dash.
        assertEquals("2024-06-01-2024-06-30", ((TextView) first.findViewById(R.id.beginTime)).getText().toString());
        assertEquals("午市套餐八五折", ((TextView) first.findViewById(R.id.newestActivity)).getText().toString());
        // The first activity's two images fill its grid.
        assertEquals(2, ((GridView) first.findViewById(R.id.dvGridView)).getAdapter().getCount());
        // 只有最新一条是红色标记
        View second = list.getAdapter().getView(1, null, list);
        // getCreatedFromResId tells which mipmap each mark was set from.
        assertEquals(R.mipmap.activity_ing_red, shadowOf(((ImageView) first.findViewById(R.id.ivMark)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.activity_past_grey, shadowOf(((ImageView) second.findViewById(R.id.ivMark)).getDrawable()).getCreatedFromResId());

        ((BGARefreshLayout) a.findViewById(R.id.rl_refresh)).beginLoadingMore();
        // Nothing signals that a load-more ended without new rows, so the test waits a fixed 500
        // ms and then expects the count unchanged.
        long end = System.currentTimeMillis() + 500;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aStoreWithoutPastActivitiesShowsTheEmptyView() throws Exception {
        // Store 4 has no past activities.
        assertEquals(View.VISIBLE, open("4").findViewById(R.id.all_view_no).getVisibility());
    }

    @Test
    public void aRecycledRowWithoutReadableImagesShowsNone() throws Exception {
        ListView list = open("1").findViewById(R.id.lv_listview);
        ((ActivityHistoryActivity.ActivityHistoryActivityAdapter) list.getAdapter()).addItme(new Gson().fromJson(
                "{\"data\":[{\"newestActivity\":\"无图\"},{\"newestActivity\":\"坏图\",\"activityImg\":\"[{\\\"id\\\"\"}]}", EntityHistory.class));
        // addItme appends two rows at positions 2 and 3: one with no activityImg and one whose
        // activityImg is not a complete JSON list.
        for (int pos : new int[]{2, 3}) {
            // A fresh row for position 0 shows its two images; rebinding it to pos must leave the
            // grid with none, whether it has no adapter or an empty one.
            View row = list.getAdapter().getView(0, null, list);
            list.getAdapter().getView(pos, row, list);
            ListAdapter images = ((GridView) row.findViewById(R.id.dvGridView)).getAdapter();
            assertEquals(0, images == null ? 0 : images.getCount());
        }
    }
}
