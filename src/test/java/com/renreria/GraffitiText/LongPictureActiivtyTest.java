/*
 * Opens the long-picture screen on a generated 60 × 900 PNG and checks its title, size text,
 * fitted display and hidden ads. It then checks that the share button starts a chooser for the
 * picture through a content Uri.
 */
package com.renreria.GraffitiText;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrevio.tools.Util;
import com.privoria.miniscanner.R;
import com.renreria.db.MyDbHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LongPictureActiivtyTest {

    @Test
    public void showsSizesAndSharesTheLongPicture() throws Exception {
        MyDbHelper.helper = null;
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("SimpleScannerPro", 0).edit().putInt("times", 1).commit();
        File image = new File(Environment.getExternalStorageDirectory(), "MiniScanner/LongPicture/long_0001.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(60, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        LongPictureActiivty activity = Robolectric.buildActivity(LongPictureActiivty.class,
                new Intent(context, LongPictureActiivty.class).putExtra("longimage_path", image.getPath())).setup().get();
        // Runs what the activity posted to the main thread during setup before its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("long_0001.png", ((TextView) activity.findViewById(R.id.longpicture_activity_activity_title)).getText().toString());
        // Compares against Util.FormetFileSize for the file's length, so the test does not depend
        // on the text's format.
        assertEquals(Util.FormetFileSize(image.length()),
                ((TextView) activity.findViewById(R.id.longpicture_activity_activity_title_length)).getText().toString());
        ImageViewTouch zoom = activity.findViewById(R.id.longpicture_activity_longphoto);
        Drawable picture = zoom.getDrawable();
        // Checks the aspect ratio rather than raw sizes, since density scaling of the drawable may
        // change those: 60 wide must still mean 900 high.
        assertEquals(900, picture.getIntrinsicHeight() * 60 / picture.getIntrinsicWidth());
        RectF fitted = zoom.getBitmapRect();
        // Top at 0, bottom at the view's height and centred horizontally: the tall image is fitted
        // to the view's height.
        assertEquals(0, fitted.top, 0.5);
        assertEquals(zoom.getHeight(), fitted.bottom, 0.5);
        assertEquals(zoom.getWidth() / 2f, fitted.centerX(), 0.5);
        assertEquals(View.GONE, activity.findViewById(R.id.longpicture_relativelayout_ads).getVisibility());

        activity.findViewById(R.id.longpicture_activity_textview_right).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("long_0001.png", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content Uri from the app's FileProvider authority rather than a
        // file path.
        assertEquals("content", shared.getScheme());
        assertEquals("com.privoria.miniscanner.fileprovider", shared.getAuthority());
    }
}
