/*
 * Tests the map of nearby stores. open builds ActivityNearMap with categoryId 2, and map returns
 * the AMap of its MapView. When a location is set, the stores are marked; the popup of the
 * northernmost marker shows its name and distance and opens the store details with its id. With no
 * location, the map stays empty and no toast appears.
 */
package com.platform.ui.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;
import com.platform.ui.store.ActivityStoreDetails;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityNearMapTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static ActivityNearMap open() {
        return Robolectric.buildActivity(ActivityNearMap.class, new Intent().putExtra("categoryId", "2")).setup().get();
    }

    private static AMap map(ActivityNearMap a) {
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    @Test
    public void marksTheNearStoresAndAMarkersWindowOpensTheStore() throws Exception {
        // Cleared first so the wait below sees the location that locate sets, not one left over
        // from another test.
        MyApplication.mobileLat = null;
        StandIn.locate(22.54, 114.06);
        StandIn.waitFor(() -> MyApplication.mobileLat != null);
        ActivityNearMap a = open();
        // Markers are added after an asynchronous load, so the test polls until both expected
        // markers are on screen.
        StandIn.waitFor(() -> map(a).getMapScreenMarkers().size() == 2);
        // 北边的是老码头火锅（火锅类，2.6km）
        Marker north = null;
        // Picks the marker with the largest latitude. north starts as null so the first marker is
        // taken, and any marker farther north replaces it.
        for (Marker m : map(a).getMapScreenMarkers()) {
            if (north == null || m.getPosition().latitude > north.getPosition().latitude) {
                north = m;
            }
        }
        // onMarkerClick is called directly instead of through a touch on the map.
        a.onMarkerClick(north);
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("老码头火锅", ((TextView) window.findViewById(R.id.storeName)).getText().toString());
        assertEquals("2.6km", ((TextView) window.findViewById(R.id.apart)).getText().toString());
        window.findViewById(R.id.pop_layout).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityStoreDetails.class.getName(), details.getComponent().getClassName());
        // The northern store's id, 3, must reach the details screen as the storeId extra.
        assertEquals("3", details.getStringExtra("storeId"));
    }

    @Test
    public void withoutALocationNothingIsAskedOrMarked() throws Exception {
        MyApplication.mobileLat = null;
        MyApplication.mobileLon = null;
        ActivityNearMap a = open();
        // No event marks the end of work here, so the test waits a fixed 500 ms and then checks
        // that nothing was marked or toasted.
        long end = System.currentTimeMillis() + 500;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, map(a).getMapScreenMarkers().size());
        assertNull(ShadowToast.getLatestToast());
    }
}
