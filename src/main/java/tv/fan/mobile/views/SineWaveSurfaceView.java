/*
 * Draws three overlaid sine waves as point sets across the view width, with their height scaled by
 * the amplitude passed to setData. The phase is read from the clock on each draw, so consecutive
 * redraws shift the waves. An edge damping curve pins every wave to the vertical center at both
 * ends. Nothing redraws on its own; each setData call invalidates the view.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class SineWaveSurfaceView extends View {
    private final static String TAG = SineWaveSurfaceView.class.getSimpleName();

    private final static float NUM_OSCILLATIONS = 2.0f;

    /**
     * The waves move one full period every 600 ms of clock time.
     */
    private final static int FULL_PHASE_TRAVERSAL_TIME_MILLIS = 600;

    private double smoothScaledAmp = 0;

    private int wavePlotResolution;

    private int strokeWidth;

    private Paint primaryWavePaint;

    private Paint secondaryWavePaint;

    private Paint thirdWavePaint;

    private Context mContext;


    public SineWaveSurfaceView(Context context) {

        super(context);
        mContext = context;
        init();

    }

    public SineWaveSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SineWaveSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }


    protected void init() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        // Horizontal step between plotted points; a 1080 pixel wide screen gives 10, with strokes
        // of 5, 4 and 3 for the three waves.
        wavePlotResolution = screenWidth / 100;
        strokeWidth = wavePlotResolution / 2;

        primaryWavePaint = new Paint();
        // Smooth out the edges of what is being drawn
        primaryWavePaint.setColor(Color.WHITE);
        primaryWavePaint.setStyle(Paint.Style.STROKE);
        primaryWavePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        primaryWavePaint.setStrokeWidth(strokeWidth);

        secondaryWavePaint = new Paint();
        // Smooth out the edges of what is being drawn

        secondaryWavePaint.setColor(Color.GRAY);
        secondaryWavePaint.setStyle(Paint.Style.STROKE);
        secondaryWavePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        secondaryWavePaint.setStrokeWidth(strokeWidth - 1);

        thirdWavePaint = new Paint();
        // Smooth out the edges of what is being drawn

        thirdWavePaint.setColor(Color.GRAY);
        thirdWavePaint.setStyle(Paint.Style.STROKE);
        thirdWavePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        thirdWavePaint.setStrokeWidth(strokeWidth - 2);

    }

    public void setData(double smoothScaledAmp) {
        this.smoothScaledAmp = smoothScaledAmp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int centerY = height / 2;

        // A clock remainder of 150 gives a quarter turn, so the phase is π/2.
        double phase = (System.currentTimeMillis() % FULL_PHASE_TRAVERSAL_TIME_MILLIS) * 1.0 / FULL_PHASE_TRAVERSAL_TIME_MILLIS * 2 * Math.PI;

        // Counting down draws the faint waves first and the white primary wave last, on top.
        for (int i = 2; i >= 0; i--) {
            int counter = 0;

            // Holds one x,y pair per step plus one spare pair.
            float[] wave1LinePoints = new float[(((width / wavePlotResolution) * 2) + 2)];

            for (int x = 0; x < width; x += wavePlotResolution) {
                double k = (x * 1.0 / width);

                // Maps the width onto NUM_OSCILLATIONS full periods, from 0 to 4π.
                k *= (NUM_OSCILLATIONS * Math.PI * 2);

                double x1;
                x1 = Math.sin(k - phase);

                // With amplitude 1 the wave can reach the top and bottom edges before the scaling
                // below.
                x1 *= centerY * smoothScaledAmp;

                // Wave 0 keeps full height, wave 1 keeps 65% and wave 2 keeps 30%.
                x1 *= (1 - 0.35 * i);

                // Damp the wave towards both edges
                x1 = (x1 * (1.0 * (width) * x - x * x)) / (width * (width * 1.0 / 2) - width * width / 4.0);
                // The edge factor above is x(width − x) over width²/4, which is 0 at both edges,
                // 0.75 at a quarter width and 1 at the center; adding centerY then moves the wave
                // to the vertical middle.
                x1 += centerY;

                wave1LinePoints[counter++] = x;
                wave1LinePoints[counter++] = (float) x1;
            }

            if (i == 0)
                canvas.drawPoints(wave1LinePoints, primaryWavePaint);
            else if (i == 1)
                canvas.drawPoints(wave1LinePoints, secondaryWavePaint);
            else
                canvas.drawPoints(wave1LinePoints, thirdWavePaint);
        }
    }
}
