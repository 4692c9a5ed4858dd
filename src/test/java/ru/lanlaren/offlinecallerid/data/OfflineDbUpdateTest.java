/*
 * Runs the offline-database update against a stub server started fresh for each test, with its URL
 * published through a system property. await pumps the main looper until a condition holds, or
 * fails after 30 s. networkUp satisfies the network constraint so the enqueued periodic work runs,
 * and broadcast searches the sent broadcasts. The tests cover the request to allow a full download
 * and the later and start answers, and a failed download that keeps the live set. They also cover
 * a worker that leaves a concurrent run's flag set, the dialog asking again at the next start, and
 * add, change and delete lines laid over the stable set.
 */
package ru.lanlaren.offlinecallerid.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkManager;

import app.offlinedb.DatabaseRegistry;
import app.offlinedb.OfflineDbManager;
import app.util.AppUtils;
import callinfo.CallInfo;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import ru.lanlaren.acontactnext.oci.OCIServiceTest;
import ru.lanlaren.whosenumber.MainActivity;
import stubs.OfflineDbServer;

/**
 * J15: the periodic update asks before a full download; the notification's answers act on it.
 * J14: an accumulative update lays its changes over the stable set.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDbUpdateTest {
    OfflineDbServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, and baseUrl reports the port it chose.
        server = new OfflineDbServer(0);
        System.setProperty("whosenumber.offlinedb_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // The property is cleared so that no later test in the same JVM reaches a stopped server.
        System.clearProperty("whosenumber.offlinedb_url");
    }

    /**
     * Each pass idles the main looper so main-thread callbacks run, then checks the condition,
     * then sleeps 50 ms so background threads make progress. An interrupt ends the loop early and
     * leads to fail.
     */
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
        // The capabilities are set on the active network, and each registered callback is then
        // called directly so current listeners see the change.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps);
    }

    static boolean broadcast(Application app, String action, String command) {
        // The list is first copied into an array, and a match needs both the action and the
        // command extra. A broadcast that has no command extra gives null, so equals returns
        // false.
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
        // The run is seen to stop and ask by the notification with id 10102 being posted.
        await("the full-update request notification", () -> shadowOf(nm).getNotification(10102) != null);
        await("the request broadcast", () -> broadcast(app, "ru.lanlaren.oci_number_info_db_notification", "request"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("oci_full_update_db_request", false));
        // The stable-version endpoint is never requested, which shows that nothing was downloaded
        // before the user answered.
        assertFalse(server.requests.contains("/reviews/getstableversion"));
        assertFalse(DatabaseRegistry.isAvailable());

        // Starting MainActivity with the "later" action plays the user's answer to the
        // notification. The request flag stays set and no database appears.
        Robolectric.buildActivity(MainActivity.class, new Intent("oci_update_db_later")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("oci_full_update_db_request", false));
        assertFalse(DatabaseRegistry.isAvailable());

        // The "start" action runs the download, and the flag is cleared afterwards. Its default
        // here is true, so reading false proves a value was written.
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
        // runUpdate returns 1 for a completed update; the next call returns 0 when the file
        // downloads fail.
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
        // Until the work is enqueued, the list can be empty or the future can throw, and both
        // count as not yet done so polling goes on.
        await("the second worker", () -> {
            try {
                return wm.getWorkInfosForUniqueWork("ociUpdateWorkerNow").get().get(0).getState().isFinished();
            } catch (Exception e) {
                return false;
            }
        });
        // The flag is still true, so the second worker did not clear the flag of the run it found
        // in progress.
        assertTrue(OfflineDbManager.updateRunning);
    }

    @Test
    public void laterOnTheDialogAsksAgainAtTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppUtils.setBooleanPref(app, "accepted_agreements", true);
        app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putBoolean("service_allowed", true).commit();
        networkUp(app);
        await("the request broadcast", () -> broadcast(app, "ru.lanlaren.oci_number_info_db_notification", "request"));
        // the user opens the app: it asks in a dialog
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // The negative button is the "later" answer. It removes notification 10102 but keeps the
        // request flag, so the question is not dropped.
        await("the full-update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(10102));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("oci_full_update_db_request", false));
        // Destroying the activity makes the next launch build a new instance, as a fresh start
        // would.
        main.pause().stop().destroy();

        // the next start of the app asks again
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // The first dialog is kept so that a newly shown dialog can be told apart from the old
        // one.
        await("the dialog at the next start", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accumulativeDeleteOfAStableNumberMakesItUnknown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The default server is replaced by one serving the given data, and the property is set
        // again to the new port.
        server.stop();
        // Plain lines form the stable set, and lines prefixed A, U and D bring the changes. The
        // asserted results show a new number, a changed title and a removed number.
        server = new OfflineDbServer(0, "+74951234567;1;0;7;3;Debt collector;Calls about loans\n"
                + "+74957654321;9;1;0;1;Pizza delivery;\n+78121112233;0;4;0;2;Survey;\n+78124445566;2;0;0;1;Taxi;\n"
                + "A +78125556677;0;0;3;3;Spam;\nU +74957654321;9;1;0;1;Pizza and sushi;\nD +78121112233;0;0;0;0;;\n");
        System.setProperty("whosenumber.offlinedb_url", server.baseUrl());
        app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putBoolean("service_allowed", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("oci_full_update_db_enabled", true).commit();
        networkUp(app);
        // The update has been applied once accumulativeVersion is non-null.
        await("the accumulative update", () -> DatabaseRegistry.accumulativeVersion != null);

        CallInfo deleted = OCIServiceTest.ask("+78121112233");
        // The deleted number gets a valid answer with no data, rather than its stable entry
        // "Survey".
        assertTrue(deleted.dataValid && deleted.noData);
        assertEquals("Taxi", OCIServiceTest.ask("+78124445566").title);
        assertEquals("Spam", OCIServiceTest.ask("+78125556677").title);
        assertEquals("Pizza and sushi", OCIServiceTest.ask("+74957654321").title);
        // A stable entry with no change line keeps its stable title.
        assertEquals("Debt collector", OCIServiceTest.ask("+74951234567").title);
    }
}
