/*
 * Zoomable image view built on three matrices. The base matrix fits the bitmap centred into the
 * view, the supplementary matrix holds the user's zoom and pan, and the display matrix is their
 * product, which is set as the image matrix. Pinch and double tap scale the supplementary matrix
 * and drag translates it. Every change goes through applyMatrix, which also shifts the image back
 * into place. The base matrix is rebuilt whenever the bitmap or the view size changes.
 */
package jp.co.zalvelio.android.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image viewer with pinch zoom, drag and double-tap zoom. The base matrix fits the bitmap into the view; the
 * user's zoom and pan are applied on top of it, from 1x up to MAX_SCALE.
 */
public class ImageViewTouchBase extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan on top of the fit; its X scale is the zoom level, where 1 means fitted.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    /**
     * Scratch buffer that getScale reuses to read the matrix values without allocating.
     */
    private final float[] mValues = new float[9];
    private Bitmap mBitmap;
    private boolean mPaused;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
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
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distances are the finger's movement reversed, hence the negation.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // On a zoomed image, a double tap resets to the fit; otherwise it zooms in 2x
                // around the tapped point.
                if (getScale() > 1f) {
                    mSuppMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * Shows the bitmap fitted into the view; resetSupp drops the user's zoom and pan.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        // Runs even when resetSupp is false, so a zoom that is kept is applied to the new bitmap's
        // fit.
        updateBaseMatrix();
    }

    /**
     * While paused the view takes no gestures.
     */
    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the size is 0 and the base matrix stays identity; this call sets
        // the base once the size is known.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPaused || mBitmap == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        // While a pinch is in progress, drags and taps are skipped, so a two-finger gesture does
        // not also pan.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Every event is consumed while a bitmap is shown and the view is not paused.
        return true;
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Reads only the X scale; every postScale here uses equal factors, so it stands for both
        // axes.
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The target is clamped to 1..4 and then applied as a relative factor. At 3x, a pinch
        // factor of 2 gives target 4, so postScale uses 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * Keeps the image on screen: centred when smaller than the view, its edges at the view's edges when larger.
     */
    private void applyMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        if (mBitmap != null) {
            RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mDisplayMatrix.mapRect(rect);
            // The correction is added to the supplementary matrix as well, so the next gesture
            // starts from the corrected position.
            float dx = clampShift(rect.left, rect.right, getWidth());
            float dy = clampShift(rect.top, rect.bottom, getHeight());
            mSuppMatrix.postTranslate(dx, dy);
            mDisplayMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mDisplayMatrix);
    }

    private static float clampShift(float start, float end, int viewSize) {
        // Example with viewSize 1000: an image spanning 100..700 (600 wide) moves by
        // (1000-600)/2-100 = 100 to 200..800. One spanning 50..1550 moves by -50 to start at 0.
        // One spanning -800..700 moves by 300 to end at 1000.
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
