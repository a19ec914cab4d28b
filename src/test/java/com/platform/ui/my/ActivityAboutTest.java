/*
 * Checks that the about screen shows the app name from resources and the version line "版本号：1.0".
 * StandIn is started first, as in the other screen tests.
 */
package com.platform.ui.my;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.platform.R;
import com.platform.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {
    @BeforeClass
    public static void server() {
        StandIn.start(); // before any app class reads Url
    }

    @Test
    public void showsTheAppsNameAndVersion() {
        ActivityAbout activity = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        // The expected name is read from the same string resource, so the check follows any change
        // to that resource.
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("版本号：1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }
}
