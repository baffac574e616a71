/*
 * Fits a drawable, centred, to the view and lets the user pinch-zoom and drag it. Gestures only
 * change zoomMatrix, a transform in view coordinates. updateMatrix rebuilds the image matrix as
 * fit-to-view followed by zoomMatrix. It then shifts both so the picture stays centred on an axis
 * where it is smaller than the view, and shows no gap on an axis where it is larger. It runs after
 * each pinch step, drag step, new drawable and size change.
 */
package com.melmemex.videodownloader.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view, zooms with a pinch between 1x and 4x, and pans when
 * zoomed, without leaving a gap at an edge that the picture can cover.
 */
public class TouchImageView extends ImageView {

    private static final float minScale = 1f;
    private static final float maxScale = 4f;

    /**
     * Holds zoom and pan only, since the fit is recomputed each time; the edge correction is added
     * into it, so the next gesture starts from the corrected place.
     */
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private float lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total scale and applies only the ratio: at 3.5 with a gesture factor
                // of 1.5, 5.25 clamps to 4 and the matrix scales by 4/3.5; at a limit the ratio is
                // 1 and nothing changes.
                float newScale = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * The picture fitted to the view, then the zoom and pan, kept inside the edges.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // zoomMatrix is still null if ImageView's constructor calls setImageDrawable before this
        // class's fields are set; a zero size means no layout yet, and onSizeChanged calls this
        // again once there is one.
        if (zoomMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0)
            return;
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(picture, view, Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        matrix.mapRect(picture);
        // In a 1000-wide view, a picture mapped to 100..2100 gets dx = -100 and one at -1500..500
        // gets dx = 500; one 800 wide is centred wherever it was.
        float dx = picture.width() <= view.width() ? view.centerX() - picture.centerX()
                : Math.min(0, -picture.left) + Math.max(0, view.right - picture.right);
        float dy = picture.height() <= view.height() ? view.centerY() - picture.centerY()
                : Math.min(0, -picture.top) + Math.max(0, view.bottom - picture.bottom);
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed in and not mid-pinch; the last position still updates, so
                // later drag steps don't jump.
                if (scale > minScale && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    updateMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from the finger that stays down.
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(staying);
                lastY = event.getY(staying);
                break;
        }
        return true;
    }
}
