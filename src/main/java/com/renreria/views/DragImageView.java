/*
 * Displays a drawable through one Matrix that touch gestures keep changing. One-finger moves add
 * translations, and two-finger moves add scales about the fingers' midpoint. onDraw applies the
 * accumulated matrix before drawing, and the getBitmapMartix_ methods read the same matrix back to
 * report where the image's edges now lie in view pixels.
 */
package com.renreria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a drawable that one finger drags and two fingers pinch to scale.
 */
public class DragImageView extends View {
    private Drawable mDrawable;
    private final Matrix matrix = new Matrix();
    private float lastX, lastY, lastDistance;

    public DragImageView(Context context) {
        super(context);
    }

    public void setmDrawable(Drawable drawable) {
        mDrawable = drawable;
        // Bounds at the intrinsic size put the untransformed image at 0,0 in its natural size,
        // which the edge getters assume.
        mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable != null) {
            canvas.save();
            canvas.concat(matrix);
            mDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    if (lastDistance > 0 && distance > 0) {
                        float scale = distance / lastDistance;
                        // Example: fingers 100 px apart moving to 150 px give scale 1.5 about the
                        // point between them; the positive-distance check keeps a zero distance
                        // out of the division.
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else {
                    // Only the change since the last event is added, so the image follows the
                    // finger without jumping.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays goes on dragging from where it is
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            default:
                break;
        }
        // Returning true, including for ACTION_DOWN, is what keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float[] values() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /** The shown image's left edge, in view pixels. */
    public int getBitmapMartix_left() {
        return (int) values()[Matrix.MTRANS_X];
    }

    public int getBitmapMartix_right() {
        float[] values = values();
        // Example: translation 20, intrinsic width 400 and scale 1.5 give a right edge of 20 + 600
        // = 620; no rotation is ever applied, so MSCALE_X is the whole horizontal scale.
        return (int) (values[Matrix.MTRANS_X] + (mDrawable == null ? 0 : mDrawable.getIntrinsicWidth()) * values[Matrix.MSCALE_X]);
    }

    public int getBitmapMartix_top() {
        return (int) values()[Matrix.MTRANS_Y];
    }
}
