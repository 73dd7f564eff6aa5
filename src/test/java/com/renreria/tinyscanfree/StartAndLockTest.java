/*
 * Robolectric tests of where the launch screen routes and of the passcode lock shown when the app
 * comes back after the home key. Both paths depend on the "SimpleScannerPro" preferences: "login"
 * counts starts and "isSetPass" marks that a passcode is set. Each controller is driven by hand so
 * the lifecycle order matches a real return to the foreground.
 */
package com.renreria.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renreria.db.MyDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartAndLockTest {
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        MyDbHelper.helper = null;
        context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("SimpleScannerPro", 0);
    }

    private String startedBy(Activity_Start activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void startOpensMainOrLoginAndCountsLogins() {
        // Seeded at 4 so the single start below must raise it to 5 while opening Activity_Main and
        // finishing itself.
        preferences.edit().putInt("login", 4).commit();
        Activity_Start activity = Robolectric.buildActivity(Activity_Start.class).setup().get();
        assertEquals(Activity_Main.class.getName(), startedBy(activity));
        assertTrue(activity.isFinishing());
        assertEquals(5, preferences.getInt("login", 0));

        // Once a passcode is set, the start screen opens Activity_Login instead.
        preferences.edit().putBoolean("isSetPass", true).commit();
        activity = Robolectric.buildActivity(Activity_Start.class).setup().get();
        assertEquals(Activity_Login.class.getName(), startedBy(activity));
    }

    private Intent homeBackAfterHomeKey(boolean passcode) {
        preferences.edit().putBoolean("isSetPass", passcode).commit();
        ActivityController<Activity_Main> controller = Robolectric.buildActivity(Activity_Main.class).setup();
        // Mimics the system broadcast sent for the home key; idling the main looper delivers it to
        // whatever receiver Activity_Main registered.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        // A full trip to the background and back, since the lock check runs on the way back to the
        // foreground.
        controller.pause().stop().restart().start().resume();
        // Null when nothing was started, which the no-passcode assertion relies on.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void homeKeyThenResumeLocksOnlyWithPasscode() {
        Intent locked = homeBackAfterHomeKey(true);
        assertEquals(Activity_HomeBack.class.getName(), locked.getComponent().getClassName());
        assertNull(homeBackAfterHomeKey(false));
    }
}
