/*
 * Robolectric tests of the album detail screen. setUp writes three small JPEGs under external
 * storage and registers them in the shared MyApplication as the second of two album folders, and
 * start() opens the activity on folder position 1. tap() clicks the thumbnail inside one grid
 * cell, and started() reads which activity the screen launched next. The checked-photo list lives
 * on MyApplication rather than on the activity, so within a test it survives from one activity
 * instance to the next. Preferences under "SimpleScannerPro" switch the batch and free-limit
 * paths.
 */
package com.renreria.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privoria.miniscanner.R;
import com.renreria.data.AlbumFile;
import com.renreria.data.AlbumFolder;
import com.renreria.db.MyDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumDetailActivityTest {
    private Context context;
    private MyApplication mapp;
    /**
     * Filled in setUp in file order (IMG_1 to IMG_3), so index i here is grid cell i and the
     * expected entries of the checked list.
     */
    private final ArrayList<AlbumFile> photos = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Clears the static helper so a helper left over from an earlier test in the same JVM is
        // not reused.
        MyDbHelper.helper = null;
        context = RuntimeEnvironment.getApplication();
        mapp = MyApplication.getApplication(context);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        for (int i = 1; i <= 3; i++) {
            File photo = new File(camera, "IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A real 40x30 JPEG at quality 90, so the files decode and the grid can load
                // thumbnails from them.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(new AlbumFile(photo.getPath()));
        }
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        // The empty "Other" folder takes position 0, so the extra value 1 in start() must select
        // "Camera"; the title assertion checks that the index is honoured.
        folders.add(new AlbumFolder("Other", new ArrayList<>()));
        folders.add(new AlbumFolder("Camera", photos));
        mapp.setmAlbumFolders(folders);
    }

    private LocalAlbumDetailActivity start() {
        // setup() runs the activity through create, start, resume and visible, so the grid is laid
        // out and has child views to click.
        return Robolectric.buildActivity(LocalAlbumDetailActivity.class,
                new Intent(context, LocalAlbumDetailActivity.class).putExtra("local_folder_position", 1)).setup().get();
    }

    private void tap(LocalAlbumDetailActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        // Uses the child index as the photo index, which holds only while all three cells are on
        // screen with no scrolling (checked by the child count of 3).
        grid.getChildAt(position).findViewById(R.id.imageView).performClick();
    }

    private String started(LocalAlbumDetailActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheFolderAndCountsTheSelection() throws InterruptedException {
        LocalAlbumDetailActivity activity = start();
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.album_title)).getText().toString());
        assertEquals(3, grid.getChildCount());
        ImageView thumbnail = grid.getChildAt(2).findViewById(R.id.imageView);
        // Thumbnails arrive asynchronously, so this polls up to 500 times, idling the main looper
        // and sleeping 10 ms each time (about 5 s at most), and stops as soon as the last cell has
        // a drawable.
        for (int i = 0; i < 500 && thumbnail.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(thumbnail.getDrawable());

        RadioButton button = activity.findViewById(R.id.albumsave_button);
        // The label counts the checked photos as "Import(n)", and the button is disabled while n
        // is 0.
        assertEquals("Import(0)", button.getText().toString());
        assertFalse(button.isEnabled());
        tap(activity, 0);
        tap(activity, 2);
        assertEquals("Import(2)", button.getText().toString());
        assertTrue(button.isEnabled());
        // Tapping a checked photo unchecks it: after checking 0 and 2 and then tapping 0 again,
        // only photo 2 is left in the application's list.
        tap(activity, 0);
        assertEquals(List.of(photos.get(2)), mapp.getCheckditems());
        tap(activity, 2);
        assertEquals("Import(0)", button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void importsOnePhotoToDetectAndSeveralToBatchProcessing() {
        LocalAlbumDetailActivity activity = start();
        tap(activity, 1);
        activity.findViewById(R.id.albumsave_button).performClick();
        assertEquals(Activity_Detect.class.getName(), started(activity));
        // With exactly one photo checked, import opens Activity_Detect and stores that single path
        // in the application field "photopath", read here by reflection.
        assertEquals(photos.get(1).getPath(), ReflectionHelpers.getField(mapp, "photopath"));

        // The list is on the application, so without this the pick from above would carry over
        // into the next activity.
        mapp.getCheckditems().clear();
        activity = start();
        tap(activity, 0);
        tap(activity, 2);
        activity.findViewById(R.id.albumsave_button).performClick();
        assertEquals(Activity_MoreProcess.class.getName(), started(activity));
        // With two or more photos checked, import opens Activity_MoreProcess, and "picturepath"
        // holds their paths in the order they were tapped.
        assertEquals(List.of(photos.get(0).getPath(), photos.get(2).getPath()), ReflectionHelpers.getField(mapp, "picturepath"));

        context.getSharedPreferences("SimpleScannerPro", 0).edit().putBoolean("setting_bacth_borderdete", false).commit();
        // No taps follow: the two photos checked above were not cleared from the application's
        // list. With border detection for batches turned off, import opens ExcessiveActivity and
        // closes this screen.
        activity = start();
        activity.findViewById(R.id.albumsave_button).performClick();
        assertEquals(ExcessiveActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFreeVersionLimitOpensSupportUsInsteadOfSelecting() {
        // With "count_pdffile" at 2, the first pick is still accepted, but the second opens
        // SupportUs_Activity and leaves the list holding only photo 0.
        context.getSharedPreferences("SimpleScannerPro", 0).edit().putInt("count_pdffile", 2).commit();
        LocalAlbumDetailActivity activity = start();
        tap(activity, 0);
        tap(activity, 1);
        assertEquals(SupportUs_Activity.class.getName(), started(activity));
        assertEquals(List.of(photos.get(0)), mapp.getCheckditems());
    }
}
