/*
 * Checks the cooperation screen in Robolectric: clicking the submit view must start an ACTION_VIEW
 * intent for a fixed web address, and clicking the return row must finish the activity.
 */
package com.platform.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.platform.R;
import com.platform.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWantCooperateTest {
    @BeforeClass
    public static void server() {
        StandIn.start(); // before any app class reads Url
    }

    @Test
    public void submitOpensTheCooperationPageAndBackCloses() {
        ActivityWantCooperate activity = Robolectric.buildActivity(ActivityWantCooperate.class).setup().get();
        activity.findViewById(R.id.bumint).performClick();
        // getNextStartedActivity pops the intent the shadow recorded, so the click has to come
        // first; if nothing was started it returns null and getAction below throws.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.vendor.example", page.getDataString());
        activity.findViewById(R.id.ll_Return).performClick();
        assertTrue(activity.isFinishing());
    }
}
