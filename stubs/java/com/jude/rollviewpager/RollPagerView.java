// Stand-in for the com.jude.rollviewpager library (not served by any registry): only the members this app calls.
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.lang.reflect.Field;

/**
 * 轮播图: ViewPager加底部圆点, 每隔playDelay毫秒自动翻到下一页.
 */
public class RollPagerView extends FrameLayout {
    private ViewPager mViewPager;
    private ColorPointHintView mHintView;
    private LoopPagerAdapter mAdapter;
    private int playDelay;
    private Handler mHandler = new Handler();
    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getRealCount() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
            mHandler.postDelayed(this, playDelay);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    /**
     * Only FrameLayout reads the attributes. Unlike the library, the stub takes no play delay or
     * hint from XML and adds no default dot hint.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHintView != null) {
                    mHintView.setCurrent(position % mAdapter.getRealCount());
                }
            }
        });
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        int real = adapter.getRealCount();
        if (real > 1) {
            int middle = LoopPagerAdapter.LOOP_COUNT / 2;
            mViewPager.setCurrentItem(middle - middle % real, false);
        }
        if (mHintView != null) {
            mHintView.setCount(real);
        }
        play();
    }

    public void setHintView(ColorPointHintView hintView) {
        if (mHintView != null) {
            removeView(mHintView);
        }
        mHintView = hintView;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(hintView, lp);
    }

    /** 自动翻页的间隔(毫秒) */
    public void setPlayDelay(int delay) {
        // Only stores the delay, where the library restarts auto-play. A running cycle uses the
        // new value on its next step; otherwise play waits for setAdapter or attach.
        playDelay = delay;
    }

    /** 翻页动画的时长(毫秒): 换掉ViewPager里的Scroller */
    public void setAnimationDurtion(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mViewPager, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int d) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void play() {
        mHandler.removeCallbacks(playTask);
        if (playDelay > 0 && mAdapter != null && isAttachedToWindow()) {
            mHandler.postDelayed(playTask, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}
