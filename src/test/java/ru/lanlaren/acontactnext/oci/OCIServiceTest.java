/*
 * Checks OCIService answers from the offline database that the app's periodic updater downloads
 * from a local OfflineDbServer. The test lets the updater fetch the stable set and apply the
 * accumulative one. ask() then runs one lookup: it drops pending service starts, queues the
 * request, skips any updater starts until the OCIService intent, and runs that. It then waits for
 * the broadcast whose tag equals the number. Numbers in the stable set, in the accumulative update
 * and in neither are each checked.
 */
package ru.lanlaren.acontactnext.oci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import app.offlinedb.DatabaseRegistry;
import app.support.CategoryLabels;
import callinfo.CallInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import ru.lanlaren.offlinecallerid.data.OfflineDbUpdateTest;

import stubs.OfflineDbServer;

/** J14: the offline caller-ID lookup answers from the database the updater downloaded. */
@RunWith(RobolectricTestRunner.class)
public class OCIServiceTest {
    static OfflineDbServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Its base URL goes into whosenumber.offlinedb_url, which the updater downloads from for
        // every test in this class.
        server = new OfflineDbServer(0);
        System.setProperty("whosenumber.offlinedb_url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("whosenumber.offlinedb_url");
    }

    /** Sends the number the way CallInfo.startRequest does and returns the reply. */
    public static CallInfo ask(String number) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ; // the updater's foreground starts
        assertTrue(CallInfo.startRequest(app, app.getPackageName(), number, number));
        Intent request; // the updater's foreground starts can come between
        // Starts can still come in between, so intents are taken until one is aimed at OCIService.
        do request = shadowOf(app).getNextStartedService();
        while (!OCIService.class.getName().equals(request.getComponent().getClassName()));
        Robolectric.buildService(OCIService.class, request).create().startCommand(0, 1);
        ShadowApplication sa = shadowOf(app);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i : sa.getBroadcastIntents().toArray(new Intent[0]))
                if ("ru.lanlaren.ociservice".equals(i.getAction()) && number.equals(i.getStringExtra("tag"))) {
                    assertEquals(app.getPackageName(), i.getPackage());
                    return new CallInfo(i.getExtras());
                }
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        fail("no ru.lanlaren.ociservice reply for " + number);
        return null;
    }

    @Test
    public void answersNumbersInTheDatabaseAndNotInIt() {
        Application app = RuntimeEnvironment.getApplication();
        // with the service allowed and full downloads agreed to, the periodic work myApplication
        // enqueued downloads the stable set and applies the accumulative one
        app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putBoolean("service_allowed", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("oci_full_update_db_enabled", true).commit();
        OfflineDbUpdateTest.networkUp(app);
        // The lookups below wait for both steps; asking earlier would find no database to answer
        // from.
        OfflineDbUpdateTest.await("the downloaded database", DatabaseRegistry::isAvailable);
        OfflineDbUpdateTest.await("the accumulative update", () -> DatabaseRegistry.accumulativeVersion != null);

        CallInfo known = ask("+74951234567");
        assertTrue(known.dataValid && !known.noData);
        // The counts, rating, title and description are the stored values for this number in the
        // downloaded set.
        assertEquals(1, known.positiveCount);
        assertEquals(0, known.neutralCount);
        assertEquals(7, known.negativeCount);
        assertEquals(2, known.rating);
        assertEquals("Debt collector", known.title);
        assertEquals("Calls about loans", known.description);
        // The subtitle is the label for category 3, resolved with the same helper the service
        // uses.
        assertEquals(CategoryLabels.getCategoryLabel(app, 3), known.subtitle);

        // added by the accumulative update, laid over the stable set
        CallInfo added = ask("+78125556677");
        assertEquals(3, added.negativeCount);
        assertEquals("Spam", added.title);

        CallInfo unknown = ask("+74990001122");
        assertTrue(unknown.dataValid && unknown.noData);
        // A number found in neither set gives a valid reply with noData, and -1 in the rating and
        // counts.
        assertEquals(-1, unknown.rating);
        assertEquals(-1, unknown.positiveCount);
    }
}
