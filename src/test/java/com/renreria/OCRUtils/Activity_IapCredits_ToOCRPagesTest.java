/*
 * Checks the screen that shows remaining OCR page credits. It starts from the paid count in
 * preferences plus the free pages, then follows a Firebase database value kept under the user's
 * id. Its buy button fails when there is no store. Each test resets the cached database helper and
 * gets a fresh random uid, so values from other tests do not leak in.
 */
package com.renreria.OCRUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.privoria.miniscanner.R;
import com.renreria.db.MyDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class Activity_IapCredits_ToOCRPagesTest {
    private SharedPreferences preferences;
    /**
     * Random per instance, and JUnit builds a new instance for each test, so each test reads its
     * own database child.
     */
    private final String uid = UUID.randomUUID().toString();

    @Before
    public void setUp() {
        MyDbHelper.helper = null;
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("SimpleScannerPro", 0);
        // Five paid pages are stored and the free count is left unset, which the screen reads as
        // three, so the start shows 5 + 3 = 8.
        preferences.edit().putString("currentuseruid", uid).putInt("currnetOCR_page", 5).commit();
    }

    private static String credits(Activity_IapCredits_ToOCRPages activity) {
        return ((TextView) activity.findViewById(R.id.ocrpagesiap_activity_iapcredit)).getText().toString();
    }

    @Test
    public void showsPaidAndFreePagesAtStart() {
        assertEquals("8 pages", credits(Robolectric.buildActivity(Activity_IapCredits_ToOCRPages.class).create().get()));
    }

    @Test
    public void showsTheDatabaseCreditsWithTheFreePagesFoldedInOnce() {
        DatabaseReference pages = FirebaseDatabase.getInstance().getReference("ocr_recognize_pages").child(uid);
        pages.setValue(200);
        Activity_IapCredits_ToOCRPages activity = Robolectric.buildActivity(Activity_IapCredits_ToOCRPages.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("203 pages", credits(activity));
        // The first database value absorbs the three free pages (200 + 3 = 203) and sets the free
        // count to zero. A later value of 150 therefore shows as 150 with nothing added again, and
        // it is stored as the paid count.
        assertEquals(0, preferences.getInt("currnetOCR_free_page", 3));

        pages.setValue(150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("150 pages", credits(activity));
        assertEquals(150, preferences.getInt("currnetOCR_page", 0));
    }

    @Test
    public void buyingWithoutAStoreSaysThePriceFailedAndBackCloses() {
        Activity_IapCredits_ToOCRPages activity = Robolectric.buildActivity(Activity_IapCredits_ToOCRPages.class).setup().get();
        activity.findViewById(R.id.ocrpagesiap_activity_twopricese).performClick();
        assertEquals("price for failure", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ocrpagesiap_activity_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
