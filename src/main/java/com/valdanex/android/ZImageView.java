/*
 * Shows a bitmap fitted and centred in the view, with pinch zoom between minScale and maxScale and
 * drag panning while zoomed. One Matrix holds the layout: onMeasure sets the fit scale and
 * centring offsets, the touch listener passes each event to a ScaleGestureDetector and then
 * applies clamped drags, and ZoomListener scales and pulls the image back inside its bounds. All
 * three share curScale, mode, mWidth and mHeight. setImageBitmap must run before measuring, since
 * the fit scale divides by the bitmap size.
 */
package com.valdanex.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ZImageView extends AppCompatImageView {

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * The one transform shared by touch handling, onMeasure and ZoomListener; changes are
     * post-applied and pushed with setImageMatrix.
     */
    Matrix matrix = new Matrix();
    // Remember some things for zooming
    PointF last = new PointF();
    PointF start = new PointF();
    float minScale = 1f;
    float maxScale = 4f;
    /**
     * Zoom relative to the fitted size, so 1 means fitted; onScale keeps it within minScale and
     * maxScale, and setMaxZoom changes the upper bound.
     */
    float curScale = 1f;
    /**
     * DRAG after the first finger goes down, ZOOM on a second finger or a scale start, NONE after
     * a finger lifts.
     */
    int mode = NONE;

    // Scale detector
    ScaleGestureDetector mScaleDetector;

    float[] mArrValues;
    float bmWidth; // Real Bitmap Width
    float bmHeight; // Real Bitmap Height
    float viewWidth; // visible View Width
    float viewHeight; // visible View Height
    float offsetX; // X acsis offset
    float offsetY; // Y acsis offset

    /**
     * oWidth and oHeight are the fitted image size; mWidth and mHeight bound the translation to
     * [-mWidth, 0] and [-mHeight, 0]. A 1000 px view, fitted width 800 (offsetX 100) and curScale
     * 2 give mWidth 2000 - 1000 - 400 = 600, the overflow of the 1600 px image.
     */
    float oWidth;
    float oHeight;
    float mWidth;
    float mHeight;

    public ZImageView(Context context, AttributeSet attr) {
        super(context, attr);
        super.setClickable(true);
        mScaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        matrix.setTranslate(1f, 1f);
        mArrValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent rawEvent) {

                // The detector sees each event first, so a pinch has already updated curScale and
                // mode before the move handling below.
                mScaleDetector.onTouchEvent(rawEvent);

                // Get the view's matrix
                matrix.getValues(mArrValues); // get all the 9 values of Matrix

                // The image's current offset in the view.
                float pointX = mArrValues[Matrix.MTRANS_X]; // X axis
                float pointY = mArrValues[Matrix.MTRANS_Y]; // Y axis

                // Current touch point
                PointF curr = new PointF(rawEvent.getX(), rawEvent.getY());
                float distX, distY;

                // React to touch
                switch (rawEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(rawEvent.getX(), rawEvent.getY());
                        start.set(last);
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        last.set(rawEvent.getX(), rawEvent.getY());
                        start.set(last);
                        mode = ZOOM;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // && binds tighter than ||, so this runs while zooming, or when dragging
                        // with the image zoomed past minScale; at the fitted size a one-finger
                        // drag does nothing.
                        if (mode == ZOOM || mode == DRAG && curScale > minScale) {
                            distX = curr.x - last.x;
                            distY = curr.y - last.y;

                            // Image size at the current scale
                            float scaleWidth = Math.round(oWidth * curScale);
                            float scaleHeight = Math.round(oHeight * curScale);

                            // A scaled image narrower than the view drops horizontal movement and
                            // clamps only Y; a shorter one clamps only X; otherwise both. E.g.
                            // pointX -950, mWidth 1000, distX -100: -1050 is past -1000, so distX
                            // becomes -50 and the image stops at the edge.
                            if (scaleWidth < viewWidth) {
                                distX = 0;
                                if (pointY + distY > 0)
                                    distY = -pointY;
                                else if (pointY + distY < -mHeight)
                                    distY = -(pointY + mHeight);
                            } else if (scaleHeight < viewHeight) {
                                distY = 0;
                                if (pointX + distX > 0)
                                    distX = -pointX;
                                else if (pointX + distX < -mWidth)
                                    distX = -(pointX + mWidth);
                            } else {
                                if (pointX + distX > 0)
                                    distX = -pointX;
                                else if (pointX + distX < -mWidth)
                                    distX = -(pointX + mWidth);

                                if (pointY + distY > 0)
                                    distY = -pointY;
                                else if (pointY + distY < -mHeight)
                                    distY = -(pointY + mHeight);
                            }

                            // Save Image Translation and Locate Image
                            matrix.postTranslate(distX, distY);

                            // Set Current location of touch
                            last.set(curr.x, curr.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        // A release within 3 px of the down point on both axes counts as a tap and
                        // is passed on through performClick.
                        int xDiff = (int) Math.abs(curr.x - start.x);
                        int yDiff = (int) Math.abs(curr.y - start.y);
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;
                }

                // Apply the matrix and redraw
                setImageMatrix(matrix);
                invalidate();
                return true; // indicate event was handled
            }
        });
    }

    /*
     * Fit the image inside the view and centre it
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller ratio wins, so the whole bitmap shows. A 1080x1920 view and 540x540 bitmap
        // give ratios 2 and about 3.56, scale 2, a 1080x1080 image, offsetX 0 and offsetY (1920 -
        // 1080) / 2 = 420.
        float scaleX = viewWidth / bmWidth;
        float scaleY = viewHeight / bmHeight;
        float scale = Math.min(scaleX, scaleY);

        matrix.setScale(scale, scale);
        setImageMatrix(matrix);

        // Set viewer location to centre
        curScale = 1f;

        // Every measure pass resets the zoom to 1 and recentres, discarding any pan or zoom; each
        // offset is half the spare space on its axis.
        offsetY = (viewHeight - scale * bmHeight);
        offsetX = (viewWidth - scale * bmWidth);

        offsetY /= 2;
        offsetX /= 2;
        matrix.postTranslate(offsetX, offsetY);

        oWidth = viewWidth - (offsetX * 2);
        oHeight = viewHeight - (offsetY * 2);
        // With curScale at 1 these come out as -2 * offset, zero or negative, so there is no room
        // to pan until onScale recomputes them.
        mWidth = (curScale * viewWidth) - viewWidth - (2 * offsetX * curScale);
        mHeight = (curScale * viewHeight) - viewHeight - (2 * offsetY * curScale);

        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Remember the bitmap size
        super.setImageBitmap(bm);
        bmWidth = bm.getWidth();
        bmHeight = bm.getHeight();
    }

    public void setMaxZoom(float x) {
        maxScale = x;
    }

    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            float origScale = curScale;
            curScale *= mScaleFactor;

            // Clamp the scale
            if (curScale > maxScale) {
                curScale = maxScale;
                // Rewriting the factor lands the matrix exactly on the limit: curScale 3.5 times
                // 1.25 is 4.375, so curScale becomes 4 and the factor 4 / 3.5, about 1.14.
                mScaleFactor = maxScale / origScale;
            } else if (curScale < minScale) {
                curScale = minScale;
                mScaleFactor = minScale / origScale;
            }

            // How far the scaled image may move
            mWidth = (curScale * viewWidth) - viewWidth - (2 * offsetX * curScale);
            mHeight = (curScale * viewHeight) - viewHeight - (2 * offsetY * curScale);

            // Image not larger than the view in one dimension: scale about the view centre
            if (oWidth * curScale <= viewWidth || oHeight * curScale <= viewHeight) {
                // While either fitted side, scaled, still fits the view, scaling is about the view
                // centre so that axis stays centred.
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
                // Translation is corrected only when shrinking: if the width still fits, Y is
                // pulled back into [-mHeight, 0], otherwise X into [-mWidth, 0].
                if (mScaleFactor < 1) {
                    matrix.getValues(mArrValues);
                    float pointX = mArrValues[Matrix.MTRANS_X];
                    float pointY = mArrValues[Matrix.MTRANS_Y];

                    if (mScaleFactor < 1) {
                        if (Math.round(oWidth * curScale) < viewWidth) {
                            if (pointY < -mHeight)
                                // Pushes image up to stop at view bundary 
                                matrix.postTranslate(0, -(pointY + mHeight));
                            else if (pointY > 0)
                                // Bring the image back to Y = 0 after go out of range
                                matrix.postTranslate(0, -pointY);
                        } else {
                            if (pointX < -mWidth)
                                //Left bundary
                                matrix.postTranslate(-(pointX + mWidth), 0);
                            else if (pointX > 0)
                                //Right bundary (when image start going fade out)
                                matrix.postTranslate(-pointX, 0);
                        }
                    }
                }
            } else {
                // Scale image with focus on 2 pointers
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
                // Keep the image within the view bounds
                matrix.getValues(mArrValues); // Get 9 current matrix values
                float pointX = mArrValues[Matrix.MTRANS_X];
                float pointY = mArrValues[Matrix.MTRANS_Y];
                // Move image wether top(Y=0) , left (X=0) , right and bottom
                if (mScaleFactor < 1) {
                    // Once the image overflows both sides, a shrink clamps each axis into its
                    // range, as dragging does.
                    if (pointX < -mWidth) {
                        matrix.postTranslate(-pointX - mWidth, 0);
                    } else if (pointX > 0) {
                        matrix.postTranslate(-pointX, 0);
                    }
                    if (pointY < -mHeight) {
                        matrix.postTranslate(0, -(pointY + mHeight));
                    } else if (pointY > 0) {
                        matrix.postTranslate(0, -pointY);
                    }
                }
            }
            // Returning true has the detector treat this factor as consumed, so the next factor is
            // relative to this event.
            return true;
        }
    }
}
