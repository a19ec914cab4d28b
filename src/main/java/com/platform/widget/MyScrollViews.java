/*
 * A ScrollView that passes its new vertical offset to one listener after every scroll change, so a
 * screen can react to how far the content has moved.
 */
package com.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 回调滚动距离的 ScrollView
 */
public class MyScrollViews extends ScrollView {
    private OnScrollListener onScrollListener;

    public MyScrollViews(Context context) {
        super(context);
    }

    public MyScrollViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the new top offset t is passed on; horizontal changes and the old values are
            // dropped. Nothing is sent while no listener is set.
            onScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
