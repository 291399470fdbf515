/*
 * Draws a row of Count filled circles side by side, painting the one at currentPosition in the
 * selected color and the rest in the normal color. Each setter stores its value and calls
 * invalidate so the next onDraw picks it up. onMeasure sizes the view from the same radius, gap
 * and Count that onDraw uses to place the circles. setCount should come before setCurrentPosition,
 * because a position is accepted only when it is below the current count.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import tv.fan.mobile.R;

public class CircleCounterStrip extends View {

    private int currentPosition;
    private int selected;
    private int normal;
    private float radius;
    private float gap;
    private Paint paint;

    /**
     * Number of circles; it stays 0 until setCount gets a positive value, so nothing is drawn
     * before then.
     */
    private int Count;

    private void initializeStrip() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        setRadius(getResources().getDimensionPixelOffset(R.dimen.tv_listing_circle_radius));
        setGap(getResources().getDimensionPixelOffset(R.dimen.tv_listing_circle_gap));
        setNormalColor(Color.GRAY);
        setSelectedColor(Color.WHITE);
        // While Count is still 0 the range check rejects this call, leaving currentPosition at its
        // default 0.
        setCurrentPosition(0);
    }

    public CircleCounterStrip(Context context) {
        super(context);

        initializeStrip();
    }

    public CircleCounterStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeStrip();
    }

    @Override
    public void onDraw(Canvas canvas) {
        for(int i = 0; i < Count; i++) {
            if(i == currentPosition) {
                paint.setColor(selected);
            } else {
                paint.setColor(normal);
            }

            // Circle i starts after i diameters and i gaps; with radius 10 and gap 5 the centers
            // are 10, 35 and 60.
            float center = radius + (i * 2 * radius) + (i * gap);
            // The center y equals the radius, so every circle touches the top edge of the view.
            canvas.drawCircle(center, radius, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; three circles of radius 10 with gap 5 give 60 +
        // 10 = 70 pixels wide and 20 high, which matches the right edge of the last circle in
        // onDraw.
        int requiredWidth = (int) Math.ceil((2 * Count * radius + (Count - 1) * gap));
        int requiredHeight = (int) Math.ceil(2 * radius);

        setMeasuredDimension(requiredWidth, requiredHeight);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {

        // Out-of-range positions are dropped silently and cause no redraw.
        if(currentPosition >= 0 && currentPosition < Count) {
            this.currentPosition = currentPosition;
            invalidate();
        }
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        // Zero or negative counts are ignored; if a smaller count leaves the selection past the
        // end, the selection moves back to the first circle.
        if(count > 0) {
            this.Count = count;
            if(currentPosition >= count) {
                currentPosition = 0;
            }

            invalidate();
        }
    }

    public int getNormalColor() {
        return normal;
    }

    public void setNormalColor(int normalColor) {
        this.normal = normalColor;
        invalidate();
    }

    public int getSelectedColor() {
        return selected;
    }

    public void setSelectedColor(int selectedColor) {
        this.selected = selectedColor;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getGap() {
        return gap;
    }

    public void setGap(float gap) {
        this.gap = gap;
        invalidate();
    }
}
