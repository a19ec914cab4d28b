/*
 * Draws a vertical strip of 29 labels, three words then A to Z, each given an equal share of the
 * height. Touching or dragging maps the finger's height to a label, shows it in the dialog
 * TextView and passes it to the listener. Lifting or cancelling hides the dialog and clears the
 * tint.
 */
package com.platform.ui.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/*城市列表右侧的字母索引条*/
public class MyLetterView extends View {
    private static final String[] letters = {"定位", "历史", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView tvDialog;
    private OnSlidingListener onSlidingListener;

    public MyLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#555555"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView tvDialog) {
        this.tvDialog = tvDialog;
    }

    public void setOnSlidingListener(OnSlidingListener onSlidingListener) {
        this.onSlidingListener = onSlidingListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. a view 580 px tall and 44 px wide gives 20 px rows and text size min(14, 20) = 14.
        // The third row's baseline then sits at 20 * 2 + 15 = 55.
        float itemHeight = (float) getHeight() / letters.length;
        paint.setTextSize(Math.min(itemHeight * 0.7f, getWidth() / 2.2f));
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(letters[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            // setTextView and setOnSlidingListener must both be called before the first touch,
            // since neither field is checked for null.
            tvDialog.setVisibility(View.INVISIBLE);
            return true;
        }
        setBackgroundColor(Color.parseColor("#33000000"));
        // 按手指所在高度算出字母
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (index >= 0 && index < letters.length) {
            tvDialog.setText(letters[index]);
            tvDialog.setVisibility(View.VISIBLE);
            onSlidingListener.sliding(letters[index]);
        }
        return true;
    }

    public interface OnSlidingListener {
        void sliding(String s);
    }
}
