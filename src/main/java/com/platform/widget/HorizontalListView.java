/*
 * A horizontal list that builds one child per adapter position, lays the children side by side
 * from x 0, and scrolls its own content between 0 and the right edge of the last child. Touches
 * reach the children first and then a GestureDetector. The detector drags the content, flings it
 * through a Scroller that computeScroll animates, and turns a tap into an item click. setSelection
 * stores a position that the next layout scrolls into view.
 */
package com.platform.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：拖动、快速滑动、点击条目
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private int mSelection = -1;
    /**
     * Field initialisers run after the super constructor, so getContext() is already set here.
     */
    private final Scroller mScroller = new Scroller(getContext());
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };
    private final GestureDetector mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Stops any running fling when a finger goes down. Returning true lets the detector
            // see the rest of the gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, so it is added to scrollX. For
            // example, with scrollX 100, a distance of 30 and maxX 120, the result is clamped to
            // 120.
            scrollTo(Math.max(0, Math.min(getScrollX() + (int) distanceX, maxX())), 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward fling has negative velocity but must increase
            // scrollX.
            mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxX(), 0, 0);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Moves the tap into content coordinates. Child i matches adapter position i because
            // fill adds the children in that order.
            int x = (int) e.getX() + getScrollX();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight()) {
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
    });

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        scrollTo(0, 0);
        fill();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * 重新生成条目（刷新选中状态），并滚动到能看见该条目
     */
    @Override
    public void setSelection(int position) {
        mSelection = position;
        fill();
    }

    /**
     * Each child is recreated with a null convertView, so no views are recycled; the layout pass
     * that follows positions them.
     */
    private void fill() {
        removeAllViewsInLayout();
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    private int maxX() {
        int n = getChildCount();
        // For example, five children 200 px wide in a view 360 px wide give 1000 - 360 = 640;
        // content narrower than the view gives 0.
        return n == 0 ? 0 : Math.max(0, getChildAt(n - 1).getRight() - getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with an unspecified width so it takes its own width; the sum
            // of the widths is then fitted to the parent by resolveSize.
            measureChild(child, MeasureSpec.UNSPECIFIED, heightMeasureSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        int x = getScrollX();
        // Scrolls the least amount needed to show the selected child. For example, with a width of
        // 360 and the child spanning 600 to 800, x becomes 440. If the child is wider than the
        // view, its right edge wins.
        if (mSelection >= 0 && mSelection < getChildCount()) {
            x = Math.min(x, getChildAt(mSelection).getLeft());
            x = Math.max(x, getChildAt(mSelection).getRight() - getWidth());
        }
        // Cleared so that later layouts keep the user's scroll position.
        mSelection = -1;
        scrollTo(Math.max(0, Math.min(x, maxX())), 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first so the children still get their presses; the event is then always fed
        // to the detector as well.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }
}
