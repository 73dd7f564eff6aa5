/*
 * Keeps finished strokes in an offscreen bitmap the size of the view, and the stroke in progress
 * in a Path. onDraw paints the bitmap first, then the Path over it. When the finger lifts, the
 * Path is drawn into the bitmap and reset, so the bitmap alone holds the picture that save writes
 * out and clear erases.
 */
package com.renreria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A signature pad: the finger draws in the pen colour and width on a transparent page.
 */
public class LinePathView extends View {
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private final Path path = new Path();
    private final Paint paint = new Paint();
    private float lastX, lastY;
    private boolean isTouched = false;

    public LinePathView(Context context) {
        this(context, null);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(10);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change replaces the bitmap with an empty one, so anything drawn before it is
        // dropped.
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                path.moveTo(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves toward the midpoint of the last and new points, using the last point as
                // control, which smooths the line; example: last (10,10) and new (20,30) end this
                // segment at (15,20).
                path.quadTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);
                lastX = event.getX();
                lastY = event.getY();
                // Set only on moves, so a tap without movement leaves getTouched false even though
                // ACTION_UP still commits it to the bitmap.
                isTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                cacheCanvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void setPenColor(int color) {
        // The one paint also draws the stroke in progress and commits later strokes; strokes
        // already in the bitmap keep their colour.
        paint.setColor(color);
    }

    public void setPaintWidth(int width) {
        paint.setStrokeWidth(width);
    }

    /** True once something has been drawn since the pad was shown or cleared. */
    public boolean getTouched() {
        return isTouched;
    }

    public void clear() {
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        path.reset();
        isTouched = false;
        invalidate();
    }

    /**
     * Writes the drawing as a PNG; with clearBlank, only what was drawn and a margin of blank
     * pixels round it.
     */
    public void save(String path, boolean clearBlank, int blank) throws IOException {
        Bitmap bitmap = cacheBitmap;
        if (clearBlank) {
            bitmap = clearBlank(cacheBitmap, blank);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG keeps the alpha channel, so undrawn areas stay transparent; the quality argument
            // is ignored for this lossless format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Bitmap clearBlank(Bitmap bitmap, int blank) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Starts from an impossible box (left past the right edge, right at -1) so the first pixel
        // with any alpha sets every side.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // With no pixel drawn, right stays -1 and the whole blank bitmap is returned instead of an
        // empty crop.
        if (right < 0) {
            return bitmap;
        }
        // Example: width 200, strokes spanning x 50 to 80 and blank 10 give left 40 and right 90,
        // a crop 51 pixels wide; the clamps keep the margin inside the bitmap.
        left = Math.max(0, left - blank);
        top = Math.max(0, top - blank);
        right = Math.min(width - 1, right + blank);
        bottom = Math.min(height - 1, bottom + blank);
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
