/*
 * Checks the store map from start to finish. With nobody signed in, store 5's details screen
 * starts the map screen. The map must show one marker with the store's name and its info window
 * open. The marker's position must equal the store's coordinates converted from GPS by the map
 * library's CoordinateConverter, not the raw values.
 */
package com.platform.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreMapTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void showsTheStoresMarkerAndNameAtItsCoordinates() throws Exception {
        // open() is borrowed from the details test, whose signedOut setup does not run here, so
        // the sign-in is cleared by hand.
        MyApplication.entityReturn = null;
        ActivityStoreDetails details = ActivityStoreDetailsTest.open("5");
        details.findViewById(R.id.ll_StoreMap).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        ActivityStoreMap a = Robolectric.buildActivity(ActivityStoreMap.class, intent).setup().get();
        assertEquals("海岸西餐厅", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        List<Marker> markers = ((MapView) a.findViewById(R.id.map_view)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertTrue(markers.get(0).isInfoWindowShown());
        assertEquals("海岸西餐厅", markers.get(0).getTitle());
        LatLng gps = new LatLng(22.533, 114.023);
        LatLng map = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(gps).convert();
        // The converted point must differ from the raw one by more than 0.001 in total. This lets
        // the position checks below tell a converted marker from a raw one.
        assertTrue(Math.abs(map.latitude - gps.latitude) + Math.abs(map.longitude - gps.longitude) > 1e-3);
        assertEquals(map.latitude, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(map.longitude, markers.get(0).getPosition().longitude, 1e-9);
    }
}
