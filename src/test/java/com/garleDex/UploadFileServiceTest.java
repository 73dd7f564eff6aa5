/*
 * Exercises the upload service against Synchronize_table rows marked pending, one cloud account at
 * a time, chosen by that account's sign-in preference. pendingRow writes a document file under
 * external storage and inserts its row. runService attaches a set-up activity through
 * MyApplication and runs the service synchronously, and notificationTexts then shows what the user
 * was told. The tests check the uploaded copies under the app's files directory, how each row is
 * updated or left pending, and the exact notifications.
 */
package com.garleDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.garleDex.dropbox.DropboxClientFactory;
import com.onedrive.sdk.extensions.OneDriveClient;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadFileServiceTest {
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Clears the static helper so one left by an earlier test is not reused.
        MyDbHelper.helper = null;
        context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("SimpleScannerPro", 0);
    }

    /** Writes a file of the given bytes (none: no file) and its pending row; returns the path. */
    public static String pendingRow(Context context, String name, String documentName, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "MiniScanner/" + documentName + "/" + name);
        // With null content only the row is written, giving a pending entry whose file does not
        // exist.
        if (content != null) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
        }
        ContentValues values = new ContentValues();
        values.put("documentName", documentName);
        values.put("filepath", file.getPath());
        // 1 marks the row pending: getAll_Synchronize_table_isUpload lists it until an upload
        // succeeds, as the tests below show.
        values.put("isUpload", 1);
        MyDbHelper.getHelper(context).getWritableDatabase().insert("Synchronize_table", null, values);
        return file.getPath();
    }

    /** Each notification posted, as "title: text". */
    public static List<String> notificationTexts(Context context) {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow lists the notifications posted through this manager, read here as
        // title and text extras.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    private void runService() {
        MyApplication.getApplication(context).setServiceActivity(Robolectric.buildActivity(Activity_Main.class).setup().get());
        Robolectric.buildIntentService(UploadFileService.class, new Intent(context, UploadFileService.class))
                .create().handleIntent();
    }

    @Test
    public void uploadsPendingFilesToBoxAndMarksTheRows() throws IOException {
        preferences.edit().putBoolean("is_signin_box", true).commit();
        // This row has no file; after the run only the two Receipt rows remain, so it is dropped
        // rather than uploaded.
        pendingRow(context, "page0002.jpg", "Gone", null);
        pendingRow(context, "Receipt.pdf", "Receipt", new byte[]{1, 2, 3});
        pendingRow(context, "page0001.jpg", "Receipt", new byte[]{4, 5});

        runService();

        File box = new File(context.getFilesDir(), "box/MiniScanner");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(box, "PDFs/Receipt.pdf").toPath()));
        // A page image is renamed from its document name and page number: page0001.jpg in Receipt
        // becomes Receipt_0001.jpg under JPEGs, while the PDF keeps its own name under PDFs.
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(box, "JPEGs/Receipt_0001.jpg").toPath()));
        ArrayList<DataBaseDao> rows = MyApplication.getApplication(context).getDateBaseUtil().getAll_Synchronize_table();
        assertEquals(2, rows.size());
        for (DataBaseDao row : rows) {
            assertTrue(new File(row.getFilepath()).exists());
            // A finished row is no longer pending (isUpload 0), is marked successful with 1 and
            // carries its success date.
            assertEquals(0, row.isUpload);
            assertEquals(1, row.isUpload_success);
            assertNotNull(row.upload_success_date);
        }
        assertTrue(notificationTexts(context).contains("Box: File upload completed"));
    }

    @Test
    public void googleDriveWithoutAccountReportsExpiredSignIn() throws IOException {
        preferences.edit().putBoolean("is_signin_googledriver", true).commit();
        pendingRow(context, "Receipt.pdf", "Receipt", new byte[]{1});

        runService();

        // Without a Google account, the expired sign-in message is the only notification, and the
        // row stays pending.
        assertEquals(List.of("Google Drive: Account verification expired, please sign in again"), notificationTexts(context));
        assertFalse(MyApplication.getApplication(context).getDateBaseUtil().getAll_Synchronize_table_isUpload().isEmpty());
    }

    @Test
    public void uploadsToOneDriveWhenItsClientIsSignedIn() throws IOException {
        preferences.edit().putBoolean("is_signin_onedrive", true).commit();
        pendingRow(context, "Receipt.pdf", "Receipt", new byte[]{7, 8});
        // Setting a client makes getOnedrive_islogin_init true; without one, getOneDriveClient
        // throws.
        MyApplication.getApplication(context).setOneDriveClient(new OneDriveClient(context));

        runService();

        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(context.getFilesDir(), "onedrive/MiniScanner/PDFs/Receipt.pdf").toPath()));
        assertTrue(MyApplication.getApplication(context).getDateBaseUtil().getAll_Synchronize_table_isUpload().isEmpty());
        assertEquals(List.of("OneDrive: File upload completed"), notificationTexts(context));
    }

    @Test
    public void aFailedDropboxUploadLeavesTheRowPendingAndSaysSo() throws Exception {
        preferences.edit().putBoolean("is_signin_dropbox", true).commit();
        pendingRow(context, "Receipt.pdf", "Receipt", new byte[]{1});
        // A token that cannot authorise anything makes the Dropbox upload fail.
        DropboxClientFactory.init("no-such-token");

        runService();
        // the upload fails on its own thread, then reports on the main thread
        for (int i = 0; i < 1000 && !notificationTexts(context).contains("Dropbox: 1 file(s) failed to upload"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(List.of("Dropbox: 1 file(s) failed to upload"), notificationTexts(context));
        DataBaseDao row = MyApplication.getApplication(context).getDateBaseUtil().getAll_Synchronize_table_isUpload().get(0);
        // The failed row stays pending, with isUpload_success 2 recording the failure.
        assertEquals(2, row.isUpload_success);
    }
}
