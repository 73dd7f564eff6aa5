/*
 * Runs batch recognition of scanned pages against a local OCR server, whose address is put in
 * preferences, and checks what lands in each page's .txt file. page() makes a test image with
 * drawn words and a stale "old text" file, txt() maps an image to its text file, and idleUntil()
 * pumps the main looper until a condition holds; the other test classes reuse all three.
 * runBatch() hands the pages to the batch routine and collects the what codes of the messages it
 * posts back.
 */
package com.renreria.OCRUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renreria.db.MyDbHelper;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import space.ocr.LocalOcrServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceOCRapiToolsTest {
    private Context context;
    private SharedPreferences preferences;
    /**
     * Started fresh for each test and stopped in tearDown; one test stops it early so the service
     * cannot be reached.
     */
    private LocalOcrServer server;
    private final ArrayList<String> pages = new ArrayList<>();

    /** A page image that shows the words, with "old text" in the .txt beside it; returns its path. */
    public static String page(String name, String words) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Large black text on a white ground, so the recognizer can read the words back.
        paint.setTextSize(64);
        new Canvas(bitmap).drawText(words, 40, 170, paint);
        File image = new File(Environment.getExternalStorageDirectory(), "MiniScanner/Receipt/" + name + ".jpg");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Files.write(txt(image.getPath()).toPath(), "old text".getBytes(StandardCharsets.UTF_8));
        return image.getPath();
    }

    public static File txt(String image) {
        // Replaces everything after the last dot with txt, so a.b/page.jpg becomes a.b/page.txt. A
        // path with no dot makes lastIndexOf return -1, and then substring throws.
        return new File(image.substring(0, image.lastIndexOf(".")) + ".txt");
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 6000 rounds of about 10 ms each, roughly a minute. It returns without failing
        // when the time runs out, so callers must assert afterwards.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws IOException {
        MyDbHelper.helper = null;
        context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("SimpleScannerPro", 0);
        server = new LocalOcrServer();
        // is_OCRTEXT_allpages starts true, and a successful batch sets it back to false.
        preferences.edit().putString("cloudocr_service_address", server.getAddress()).putBoolean("is_OCRTEXT_allpages", true).commit();
        pages.add(page("page0001", "INVOICE NUMBER SEVEN"));
        pages.add(page("page0002", "THANK YOU SCANNER"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Integer> runBatch() throws InterruptedException {
        List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        // The batch needs a live activity, here the main screen, and takes a Jpeg folder under the
        // cache directory as its working path.
        SpaceOCRapiTools.process_Batchpages(Robolectric.buildActivity(Activity_Main.class).setup().get(), preferences, pages,
                MyApplication.getApplication(context), context.getCacheDir() + "/Jpeg/", handler);
        // Returns once any message arrives; later messages are not waited for.
        idleUntil(() -> !messages.isEmpty());
        return messages;
    }

    @Test
    public void everyPageIsReadAgainIntoItsTextFile() throws Exception {
        assertEquals(List.of(3), runBatch());
        assertTrue(read(txt(pages.get(0))).toUpperCase().contains("INVOICE"));
        assertTrue(read(txt(pages.get(1))).toUpperCase().contains("SCANNER"));
        // Both pages were recognized, so the consumed-page count is 2.
        assertEquals(2, preferences.getInt("each_ocr_number_pages", 0));
        assertFalse(preferences.getBoolean("is_OCRTEXT_allpages", true));

        // A second run replaces page 1 with German words and sets the language code. It checks
        // that umlauts and ß come back intact in the UTF-8 text file.
        pages.set(0, page("seite0001", "Grüße aus der Straße"));
        preferences.edit().putString("cloudocrlanguag_code", "ger").commit();
        assertEquals(List.of(3), runBatch());
        assertTrue(read(txt(pages.get(0))), read(txt(pages.get(0))).contains("Grüße aus der Straße"));
    }

    @Test
    public void withoutTheServiceThePagesKeepTheirText() throws Exception {
        server.stop();
        assertEquals(List.of(3), runBatch());
        assertEquals("old text", read(txt(pages.get(0))));
        assertEquals("old text", read(txt(pages.get(1))));
        // With the server gone, no text is replaced and no page is counted, and the latest toast
        // names page 2.
        assertEquals(0, preferences.getInt("each_ocr_number_pages", 0));
        assertEquals("Text recognition failed on page 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recognizeCropImageReadsItsPageAndCloses() throws Exception {
        Recognize_crop_image_Activity activity = Robolectric.buildActivity(Recognize_crop_image_Activity.class,
                new Intent(context, Recognize_crop_image_Activity.class).putStringArrayListExtra("IMAGEPATH_list",
                        new ArrayList<>(List.of(pages.get(1))))).setup().get();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // Only the page passed in the intent is read again, and page 1 keeps its old text.
        assertTrue(read(txt(pages.get(1))).toUpperCase().contains("THANK YOU"));
        assertEquals("old text", read(txt(pages.get(0))));
    }
}
