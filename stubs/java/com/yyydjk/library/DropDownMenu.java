// Stand-in for the com.yyydjk.library DropDownMenu library (not served by any registry): only the members this app calls.
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 顶部一排标签, 下面是内容; 点标签在内容上方弹出它的菜单, 再点一次或点遮罩关闭.
 */
public class DropDownMenu extends LinearLayout {
    private LinearLayout tabBar;
    private LinearLayout popupLayout;
    private View maskView;
    private int current = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Unlike the library, which throws IllegalArgumentException when tabTexts and popupViews
     * differ in size, the stub accepts any sizes.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        removeAllViews();
        current = -1;
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tabBar = new LinearLayout(getContext());
        tabBar.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < tabTexts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setTextSize(14);
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setTag(tabTexts.get(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (current == index) {
                        closeMenu();
                    } else {
                        openMenu(index);
                    }
                }
            });
            tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View line = new View(getContext());
        line.setBackgroundColor(0xFFDDDDDD);
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        FrameLayout container = new FrameLayout(getContext());
        container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView = new View(getContext());
        maskView.setBackgroundColor(0x88000000);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        container.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupLayout = new LinearLayout(getContext());
        popupLayout.setOrientation(VERTICAL);
        for (View v : popupViews) {
            popupLayout.addView(v);
        }
        container.addView(popupLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        closeMenu();
    }

    private void openMenu(int index) {
        current = index;
        for (int i = 0; i < popupLayout.getChildCount(); i++) {
            popupLayout.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        maskView.setVisibility(VISIBLE);
        popupLayout.setVisibility(VISIBLE);
        updateTabs();
    }

    /** 关闭弹出的菜单 */
    public void closeMenu() {
        current = -1;
        maskView.setVisibility(GONE);
        popupLayout.setVisibility(GONE);
        updateTabs();
    }

    /** 设置当前打开的标签的文字 */
    public void setTabText(String text) {
        if (current != -1) {
            tabBar.getChildAt(current).setTag(text);
            updateTabs();
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TextView tab = (TextView) tabBar.getChildAt(i);
            // The stub marks tabs with ▲/▼ text and fixed colours, whereas the library draws icons
            // and colours taken from its XML attributes.
            tab.setText(tab.getTag() + (i == current ? " ▲" : " ▼"));
            tab.setTextColor(i == current ? 0xFFFC5534 : 0xFF333333);
        }
    }
}
