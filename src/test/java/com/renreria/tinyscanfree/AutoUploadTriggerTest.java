/*
 * Checks when a "recent apps" system-dialog broadcast makes the app start its upload service. The
 * conditions are: auto-upload on, signed in, a pending row, a suitable network, and no start
 * within the last ten minutes. setUp meets every condition, then each test changes one preference
 * or the network and reads which service, if any, was started.
 */
package com.renreria.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garleDex.UploadFileService;
import com.garleDex.UploadFileServiceTest;
import com.renreria.db.MyDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadTriggerTest {
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        MyDbHelper.helper = null;
        context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("SimpleScannerPro", 0);
        // Value 1 lets uploads start; the test below shows that 2 stops them.
        preferences.edit().putInt("autoupload_onoff", 1).putBoolean("is_signin_box", true).commit();
        UploadFileServiceTest.pendingRow(context, "Receipt.pdf", "Receipt", new byte[]{1});
        wifi(true);
        Robolectric.buildActivity(Activity_Main.class).setup();
    }

    /**
     * Wifi is reported connected or disconnected. The active network is wifi when connected and a
     * connected mobile network otherwise, so the app always sees some connection.
     */
    private void wifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(connected ? wifi : mobile);
    }

    private Intent startedAfterRecentApps() {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing new was started by that broadcast.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void startsTheUploadServiceOnceInTenMinutes() {
        assertEquals(UploadFileService.class.getName(), startedAfterRecentApps().getComponent().getClassName());
        // A second broadcast right after the first starts nothing, because the start time was just
        // recorded.
        assertNull(startedAfterRecentApps());
        // 600001 ms puts the last start ten minutes and one millisecond back, just past the
        // window, so the service starts again.
        preferences.edit().putLong("is_startservice_time_or_end", System.currentTimeMillis() - 600001).commit();
        assertEquals(UploadFileService.class.getName(), startedAfterRecentApps().getComponent().getClassName());
    }

    @Test
    public void startsNothingWhenAConditionFails() {
        preferences.edit().putInt("autoupload_onoff", 2).commit();
        assertNull(startedAfterRecentApps());

        // File type 1, with only a PDF row pending, starts nothing.
        preferences.edit().putInt("autoupload_onoff", 1).putInt("autoupload_filetype", 1).commit();
        assertNull(startedAfterRecentApps());

        // each try that got past the pending rows starts the ten minutes again
        preferences.edit().putInt("autoupload_filetype", 3).putBoolean("is_signin_box", false).commit();
        assertNull(startedAfterRecentApps());

        preferences.edit().putBoolean("is_signin_box", true).remove("is_startservice_time_or_end").commit();
        // Clearing the stored time isolates the network check. Without wifi and with the default
        // network setting nothing starts, while uploadover_netwoke 2 lets the mobile connection be
        // used.
        wifi(false);
        assertNull(startedAfterRecentApps());

        preferences.edit().putInt("uploadover_netwoke", 2).remove("is_startservice_time_or_end").commit();
        assertEquals(UploadFileService.class.getName(), startedAfterRecentApps().getComponent().getClassName());
    }
}
