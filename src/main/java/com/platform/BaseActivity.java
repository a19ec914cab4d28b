/*
 * Base screen that offers a static network check and, while swipe-back is on, inspects every touch
 * before the view tree does. A drag that starts in a narrow strip at the left edge and ends far
 * enough to the right finishes the page. setSwipeBackEnable turns the gesture on or off, and downX
 * carries the gesture's start from the down event to the up event.
 */
package com.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * 页面基类：网络判断；打开时从屏幕左边缘向右滑动关闭页面
 */
public class BaseActivity extends AppCompatActivity {
    private boolean swipeBackEnable = true;
    /**
     * -1 means no edge gesture is being tracked; any other value is the x of a down event that
     * began inside the edge strip.
     */
    private float downX = -1;

    /**
     * Returns false when there is no connectivity service, no active network, or an active network
     * that is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            // The edge strip is 24 dp in pixels, so at density 3.0 it is 72 px wide.
            float edge = 24 * getResources().getDisplayMetrics().density;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX() < edge ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
                // The width is divided as an integer: on a 1080 px window the threshold is 360, so
                // a drag starting at x=20 closes the page only if it is released beyond x=380.
                boolean back = ev.getX() - downX > getWindow().getDecorView().getWidth() / 3;
                downX = -1;
                if (back) {
                    // Returning true consumes the up event, so the view under the finger gets no
                    // click as the page closes.
                    finish();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
