/*
 * Robolectric tests of the signature pad. They run with native graphics so that strokes become
 * real pixels in the PNG the activity writes, which the tests decode and measure. swipe() sends
 * one finger gesture to the pad; the tests then press done, clear, reset or the colour and width
 * pickers, and check the saved file, the activity result and the "SimpleScannerPro" preferences.
 * Within one test the saved file stays on disk, and a later start of the activity then finds it
 * and opens read-only.
 */
package com.renreria.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privoria.miniscanner.R;
import com.renreria.db.MyDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingSignActivityTest {
    /**
     * Where the activity writes the signature; tests decode it or check that it is absent.
     */
    private final File sign = new File(Environment.getExternalStorageDirectory(), "MiniScanner/SignPng/simplescan_sign.png");
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        MyDbHelper.helper = null;
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("SimpleScannerPro", 0);
    }

    /** One finger from (x1, y1) to (x2, y2) on the view. */
    public static void swipe(View view, float x1, float y1, float x2, float y2) {
        // All events share one down time, and each later event is 1 ms after the previous one, so
        // the sequence is ordered down, moves, up.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten evenly spaced moves along the line: from x 40 to 200 the steps are 16 px (56, 72,
        // ... 200) with y fixed at 100.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void drawingThenDoneSavesTheSignature() {
        SettingSignActivity activity = Robolectric.buildActivity(SettingSignActivity.class).setup().get();
        swipe(activity.findViewById(R.id.sign_view), 40, 100, 200, 100);
        activity.findViewById(R.id.sign_done).performClick();

        Bitmap saved = BitmapFactory.decodeFile(sign.getPath());
        // The saved image is cropped near the stroke rather than kept at the size of the pad: a
        // swipe spanning 160 px yields a width from 160 up to 199.
        assertTrue(saved.getWidth() >= 160 && saved.getWidth() < 200);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneOnAnUntouchedOrClearedPadSavesNothing() {
        SettingSignActivity activity = Robolectric.buildActivity(SettingSignActivity.class).setup().get();
        activity.findViewById(R.id.sign_done).performClick();
        // Done on a pad with no strokes only toasts; it writes no file and does not finish.
        assertEquals("Please sign first", ShadowToast.getTextOfLatestToast());

        swipe(activity.findViewById(R.id.sign_view), 40, 100, 200, 100);
        // Clear after drawing returns the pad to the no-strokes state, so done again saves nothing
        // and the activity stays open.
        activity.findViewById(R.id.sign_clear).performClick();
        activity.findViewById(R.id.sign_done).performClick();
        assertFalse(sign.exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickedColourAndWidthAreKeptForTheNextStart() {
        SettingSignActivity activity = Robolectric.buildActivity(SettingSignActivity.class).setup().get();
        activity.findViewById(R.id.sign_color).performClick();
        // The third colour (index 2) and, below, the sixth width (index 5) are written to
        // preferences as soon as they are picked; the default reads of 0 and 1 show that the
        // stored values changed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        activity.findViewById(R.id.sign_PaintWidth).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals(2, preferences.getInt("sign_color_index", 0));
        assertEquals(5, preferences.getInt("sign_paintwidth_index", 1));

        // A fresh start reads the stored colour and width. No signature has been saved yet in this
        // test, so the pad is still editable.
        activity = Robolectric.buildActivity(SettingSignActivity.class).setup().get();
        swipe(activity.findViewById(R.id.sign_view), 60, 100, 200, 100);
        activity.findViewById(R.id.sign_done).performClick();
        Bitmap saved = BitmapFactory.decodeFile(sign.getPath());
        // a 45 px stroke and the 10 px margin above and below it
        assertTrue(saved.getHeight() >= 60 && saved.getHeight() <= 70);
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // OR-ing in a full alpha byte compares only the RGB of the middle of the stroke, so colour
        // index 2 must draw R.color.blue.
        assertEquals(activity.getColor(R.color.blue), middle | 0xFF000000);
        // The corner lies outside the stroke and stays fully transparent, so the background is not
        // filled.
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
    }

    @Test
    public void aSavedSignatureOpensReadOnlyUntilReset() {
        SettingSignActivity activity = Robolectric.buildActivity(SettingSignActivity.class).setup().get();
        swipe(activity.findViewById(R.id.sign_view), 40, 100, 200, 100);
        activity.findViewById(R.id.sign_done).performClick();

        // The second start finds the file saved just above and shows it read-only, with the pad
        // and done hidden; reset brings them back and hides itself.
        activity = Robolectric.buildActivity(SettingSignActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_showview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_done).getVisibility());
        activity.findViewById(R.id.sign_reset).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_done).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_reset).getVisibility());
    }
}
