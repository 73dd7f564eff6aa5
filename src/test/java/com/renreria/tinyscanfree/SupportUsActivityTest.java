/*
 * Robolectric test of the upgrade screen while the billing client reports the service unavailable
 * and gives no prices. The buy button still shows "Upgrade to Pro", pressing it shows the
 * price-failure toast, and the back key finishes the activity.
 */
package com.renreria.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.privoria.miniscanner.R;
import com.renreria.db.MyDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportUsActivityTest {

    @Test
    public void buyingWithoutAStoreSaysThePriceFailedAndBackCloses() {
        // Clears the static database helper so an earlier test's instance is not reused.
        MyDbHelper.helper = null;
        SupportUs_Activity activity = Robolectric.buildActivity(SupportUs_Activity.class).setup().get();
        TextView buy = activity.findViewById(R.id.supportus_iap_buy_textview);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("Upgrade to Pro", buy.getText().toString());

        buy.performClick();
        assertEquals("price for failure", ShadowToast.getTextOfLatestToast());

        // Calls onKeyDown directly with a back-key down event instead of dispatching it through
        // the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
