/*
 * Checks closing by edge swipe: on an ordinary screen, a swipe that starts at the left edge
 * finishes it and one that starts in the middle does not, while the main screen ignores the edge
 * swipe.
 */
package com.platform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.platform.ui.my.ActivityAbout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @BeforeClass
    public static void server() {
        // Started once for the whole class, before any activity is built.
        StandIn.start();
    }

    private static void swipe(Activity activity, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Sends only a down and an up, 200 ms apart at the same height, with no moves between
        // them.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void swipeFromTheLeftEdgeFinishesAScreenButNotMain() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        int width = about.getWindow().getDecorView().getWidth();
        swipe(about, width / 2f, width - 1);
        assertFalse(about.isFinishing());
        // x 2 is the left edge, and the swipe ends at the same point as the earlier swipe from the
        // middle.
        swipe(about, 2, width - 1);
        assertTrue(about.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        swipe(main, 2, width - 1);
        assertFalse(main.isFinishing());
    }
}
