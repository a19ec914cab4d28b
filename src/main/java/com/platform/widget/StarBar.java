/*
 * Draws five stars sized to fit the view and fills them up to a score from 0 to 5, fractions
 * included. When setIsClick enables it, touches set a whole-number score.
 */
package com.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 星级评分：5颗星，按分数填充，可点击时触摸设置分数
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private float starMark;
    private boolean isClick;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public StarBar(Context context) {
        super(context);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStarMark(float mark) {
        // Clamps the score to 0..5, so 7 becomes 5 and -1 becomes 0, then redraws.
        starMark = Math.max(0, Math.min(mark, STAR_COUNT));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

    private float starSize() {
        // Each star gets a square cell whose side is the smaller of the height and one fifth of
        // the width.
        return Math.min(getHeight(), getWidth() / (float) STAR_COUNT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DipPx.dip2px(getContext(), 16);
        setMeasuredDimension(resolveSize(size * STAR_COUNT, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        float r = size / 2;
        path.reset();
        for (int i = 0; i < STAR_COUNT; i++) {
            for (int k = 0; k < 10; k++) {
                // Each star has ten points spaced 36 degrees apart, starting from the top and
                // alternating between the outer and inner radius.
                double a = -Math.PI / 2 + k * Math.PI / 5;
                float rad = k % 2 == 0 ? r * 0.95f : r * 0.4f;
                float x = i * size + r + rad * (float) Math.cos(a);
                float y = r + rad * (float) Math.sin(a);
                if (k == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        }
        paint.setColor(Color.rgb(221, 221, 221));
        canvas.drawPath(path, paint);
        canvas.save();
        // All stars are first drawn in the empty colour, then drawn again in the filled colour,
        // clipped to starMark cells. For example, a score of 3.5 with 40 px stars fills 140 px,
        // which is three and a half stars.
        canvas.clipRect(0, 0, starMark * size, size);
        paint.setColor(Color.rgb(255, 153, 0));
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClick) {
            return super.onTouchEvent(event);
        }
        // Every touch event, moves included, sets the score from the cell under the finger. For
        // example, x 90 with 40 px stars gives 2 + 1 = 3; the score is never set below 1.
        setStarMark(Math.max(1, (int) (event.getX() / starSize()) + 1));
        return true;
    }
}
