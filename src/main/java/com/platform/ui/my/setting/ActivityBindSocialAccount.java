/*
 * Social account binding screen. Tapping the weixin row creates a popup that inflates
 * alert_unbind_social_account, fills the screen and shows itself from the bottom of the window.
 * Because the popup shows itself inside its constructor, creating it is all the click does, and
 * each tap makes a new, unreferenced instance. A touch released above or below the ll_popup1 panel
 * dismisses it.
 */
package com.platform.ui.my.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MyApplication;
import com.platform.R;

/**
 * 社交账号绑定
 */
public class ActivityBindSocialAccount extends BaseActivity{

    private ImageView iv_left;
    private TextView tv_center;
    private LinearLayout ll_weixin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_social_account);
        MyApplication.getInstance().addActivity(this);
        initView();

    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_Left);
        iv_left.setImageResource(R.mipmap.titlebar_back);
        iv_left.setVisibility(View.VISIBLE);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center.setText("社交账号绑定");

        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopupWindows(ActivityBindSocialAccount.this, ll_weixin);
            }
        });
    }

    // 解绑社交账号的弹窗
    public class PopupWindows extends PopupWindow {

        /**
         * parent is used only as the anchor for showAtLocation, which needs a view to supply the
         * window token.
         */
        View view, parent;// 定义父类控件，用于获取popwindow所要依赖的控件，以决定popwindow显示的位置
        Context context;// 父类控件所在的activity

        public PopupWindows(Context context, View parent) {

            super(context);
            this.parent = parent;
            this.context = context;
            initViews();

        }

        /**
         * 初始化控件
         */
        private void initViews() {

            this.view = View.inflate(context, R.layout.alert_unbind_social_account, null);
            setAnimationStyle(R.style.take_photo_anim);// 动画效果
            setOutsideTouchable(true);
            // Event Y is relative to the root view, like the panel's top and bottom. Example: with
            // the panel spanning y 800 to 1200, a release at y 300 or 1300 dismisses, while one at
            // 900 does not. Returning true keeps ACTION_DOWN consumed so the matching ACTION_UP
            // arrives here.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = view.findViewById(R.id.ll_popup1).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        } else if (y > view.findViewById(R.id.ll_popup1) .getBottom()) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

            // 设置PopupWindow弹窗的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置PopupWindow弹窗的高
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置PopupWindow弹窗可获取焦点
            this.setFocusable(true);

            // 设置PopupWindow弹窗点击区域以外可点击
            this.setOutsideTouchable(true);
            this.setContentView(view);
            // Anchored at the window bottom with no offset. update() applies the settings made
            // above to the popup now showing.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

        }
    }
}
