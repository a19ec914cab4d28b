/*
 * Checks MainActivity's update prompt at launch against the version StandIn reports. A higher
 * version shows a popup whose button starts a download view intent; the same version shows none.
 */
package com.platform.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.MainActivity;
import com.platform.R;
import com.platform.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityUpdateTest {
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void higherVersionAtTheStandInShowsThePopupOfferingIt() throws Exception {
        // Raises the reported version for this test only. The finally block restores 1/1.0 because
        // test order is not fixed and sameVersionShowsNothing expects it.
        StandIn.call("/zt_serve/version", "versionCode=2&versionName=1.1");
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            StandIn.waitFor(() -> popup() != null);
            assertEquals("发现新版本 1.1", ((TextView) popup().getContentView().findViewById(R.id.tv_version_name)).getText().toString());
            popup().getContentView().findViewById(R.id.btn_update).performClick();
            // Tapping update both dismisses the popup and hands the apk path to the system as a
            // view intent.
            assertFalse(popup().isShowing());
            Intent download = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("/zt_serve/app.apk", download.getData().getPath());
        } finally {
            StandIn.call("/zt_serve/version", "versionCode=1&versionName=1.0");
        }
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Absence cannot be awaited, so this waits a fixed 1.5 s for the version check to finish
        // before asserting that no popup was shown.
        long end = System.currentTimeMillis() + 1500;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(popup());
    }
}
