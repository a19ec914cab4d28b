/*
 * Follows the photo flow for store 3. The image grid loads four photos, a tap on the third starts
 * the image viewer, and that viewer, built from the started intent, opens its pager at the tapped
 * position.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.ActivityImages;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreImageTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void showsTheStorePhotosAndATapOpensTheViewerAtThatPhoto() throws Exception {
        ActivityStoreImage a = Robolectric.buildActivity(ActivityStoreImage.class,
                new Intent().putExtra("storeId", "3")).setup().get();
        GridView grid = a.findViewById(R.id.dvGridView);
        // The grid gets its adapter only when the photos arrive.
        StandIn.waitFor(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        // Position 2 and id 2 are the third photo. The pager's current item below must match that
        // same index.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(4, viewer.getStringArrayListExtra("ImageList").size());
        ActivityImages images = Robolectric.buildActivity(ActivityImages.class, viewer).setup().get();
        assertEquals(2, ((ViewPager) images.findViewById(R.id.vp_images)).getCurrentItem());
    }
}
