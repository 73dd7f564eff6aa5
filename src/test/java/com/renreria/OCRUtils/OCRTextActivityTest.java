/*
 * Drives the OCR result screen over two scanned pages whose text files sit beside their images. On
 * start the screen builds a two-page PDF in the temporary documents folder and shows page one's
 * text. The tests then page through by swiping the PDF view and edit text with the window shrunk.
 * They check that edits reach the .txt files on page change or save, that back with an unsaved
 * edit asks first, that copying and sharing work, that the endpoint label follows the language,
 * and how consumed pages come off the free credits.
 */
package com.renreria.OCRUtils;

import static com.renreria.OCRUtils.SpaceOCRapiToolsTest.idleUntil;
import static com.renreria.OCRUtils.SpaceOCRapiToolsTest.read;
import static com.renreria.OCRUtils.SpaceOCRapiToolsTest.txt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.privoria.miniscanner.R;
import com.renreria.db.MyDbHelper;
import com.renreria.tinyscanfree.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OCRTextActivityTest {
    private Context context;
    private SharedPreferences preferences;
    /**
     * Image paths of the two pages in display order, so index 0 is page 1.
     */
    private final ArrayList<String> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MyDbHelper.helper = null;
        context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("SimpleScannerPro", 0);
        // the scanning screens of the larger program make the temporary folder
        new File(Environment.getExternalStorageDirectory(), "MiniScanner/temporary").mkdirs();
        // The test expects the built PDF to be named from this folder, Receipt, as
        // Receipt_ocr.pdf.
        preferences.edit().putString("folder_path", Environment.getExternalStorageDirectory() + "/MiniScanner/Receipt").commit();
        // index 14 of the names: 1 is A4, 3 is A3
        pages.add(SpaceOCRapiToolsTest.page("IMG_20261215_01", "FIRST"));
        pages.add(SpaceOCRapiToolsTest.page("IMG_20261215_03", "SECOND"));
        // The files hold no trailing newline, while the screen shows each page with one, as the
        // asserts below expect.
        Files.write(txt(pages.get(0)).toPath(), "first page text".getBytes(StandardCharsets.UTF_8));
        Files.write(txt(pages.get(1)).toPath(), "second page text".getBytes(StandardCharsets.UTF_8));
        // Handed to the screen through the application object before any activity is built.
        MyApplication.getApplication(context).setOcrjpg_pathlist(pages);
    }

    /**
     * Sets the activity up and waits for the page label to be filled, draining the main looper and
     * sleeping between checks so work on other threads can finish. idleUntil returns silently
     * after about a minute, which leaves any timeout for the asserts to catch.
     */
    private ActivityController<OCRTextActivity> start() throws InterruptedException {
        ActivityController<OCRTextActivity> controller = Robolectric.buildActivity(OCRTextActivity.class).setup();
        TextView pagesText = controller.get().findViewById(R.id.ocrtextactivity_pages_textview);
        idleUntil(() -> pagesText.getText().length() > 0);
        return controller;
    }

    private static String text(OCRTextActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible part of the window shrinks as when the soft keyboard opens, and the user edits. */
    private static void edit(OCRTextActivity activity, String text) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(270);
        // Layout listeners run only on dispatch, so this call is what lets the screen react to the
        // new height before the text is changed.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        ((EditText) activity.findViewById(R.id.ocrtextactivity_result_editview)).setText(text);
    }

    @Test
    public void buildsThePdfAndShowsTheFirstPage() throws Exception {
        OCRTextActivity activity = start().get();
        PdfReader pdf = new PdfReader(Environment.getExternalStorageDirectory() + "/MiniScanner/temporary/Documents/Receipt_ocr.pdf");
        assertEquals(2, pdf.getNumberOfPages());
        // PDF sizes are in points: page 1 is A4 (595 × 842) and page 2 is A3 (842 × 1191), each
        // allowed one point of rounding.
        assertEquals(595, pdf.getPageSize(1).getWidth(), 1);
        assertEquals(842, pdf.getPageSize(1).getHeight(), 1);
        assertEquals(842, pdf.getPageSize(2).getWidth(), 1);
        assertEquals(1191, pdf.getPageSize(2).getHeight(), 1);
        assertEquals("Page 1/2", text(activity, R.id.ocrtextactivity_pages_textview));
        assertEquals("first page text\n", text(activity, R.id.ocrtextactivity_result_editview));
    }

    @Test
    public void anEditIsSavedOnPageChangeAndOnSave() throws Exception {
        OCRTextActivity activity = start().get();
        // The click hides the text overlay above the PDF view, which the GONE check confirms
        // before any editing.
        activity.findViewById(R.id.ocrtext_iamge_xia).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ocrtext_pdfView_textview).getVisibility());
        edit(activity, "edited first page");
        View pdfView = activity.findViewById(R.id.ocrtext_pdfView);
        long time = SystemClock.uptimeMillis();
        // A leftward swipe from x 300 to x 20 on the PDF view turns to page 2. The edit on page 1
        // must be written to its .txt file before the page changes.
        pdfView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 50, 0));
        pdfView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 20, 50, 0));

        assertEquals("edited first page", read(txt(pages.get(0))));
        assertEquals("Page 2/2", text(activity, R.id.ocrtextactivity_pages_textview));
        assertEquals("second page text\n", text(activity, R.id.ocrtextactivity_result_editview));

        edit(activity, "edited second page");
        activity.findViewById(R.id.ocrtextactivity_save).performClick();
        assertEquals("edited second page", read(txt(pages.get(1))));
        // Save writes page 2's edit to its file and then finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithAnUnsavedEditAsksFirst() throws Exception {
        OCRTextActivity activity = start().get();
        edit(activity, "unsaved");
        activity.findViewById(R.id.ocrtextactivity_back).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The positive button leaves without saving: the activity finishes while page 1's file
        // keeps its original text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("first page text", read(txt(pages.get(0))));
    }

    @Test
    public void copiesAllPagesUnderTheirHeadingsAndSharesThePage() throws Exception {
        OCRTextActivity activity = start().get();
        activity.findViewById(R.id.ocrtext_activity_copylayout).performClick();
        // Copies every page, each under a "Page n" line and a fixed heading, with blank lines
        // between pages, as the expected string shows.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.ocrtextactiivty_copydialog_allpages_textview).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Page 1\nText recognition result\nfirst page text\n\n\nPage 2\nText recognition result\nsecond page text\n",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.ocrtextactivity_share).performClick();
        // The first share choice sends the shown page's text. The chooser wraps the real send
        // intent in EXTRA_INTENT, so the text is read from there.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("first page text\n", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theEndpointLabelFollowsTheLanguage() throws Exception {
        OCRTextActivity activity = start().get();
        // The label defaults to USA. Picking German switches it to Europe and shows the code
        // uppercased, and picking Hindi switches it to Global and stores the lowercase code in
        // preferences.
        assertEquals("USA", text(activity, R.id.ocrtext_cloudserviceendpoint_textview));
        List<String> languages = List.of(context.getResources().getStringArray(R.array.cloudocr_languages));

        activity.findViewById(R.id.ocrtext_language_select).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(languages.indexOf("German - ger"));
        // The label changes only after the pick is handled, so the test waits for it rather than
        // asserting at once.
        SpaceOCRapiToolsTest.idleUntil(() -> text(activity, R.id.ocrtext_cloudserviceendpoint_textview).equals("Europe"));
        assertEquals("Europe", text(activity, R.id.ocrtext_cloudserviceendpoint_textview));
        assertEquals("GER", text(activity, R.id.ocrtext_language_select));

        activity.findViewById(R.id.ocrtext_language_select).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(languages.indexOf("Hindi - hin"));
        SpaceOCRapiToolsTest.idleUntil(() -> text(activity, R.id.ocrtext_cloudserviceendpoint_textview).equals("Global"));
        assertEquals("Global", text(activity, R.id.ocrtext_cloudserviceendpoint_textview));
        assertEquals("hin", preferences.getString("cloudocrlanguag_code", ""));
    }

    @Test
    public void consumedPagesComeOffTheFreeCreditsButNeverBelowNothing() throws Exception {
        // Two pages were used against three free ones: 3 − 2 = 1 is left, and the used count is
        // reset to 0 once it is applied.
        preferences.edit().putInt("each_ocr_number_pages", 2).commit();
        ActivityController<OCRTextActivity> controller = start();
        assertEquals(1, preferences.getInt("currnetOCR_free_page", 3));
        assertEquals(0, preferences.getInt("each_ocr_number_pages", -1));

        preferences.edit().putInt("each_ocr_number_pages", 2).commit();
        // Pausing and resuming applies the count again. 1 − 2 would be −1, but the free count
        // stops at 0.
        controller.pause().resume();
        assertEquals(0, preferences.getInt("currnetOCR_free_page", 3));
        assertEquals(0, preferences.getInt("each_ocr_number_pages", -1));
    }
}
