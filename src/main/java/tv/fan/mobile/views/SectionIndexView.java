/*
 * Draws a vertical column of heading strings, one per row, and getInt maps a touch y coordinate
 * back to a heading index. Row spacing comes from the text height of all headings joined together
 * plus a fixed padding, and the same formula places the text in onDraw and hit-tests in getInt.
 * updateIndexValues replaces the headings and triggers both a new measure and a redraw.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import tv.fan.mobile.utils.DeviceUtils;

public class SectionIndexView extends View {

    private static int RECT_WIDTH = DeviceUtils.getInstance().getDpiFromPixel(24);
    /**
     * Total height divided by heading count, set in onDraw; getInt uses it as the hit window
     * around each row, so before the first draw it is 0 and getInt finds nothing.
     */
    private int mCharWidth;
    private int mHeitht;
    private int mViewHeight;
    private int padding = 5;

    private Paint mPaint = new Paint();
    /**
     * Holds Strings from updateIndexValues; the single space keeps the length above zero for the
     * division in onDraw.
     */
    private Object[] mCharacters = {" "};
    private int textSize = DeviceUtils.getInstance().getDpiFromPixel(18);
    private int textGap = DeviceUtils.getInstance().getDpiFromPixel(2);


    public SectionIndexView(Context context) {
        super(context);
    }

    public SectionIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division: a 260 pixel view with 26 headings gives 10.
        mCharWidth = getHeight() / mCharacters.length;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        Rect bounds = new Rect();
        // Bounds come from the headings themselves and set the row height.
        String headingText = TextUtils.join("", mCharacters);
        mPaint.getTextBounds(headingText, 0, headingText.length(), bounds);
        mHeitht = bounds.height();
        mPaint.setColor(Color.WHITE);
        // The size is set after getTextBounds above, so the row height is measured with whatever
        // size the paint already had.
        mPaint.setTextSize(textSize);

        mPaint.setSubpixelText(true);
        for (int i = 0; i < mCharacters.length; i++) {
            float width = mPaint.measureText((String)mCharacters[i]);
            // Row i's baseline is (i+1) times (text height + padding); with height 20 and padding
            // 5 the baselines are 25, 50 and 75.
            canvas.drawText((String)mCharacters[i], (RECT_WIDTH - width) / 4.0F, mHeitht * (i + 1) + padding * (i + 1) , mPaint);
            mViewHeight = mViewHeight + mHeitht * (i + 1) + padding * (i + 1) + textSize;
        }
    }

    protected int getCharWidth() {
        return mCharWidth;
    }

    public int getInt(int y) {
        for (int i=0; i<mCharacters.length;++i) {
            int posY = mHeitht * (i + 1) + padding * (i + 1);
            // Strict bounds around each baseline: with baseline 25 and mCharWidth 10, y from 21 to
            // 29 returns 0. The first matching row wins, and -1 means no row matched.
            if(y < posY+mCharWidth/2 && y > posY-mCharWidth/2) {
                return (i);
            }
        }
        return -1;
    }

    public void updateIndexValues(ArrayList<String> charHeadings) {
        // A null list keeps the current headings but still remeasures and redraws.
        if(null != charHeadings) {
            mCharacters = charHeadings.toArray();
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Paint textPaint = mPaint;
        Rect bounds = new Rect();
        String headingText = TextUtils.join("", mCharacters);
        textPaint.getTextBounds(headingText, 0, headingText.length(), bounds);
        int text_height = bounds.height();
        int min_width = 0;
        // For 26 headings with text height 20 and padding 5 this asks for 650 pixels.
        int min_height = (text_height + padding) * mCharacters.length;

        int width;
        int height;
        // The desired width is 0, so outside an EXACTLY spec the view measures 0 wide.
        int desiredWidth = min_width;
        int desiredHeight = min_height;

        //Measure Width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        //Measure Height
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Calc width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Calc height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }
}
