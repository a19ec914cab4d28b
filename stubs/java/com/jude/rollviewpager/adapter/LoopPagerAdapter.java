// Stand-in for the com.jude.rollviewpager library (not served by any registry): only the members this app calls.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

/**
 * 循环的PagerAdapter: 页数很大, 每页取 position % getRealCount() 的真实内容.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    /** 多于一张时的总页数, 从中间开始, 两个方向都可以一直滑 */
    public static final int LOOP_COUNT = 100000;

    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount() > 1 ? LOOP_COUNT : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
