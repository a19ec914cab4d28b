/*
 * Runs the app's main screen, where four tab fragments sit in a pager that changes page only
 * through a radio-group tab bar. Each checked button id is mapped to a page index. onCreate builds
 * the views, can jump straight to the third page when the launching intent carries a "reservation"
 * extra of "004", and then passes the activity and pager to ActivityUpdate. The back key opens the
 * home screen instead of closing the activity.
 */
package com.platform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.platform.fragment.FragmentHome;
import com.platform.fragment.FragmentMy;
import com.platform.fragment.FragmentNear;
import com.platform.fragment.FragmentOrder;
import com.platform.update.ActivityUpdate;
import com.platform.widget.CustomViewPage;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private AppCompatRadioButton tab_rb_3;
    private RadioGroup tab_rg_menu;
    private CustomViewPage viewpager;
    /**
     * Static, so one reference is shared by every instance of this activity, and findViews
     * overwrites it each time onCreate runs.
     */
    private static FrameLayout fragment_layout;
    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSwipeBackEnable(false);

        findViews();

        // getStringExtra gives null when the extra is absent, and calling equals on the literal
        // keeps that case false instead of throwing.
        if ("004".equals(getIntent().getStringExtra("reservation"))) {
            FragmentOrder.mainKey = "005";
            if (viewpager == null || tab_rb_3 == null) {
                return;
            }
            viewpager.setCurrentItem(2); // 切换到订单Fragment
            // Checking the third button also fires the group's listener, which selects page 2
            // again, so the highlighted tab matches the page shown.
            tab_rb_3.setChecked(true);
        }

        new ActivityUpdate(this, viewpager);
    }

    private void findViews() {
        tab_rb_3 = findViewById(R.id.tab_rb_3);
        tab_rg_menu = findViewById(R.id.tab_rg_menu);
        viewpager = findViewById(R.id.viewpager);
        fragment_layout = findViewById(R.id.fragment_layout);
        // With four pages, a limit of 3 on each side keeps every page's fragment alive once it is
        // built, so switching tabs does not rebuild their views.
        viewpager.setOffscreenPageLimit(3);

        viewpager.setScrollable(false);// 设置不能滑动
        // List order fixes the page index: 0 to 3 here is what the tab listener and the
        // reservation jump select.
        fragmentList = new ArrayList<>();
        fragmentList.add(new FragmentHome());
        fragmentList.add(new FragmentNear());
        fragmentList.add(new FragmentOrder());
        fragmentList.add(new FragmentMy());
        viewpager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), fragmentList));
        tab_rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_rb_1:
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.tab_rb_2:
                        viewpager.setCurrentItem(1);
                        break;
                    case R.id.tab_rb_3:
                        viewpager.setCurrentItem(2);
                        break;
                    case R.id.tab_rb_4:
                        viewpager.setCurrentItem(3);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the press, so the activity is not finished and stays in its task
        // behind the home screen. Other keys fall through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 启动到后台
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only the first time a position is needed and then reuses
     * the attached fragment, so each page keeps the instance made in findViews.
     */
    class PagerFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public PagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
