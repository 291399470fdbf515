/*
 * Displays a network image through an image matrix built from two parts: mBaseMatrix fits the
 * drawable into the view, and mZoomMatrix holds the user's pinch, double-tap and drag changes on
 * top of it. Touch events feed a ScaleGestureDetector and a GestureDetector, whose callbacks call
 * zoomBy or translate mZoomMatrix. Every change ends in applyMatrix, which pulls the image back
 * into view and pushes the combined matrix to the ImageView. Loading a new image or resizing
 * rebuilds the fit and drops the zoom, and mZoom stays between 1 and MAX_ZOOM.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image shown fitted to the view that can be zoomed by pinching or double-tapping and
 * panned while zoomed. A single tap is reported to the listener. While the zoomed image can still
 * move sideways it claims horizontal scrolling, so an enclosing ViewPager only pages at the edges.
 */
public class ZoomImageView extends NetworkImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * The drawn matrix is mBaseMatrix followed by mZoomMatrix, so zoom focus points and pans are
     * in view coordinates.
     */
    private Matrix mBaseMatrix = new Matrix();
    private Matrix mZoomMatrix = new Matrix();
    private Matrix mDrawMatrix = new Matrix();
    /**
     * Tracks the combined scale applied through mZoomMatrix; 1 means fitted and unzoomed.
     */
    private float mZoom = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnSingleTapListener mSingleTapListener;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix,
        // which all the scaling here relies on.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report taps, double taps and
                // scrolls for the same gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleTapListener != null) {
                    mSingleTapListener.onSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mZoom > 1f) {
                    // A zoomed image returns to the fit: factor 1/mZoom, e.g. 1/2.5 = 0.4, makes
                    // the new zoom exactly 1.
                    zoomBy(1f / mZoom, e.getX(), e.getY());
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mZoom > 1f) {
                    // Scroll distances are the previous position minus the new one, so they are
                    // negated to move the image with the finger. An unzoomed image is not panned.
                    mZoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setSingleTapListener(OnSingleTapListener singleTapListener) {
        mSingleTapListener = singleTapListener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports whether a drag in that direction could still reveal more image. The half-pixel
        // margin absorbs float rounding, so an image whose right edge sits at the view's edge
        // reports false.
        RectF bounds = getImageBounds();
        if (mZoom <= 1f || bounds == null) {
            return false;
        }
        if (direction > 0) {
            return bounds.right > getWidth() + 0.5f;
        }
        return bounds.left < -0.5f;
    }

    /**
     * Fits the image to the view, centred, and drops any zoom.
     */
    private void resetZoom() {
        // ImageView's constructor may set a drawable before this class's fields exist.
        if (mBaseMatrix == null) {
            return;
        }
        mZoom = 1f;
        mZoomMatrix.reset();
        mBaseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a sized drawable or a laid-out view, the base stays identity. The matrix is
        // still applied, so the zoom reset takes effect.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, viewWidth, viewHeight);
            mBaseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The clamp applies to the product, and the factor is recomputed from it: at zoom 2, a
        // pinch factor of 3 gives 6, clamped to 4, so only a factor of 2 reaches the matrix.
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        factor = zoom / mZoom;
        mZoom = zoom;
        mZoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Keeps the image on screen: centred along a side that fits, edge to edge along one that
     * does not.
     */
    private void applyMatrix() {
        RectF bounds = getImageBounds();
        if (bounds != null) {
            float dx = 0;
            float dy = 0;
            int width = getWidth();
            int height = getHeight();
            // On each axis, a side no larger than the view is centred, and a larger side is
            // shifted only if it leaves a gap. For a 1000-pixel-wide view and bounds from 50 to
            // 2050, dx is −50, so the left edge meets the view's edge.
            if (bounds.width() <= width) {
                dx = (width - bounds.width()) / 2 - bounds.left;
            } else if (bounds.left > 0) {
                dx = -bounds.left;
            } else if (bounds.right < width) {
                dx = width - bounds.right;
            }
            if (bounds.height() <= height) {
                dy = (height - bounds.height()) / 2 - bounds.top;
            } else if (bounds.top > 0) {
                dy = -bounds.top;
            } else if (bounds.bottom < height) {
                dy = height - bounds.bottom;
            }
            // The correction is stored in mZoomMatrix, so the next gesture starts from the
            // corrected position.
            mZoomMatrix.postTranslate(dx, dy);
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private RectF getImageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        // Works on a copy so mBaseMatrix is left unchanged while the combined transform maps the
        // drawable's intrinsic rectangle to where it is drawn.
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mZoomMatrix);
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    public interface OnSingleTapListener {
        void onSingleTapConfirmed();
    }
}
