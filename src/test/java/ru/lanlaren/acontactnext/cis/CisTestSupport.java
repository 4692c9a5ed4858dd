/*
 * Gives the CIS tests one loopback caller-ID server and one reviews server, both addressed through
 * system properties, plus a per-test reset of preferences, network state and record store.
 * runService starts CIService as Robolectric would, then polls the main looper until the service
 * has stopped itself and its reply broadcast can be found. startServers must run before setUp or
 * runService, and stopServers after them, because the properties carry the servers' addresses.
 */
package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.calldb.CisRecordStore;

import java.util.Collections;

import stubs.CallerIdServer;
import stubs.ReviewsServer;

/** Shared steps of the CIS tests: the shipped service set, a validated network, one service run. */
final class CisTestSupport {
    static final String NUMBER = "+79161234567";
    /**
     * Fields 1, 2, 3, 6 and 7 come back as display name, company, positive count, notes and
     * nickname; field 8 holds reviews separated by ';'.
     */
    static final String DATA = NUMBER + "|Test Caller|ACME Ltd|5|1|2|Calls about deliveries;Polite|Delivery|"
            + "Courier service, polite. Called about a parcel.;Delivery of a parcel from the shop.";
    static CallerIdServer server;
    static ReviewsServer reviews;

    /** The caller-ID and reviews stand-ins on loopback, with the settings that point the app at them. */
    static void startServers() throws Exception {
        // Port 0 picks a free port; the chosen address is published through the property below.
        server = new CallerIdServer(0, Collections.singletonList(DATA));
        reviews = new ReviewsServer(0);
        System.setProperty("whosenumber.services_base_url", server.baseUrl());
        System.setProperty("whosenumber.reviews_url", reviews.baseUrl());
    }

    static void stopServers() {
        server.stop();
        reviews.stop();
        System.clearProperty("whosenumber.services_base_url");
        System.clearProperty("whosenumber.reviews_url");
    }

    /** The service on, with the default set the app installed at its start; an online network; a fresh store. */
    static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the flag is written before the service reads it.
        app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putBoolean("service_allowed", true).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Giving the active network the INTERNET and VALIDATED capabilities makes the connectivity
        // checks report it as online.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Drops the store instance so that it is built again for this test.
        CisRecordStore.instance = null;
        return app;
    }

    /** Runs CIService on a request as Android does and returns its ru.lanlaren.cisservice reply. */
    static Intent runService(Intent request) {
        Application app = RuntimeEnvironment.getApplication();
        // Flags 0 and start id 1 correspond to a first start of the service.
        CIService service = Robolectric.buildService(CIService.class, request).create().startCommand(0, 1).get();
        ShadowApplication sa = shadowOf(app);
        // The reply is sent before the answer is stored; the service stops itself when done.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // A reply is taken only once the service has stopped itself, so its answer has also
            // been stored before the next run.
            if (shadowOf(service).isStoppedBySelf())
                for (Intent i : sa.getBroadcastIntents().toArray(new Intent[0]))
                    if ("ru.lanlaren.cisservice".equals(i.getAction())) {
                        // Clearing the list keeps this reply from being returned for the next
                        // request.
                        sa.clearBroadcastIntents();
                        return i;
                    }
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        // After 15 s without a reply the test fails; the return exists only to satisfy the
        // compiler.
        fail("no ru.lanlaren.cisservice reply");
        return null;
    }
}
