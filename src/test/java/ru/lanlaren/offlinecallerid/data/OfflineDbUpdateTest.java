package ru.lanlaren.offlinecallerid.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import androidx.work.WorkManager;

import app.offlinedb.DatabaseRegistry;
import app.offlinedb.OfflineDbManager;
import app.util.AppUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import ru.lanlaren.whosenumber.MainActivity;
import stubs.OfflineDbServer;

/** J15: the periodic update asks before a full download; the notification's answers act on it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDbUpdateTest {
    OfflineDbServer server;

    @Before
    public void startServer() throws Exception {
        server = new OfflineDbServer(0);
        System.setProperty("whosenumber.offlinedb_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("whosenumber.offlinedb_url");
    }

    public static void await(String what, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The network comes up validated (WorkManager's "connected" needs that): the periodic work
     * myApplication enqueued runs now.
     */
    public static void networkUp(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps);
    }

    static boolean broadcast(Application app, String action, String command) {
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0]))
            if (action.equals(i.getAction()) && command.equals(i.getStringExtra("command"))) return true;
        return false;
    }

    @Test
    public void periodicRunAsksForFullDownloadLaterKeepsItStartRunsIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppUtils.setBooleanPref(app, "accepted_agreements", true);
        // the user allows the caller-ID service; before the periodic check
        app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putBoolean("service_allowed", true).commit();
        networkUp(app);
        await("the full-update request notification", () -> shadowOf(nm).getNotification(10102) != null);
        await("the request broadcast", () -> broadcast(app, "ru.lanlaren.oci_number_info_db_notification", "request"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("oci_full_update_db_request", false));
        assertFalse(server.requests.contains("/reviews/getstableversion"));
        assertFalse(DatabaseRegistry.isAvailable());

        Robolectric.buildActivity(MainActivity.class, new Intent("oci_update_db_later")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("oci_full_update_db_request", false));
        assertFalse(DatabaseRegistry.isAvailable());

        Robolectric.buildActivity(MainActivity.class, new Intent("oci_update_db_start")).setup();
        await("the downloaded database", DatabaseRegistry::isAvailable);
        await("the reset broadcast", () -> broadcast(app, "ru.lanlaren.ocireset", "reset"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("oci_full_update_db_request", true));
        assertNotNull(DatabaseRegistry.getInstance(app).lookup("+74951234567"));
    }

    @Test
    public void runsLeaveLiveDataAndOtherRunsAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putBoolean("service_allowed", true).commit();
        OfflineDbManager.getInstance(app);
        assertEquals(1, OfflineDbManager.runUpdate(DatabaseRegistry.getInstance(app), null, false));
        String live = DatabaseRegistry.stableVersion.label;

        // a later full update whose files fail to download keeps the live stable set
        server.stableVersion = "2099-01-01";
        server.failFiles = true;
        assertEquals(0, OfflineDbManager.runUpdate(DatabaseRegistry.getInstance(app), null, false));
        assertEquals(live, DatabaseRegistry.stableVersion.label);
        assertNotNull(DatabaseRegistry.getInstance(app).lookup("+74951234567"));

        // a worker started while another update runs leaves that run's flag set
        OfflineDbManager.updateRunning = true;
        DatabaseRegistry.startUpdate(app, true);
        WorkManager wm = WorkManager.getInstance(app);
        await("the second worker", () -> {
            try {
                return wm.getWorkInfosForUniqueWork("ociUpdateWorkerNow").get().get(0).getState().isFinished();
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(OfflineDbManager.updateRunning);
    }
}
