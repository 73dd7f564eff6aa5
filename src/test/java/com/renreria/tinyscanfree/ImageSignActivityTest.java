/*
 * Checks the screen that stamps a saved signature image onto a scanned page. It loads the
 * signature as a draggable overlay, lets it be moved and pinch-scaled, and on done merges it into
 * the JPEG at the matching spot and size. After a merge the folder's PDF is removed and the sync
 * table keeps only the image's row. Without a signature file the screen closes at once, and a
 * signature that vanishes before done gives a failure toast. The tests find the overlay as the
 * layout's last child and map its on-screen bounds back into image pixels through the inverted
 * image matrix.
 */
package com.renreria.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garleDex.DataBaseDao;
import com.garleDex.UploadFileServiceTest;
import com.privoria.miniscanner.R;
import com.renreria.db.MyDbHelper;
import com.renreria.views.DragImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSignActivityTest {
    private Context context;
    private final File folder = new File(Environment.getExternalStorageDirectory(), "MiniScanner/Receipt");
    private String image;

    @Before
    public void setUp() throws IOException {
        MyDbHelper.helper = null;
        context = RuntimeEnvironment.getApplication();
        Bitmap white = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        folder.mkdirs();
        image = new File(folder, "page0001.jpg").getPath();
        try (FileOutputStream out = new FileOutputStream(image)) {
            white.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // An empty PDF beside the image, so the test can see it deleted after a merge.
        new File(folder, "Receipt.pdf").createNewFile();
        context.getSharedPreferences("SimpleScannerPro", 0).edit().putString("folder_path", folder.getPath()).commit();
    }

    private void saveSignature() throws IOException {
        // A solid red 100 × 50 block; the centre calculation below relies on its 2:1 shape.
        Bitmap red = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File sign = new File(Environment.getExternalStorageDirectory(), "MiniScanner/SignPng/simplescan_sign.png");
        sign.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(sign)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of about 10 ms, about five seconds, after which it returns without
        // failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Two fingers: one stays at (x0, y), the other moves from x1 to x2 along y. */
    private static void pinch(View view, float x0, float x1, float x2, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        long time = SystemClock.uptimeMillis();
        // Pointer 0 goes down first as a plain event. The second pointer then joins with its index
        // shifted into the action bits, so both are down before the move.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Only pointer 1 moves, which changes the finger spread from x1 − x0 to x2 − x0.
        coords[1].x = x2;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x0, y, 0));
    }

    @Test
    public void doneMergesTheDraggedSignatureIntoTheImage() throws Exception {
        saveSignature();
        // Rows exist for both the image and the PDF, all marked as not uploaded, so the merge's
        // effect on the sync table can be seen.
        UploadFileServiceTest.pendingRow(context, "page0001.jpg", "Receipt", null);
        UploadFileServiceTest.pendingRow(context, "Receipt.pdf", "Receipt", null);
        MyApplication.getApplication(context).getDateBaseUtil().getAll_Synchronize_table().forEach(row -> {
            row.setIsUpload(0);
            MyApplication.getApplication(context).getDateBaseUtil().update_Synchronize_table(row);
        });

        ImageSignActivity activity = Robolectric.buildActivity(ImageSignActivity.class,
                new Intent(context, ImageSignActivity.class).putExtra("image_path", image)).setup().get();
        RelativeLayout layout = activity.findViewById(R.id.add_signlogo_relativelayout);
        DragImageView signView = (DragImageView) layout.getChildAt(layout.getChildCount() - 1);
        // Waits until the overlay has a right edge, that is, until it has been placed on screen.
        idleUntil(() -> signView.getBitmapMartix_right() > 0);
        SettingSignActivityTest.swipe(signView, 10, 10, 110, 170);
        int width = signView.getBitmapMartix_right() - signView.getBitmapMartix_left();
        // The spread goes from 150 − 120 = 30 to 180 − 120 = 60, so the overlay should double in
        // width, within two pixels.
        pinch(signView, 120, 150, 180, 180);
        assertEquals(2 * width, signView.getBitmapMartix_right() - signView.getBitmapMartix_left(), 2);
        // Drains the main looper so that work posted by the pinch runs before the done click.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.imagesign_done).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());

        // where the overlay's centre stood, in the image's own pixels
        ImageView imageView = activity.findViewById(R.id.imagesign_imageview);
        Matrix toImage = new Matrix();
        imageView.getImageMatrix().invert(toImage);
        // The signature is twice as wide as it is tall, so its vertical centre is the top plus a
        // quarter of the width.
        float[] centre = {(signView.getBitmapMartix_left() + signView.getBitmapMartix_right()) / 2f,
                signView.getBitmapMartix_top() + (signView.getBitmapMartix_right() - signView.getBitmapMartix_left()) / 4f};
        toImage.mapPoints(centre);
        Bitmap merged = BitmapFactory.decodeFile(image);
        assertEquals(600, merged.getWidth());
        // The merged pixel at that spot must be strongly red, showing the signature landed where
        // it was dragged.
        int inside = merged.getPixel((int) centre[0], (int) centre[1]);
        assertTrue(Color.red(inside) > 200 && Color.green(inside) < 80);
        // the signature's dragged and pinched width, in the image's pixels
        RectF shown = new RectF(signView.getBitmapMartix_left(), 0, signView.getBitmapMartix_right(), 1);
        toImage.mapRect(shown);
        int red = 0;
        // Counts red pixels across the image along the centre row. Their number must match the
        // shown width mapped into image pixels, within four, which shows the scale was kept.
        for (int x = 0; x < merged.getWidth(); x++) {
            red += Color.red(merged.getPixel(x, (int) centre[1])) > 200 && Color.green(merged.getPixel(x, (int) centre[1])) < 80 ? 1 : 0;
        }
        assertEquals(shown.width(), red, 4);
        // A far corner stays white, so the signature did not spread over the whole page.
        int outside = merged.getPixel(590, 390);
        assertTrue(Color.red(outside) > 200 && Color.green(outside) > 200);

        // The PDF is deleted, and the sync table ends with one row, the image's, which the
        // upload-state query reports once.
        assertFalse(new File(folder, "Receipt.pdf").exists());
        ArrayList<DataBaseDao> rows = MyApplication.getApplication(context).getDateBaseUtil().getAll_Synchronize_table();
        assertEquals(1, rows.size());
        assertEquals(image, rows.get(0).getFilepath());
        assertEquals(1, MyApplication.getApplication(context).getDateBaseUtil().getAll_Synchronize_table_isUpload().size());
    }

    @Test
    public void doneThatCannotMergeHidesTheDialogAndSaysSo() throws Exception {
        saveSignature();
        ImageSignActivity activity = Robolectric.buildActivity(ImageSignActivity.class,
                new Intent(context, ImageSignActivity.class).putExtra("image_path", image)).setup().get();
        RelativeLayout layout = activity.findViewById(R.id.add_signlogo_relativelayout);
        DragImageView signView = (DragImageView) layout.getChildAt(layout.getChildCount() - 1);
        idleUntil(() -> signView.getBitmapMartix_right() > 0);
        // Deleting the signature after the overlay has loaded makes the merge fail at done.
        new File(Environment.getExternalStorageDirectory(), "MiniScanner/SignPng/simplescan_sign.png").delete();

        activity.findViewById(R.id.imagesign_done).performClick();
        // On failure the progress dialog is hidden, the toast explains, and the screen stays open.
        idleUntil(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWithoutASavedSignature() {
        ImageSignActivity activity = Robolectric.buildActivity(ImageSignActivity.class,
                new Intent(context, ImageSignActivity.class).putExtra("image_path", image)).setup().get();
        // With no signature saved, setup alone finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
