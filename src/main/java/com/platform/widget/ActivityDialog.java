/*
 * Builds a title-less dialog in code: a row holding a spinning progress bar followed by a loading
 * text, padded 16 dp on every side.
 */
package com.platform.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class ActivityDialog extends Dialog {
    public ActivityDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp is converted to pixels once and reused both for the outer padding and for the gap
        // between the spinner and the text.
        int p = DipPx.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(p, p, p, p);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setPadding(p, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
