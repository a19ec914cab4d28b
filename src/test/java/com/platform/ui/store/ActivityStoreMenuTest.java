/*
 * Tests the menu screen for store 3, opened with a notice extra. Once the category list on the
 * left gets its adapter, the notice block shows, there are two categories, and the right list
 * shows the first category's single dish. Picking the second category swaps in its two dishes.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.R;
import com.platform.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreMenuTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static String text(ListView list, int pos, int id) {
        // Builds the row for a position fresh from the adapter, with no recycled view, and reads
        // one text field from it.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesOnTheLeftAndPickingOneShowsItsDishes() throws Exception {
        ActivityStoreMenu a = Robolectric.buildActivity(ActivityStoreMenu.class,
                new Intent().putExtra("storeId", "3").putExtra("storeNotice", "锅底可选鸳鸯")).setup().get();
        ListView left = a.findViewById(R.id.leftListView), right = a.findViewById(R.id.rightListView);
        StandIn.waitFor(() -> left.getAdapter() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llNoticeBakc).getVisibility());
        assertEquals(2, left.getAdapter().getCount());
        assertEquals("涮品", text(left, 1, R.id.leftName));
        assertEquals(1, right.getAdapter().getCount());
        assertEquals("牛油红锅", text(right, 0, R.id.commodityName));

        // Clicking position 1 on the left must replace the right list's contents at once, because
        // no wait follows.
        left.performItemClick(left.getAdapter().getView(1, null, left), 1, 1);
        assertEquals(2, right.getAdapter().getCount());
        assertEquals("现切", text(right, 1, R.id.commodityDesc));
    }
}
