/*
 * Runs the backup service under Robolectric against three small files in a document folder. It
 * checks where the zip goes: to a picked Uri, staying in Download when that fails, or to each
 * signed-in account. Each file's content is its own name, so zipEntries can check every entry's
 * bytes against its base name while collecting the names. Notifications are read through
 * UploadFileServiceTest.notificationTexts.
 */
package com.garleDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.garleDex.dropbox.DropboxClientFactory;
import com.renreria.db.MyDbHelper;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class BackUpZIPFileServiceTest {
    private Context context;
    private SharedPreferences preferences;
    private MyApplication mapp;
    private final File localZip = new File(Environment.getExternalStorageDirectory(), "Download/MiniScanner_backup.zip");

    @Before
    public void setUp() throws IOException {
        // Clears the static helper so one left by an earlier test is not reused.
        MyDbHelper.helper = null;
        context = RuntimeEnvironment.getApplication();
        mapp = MyApplication.getApplication(context);
        preferences = context.getSharedPreferences("SimpleScannerPro", 0);
        File folder = new File(Environment.getExternalStorageDirectory(), "MiniScanner/Receipt");
        folder.mkdirs();
        // original_0001.jpg stays out of the zip unless is_contains_original_image is set, as the
        // first test checks both ways.
        for (String name : new String[]{"Receipt.pdf", "page0001.jpg", "original_0001.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(name.getBytes());
            }
        }
    }

    private void runService() {
        mapp.setServiceActivity(Robolectric.buildActivity(Activity_Main.class).setup().get());
        // handleIntent runs the service's work on the test thread, so it has finished when
        // runService returns.
        Robolectric.buildIntentService(BackUpZIPFileService.class, new Intent(context, BackUpZIPFileService.class))
                .create().handleIntent();
    }

    private TreeSet<String> zipEntries(File zip) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                assertArrayEquals(new File(entry.getName()).getName().getBytes(), in.readAllBytes());
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    public void copiesTheZipToThePickedDestination() throws IOException {
        File picked = new File(context.getCacheDir(), "picked.zip");
        mapp.setFileUri(Uri.fromFile(picked));

        runService();
        // Runs what the service posted to the main thread, so its result notification exists
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new TreeSet<>(List.of("Receipt/Receipt.pdf", "Receipt/page0001.jpg")), zipEntries(picked));
        // A successful copy to the picked Uri removes the staged zip from Download.
        assertFalse(localZip.exists());
        assertTrue(UploadFileServiceTest.notificationTexts(context).contains("Backup: Backup successful..."));

        // commit writes synchronously, so the second run sees the flag.
        preferences.edit().putBoolean("is_contains_original_image", true).commit();
        runService();
        assertTrue(zipEntries(picked).contains("Receipt/original_0001.jpg"));
    }

    @Test
    public void aDestinationThatCannotBeOpenedIsReportedAndTheZipKept() {
        // The gone directory does not exist, so the destination file cannot be created.
        mapp.setFileUri(Uri.fromFile(new File(context.getCacheDir(), "gone/picked.zip")));

        runService();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UploadFileServiceTest.notificationTexts(context).contains("Backup: Backup failed"));
        assertTrue(localZip.exists());
    }

    @Test
    public void sendsTheZipToEachAccountAndDeletesItWhenAllHaveReported() throws Exception {
        preferences.edit().putBoolean("is_signin_box", true).putBoolean("is_signin_dropbox", true).commit();
        DropboxClientFactory.init("no-such-token");

        mapp.setServiceActivity(Robolectric.buildActivity(Activity_Main.class).setup().get());
        // started as Android starts it, the service works on its own thread; Dropbox's failure
        // reaches the main thread, which runs only when the test idles it
        Robolectric.buildService(BackUpZIPFileService.class, new Intent(context, BackUpZIPFileService.class))
                .create().startCommand(0, 1);
        // Polls for up to about 10 seconds, 1000 times 10 ms, until lastbackups_date is stored;
        // only then does the test read Box's copy.
        for (int i = 0; i < 1000 && preferences.getString("lastbackups_date", null) == null; i++) {
            Thread.sleep(10);
        }

        File[] boxed = new File(context.getFilesDir(), "box/MiniScanner").listFiles();
        assertEquals(1, boxed.length);
        // The Box copy's name ends in a stamp of two-digit, two-digit and four-digit groups, then
        // two two-digit groups.
        assertTrue(boxed[0].getName().matches("MiniScanner_backup \\d\\d-\\d\\d-\\d{4} \\d\\d-\\d\\d"));
        assertEquals(new TreeSet<>(List.of("Receipt/Receipt.pdf", "Receipt/page0001.jpg")), zipEntries(boxed[0]));
        // Box has reported, Dropbox not yet
        assertTrue(localZip.exists());
        // Idles the main looper repeatedly, again for up to about 10 seconds, until the staged zip
        // is deleted.
        for (int i = 0; i < 1000 && localZip.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(localZip.exists());
        assertTrue(UploadFileServiceTest.notificationTexts(context).contains("Backup failed: Dropbox Backup failed"));
    }
}
