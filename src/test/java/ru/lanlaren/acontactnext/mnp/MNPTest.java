/*
 * Tests the MNP lookup service, its lookup screen and its cache screen against a local
 * CallerIdServer shared by the whole class. The server starts once, and its address reaches the
 * app through system properties. Each test resets the MnpDbHelper singleton so the cache lives in
 * that test's own data dir. runStartedRequest() runs whatever MNPService intent the app queued and
 * waits for the reply broadcast with the same callid. awaitMain() pumps the main looper until a
 * condition holds, for work that finishes after the reply.
 */
package ru.lanlaren.acontactnext.mnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import app.db.MnpDbHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import mnp.MNPDescription;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import ru.lanlaren.acontactnext.mnp.mnpactivities.MNPDBActivity;
import ru.lanlaren.acontactnext.mnp.mnpui.MNPDBItemView;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.myApplication;

import stubs.CallerIdServer;

/** J12: the MNP lookup service against the carrier stand-in, its screen and its cache screen. */
@RunWith(RobolectricTestRunner.class)
public class MNPTest {
    /**
     * The only number the server has a record for; other numbers get no web answer from it.
     */
    static final String NUMBER = "+79161234567";
    static CallerIdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The record line is what the first web lookup decodes; the operator, region and short
        // format asserted later come from its fields.
        server = new CallerIdServer(0, Collections.singletonList(
                NUMBER + "|Test Caller|ACME Ltd|5|1|2||||MTS|Moscow|Tele2"));
        // The app builds its service and reviews request addresses from these properties, so every
        // request in this class goes to the local server.
        System.setProperty("whosenumber.services_base_url", server.baseUrl());
        System.setProperty("whosenumber.reviews_url", server.baseUrl() + "/reviews");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // The properties are cleared so later test classes do not inherit this server's address.
        System.clearProperty("whosenumber.services_base_url");
        System.clearProperty("whosenumber.reviews_url");
    }

    @Before
    public void freshCache() {
        // The helper is a process-wide singleton; each test has a new app and data dir.
        MnpDbHelper.instance = null;
    }

    /** Runs the MNPService request the app has started and returns its reply broadcast. */
    static MNPDescription runStartedRequest() {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = shadowOf(app).getNextStartedService();
        // Fails early if the app queued no service start, instead of failing later on a null
        // intent.
        assertNotNull(request);
        // The callid is read from the queued intent, so the reply is matched whatever id the
        // caller chose.
        String callId = request.getStringExtra("callid");
        // The service is started by hand with start id 1, as Robolectric does not run it on its
        // own.
        Robolectric.buildService(MNPService.class, request).create().startCommand(0, 1);
        ShadowApplication sa = shadowOf(app);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i : sa.getBroadcastIntents().toArray(new Intent[0]))
                if ("ru.lanlaren.mnpservice".equals(i.getAction()) && callId.equals(i.getStringExtra("callid"))) {
                    // Every collected broadcast is dropped once a reply matches, so the next call
                    // scans only broadcasts sent after this one.
                    sa.clearBroadcastIntents();
                    return new MNPDescription(i.getExtras());
                }
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        fail("no ru.lanlaren.mnpservice reply");
        return null;
    }

    static void awaitMain(java.util.function.BooleanSupplier done) {
        // Up to 200 rounds of idle plus a 20 ms sleep, about four seconds; the assert below turns
        // a timeout into a test failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void serviceAnswersFromTheWebServiceThenFromItsCache() {
        Application app = RuntimeEnvironment.getApplication();
        // The callid "call1" is what runStartedRequest matches the reply on.
        MNPDescription.startRequest(app, true, app.getPackageName(), NUMBER, "call1", "t", false);
        MNPDescription first = runStartedRequest();
        // The first answer must come from the web, not from the cache.
        assertTrue(first.dataValid && !first.responseCached);
        assertEquals("MTS", first.operator);
        assertEquals("Moscow", first.region);
        assertEquals("Tele2 (MTS), Moscow", first.formatShort());
        // The cache the answer went to keys mnp_records on number.
        assertEquals(1, DatabaseUtils.longForQuery(MnpDbHelper.getInstance(app).database,
                "select pk from pragma_table_info(?) where name = ?", new String[]{"mnp_records", "number"}));

        // The second request is answered from mnp_records without a web request, once the first
        // answer, broadcast before it is stored, is there.
        awaitMain(() -> DatabaseUtils.queryNumEntries(MnpDbHelper.getInstance(app).database, "mnp_records") > 0);
        // The server's request count is taken before the second lookup; an unchanged count after
        // it shows no web request was made.
        int requests = server.requests.size();
        MNPDescription.startRequest(app, true, app.getPackageName(), NUMBER, "call2", "t", false);
        MNPDescription second = runStartedRequest();
        assertTrue(second.responseCached);
        assertEquals("MTS", second.operator);
        assertEquals(requests, server.requests.size());

        // A landline is not looked up: valid reply, no data.
        MNPDescription.startRequest(app, true, app.getPackageName(), "+74951234567", "call3", "t", false);
        // A landline reply is valid but has noData set.
        assertTrue(runStartedRequest().noData);

        // clearcache reaches the main screen, which then drops its MNP answers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MNPDescription.sendClearCache(app, false);
        // operatorCacheReset is set by the screen once it handles the broadcast, which may land a
        // few looper turns later.
        awaitMain(() -> main.operatorCacheReset);
    }

    @Test
    public void theDayLimitHoldsForEveryServiceOfALookup() {
        // The full set has two services, each allowed one request a day: the second lookup asks neither.
        Application app = RuntimeEnvironment.getApplication();
        // Copies the full service set into the "mnp" preferences; its two services have indexes 0
        // and 1.
        myApplication.copyMnpXml(app, false);
        // commit() writes synchronously, so the limits are in place before the service reads them.
        app.getSharedPreferences("mnp", Context.MODE_MULTI_PROCESS).edit().putInt("services_items_daylimit_0", 1)
                .putInt("services_items_daylimit_1", 1).commit();
        // The reviews address is on the same stand-in here: only the service requests are counted.
        java.util.function.LongSupplier asked = () -> server.requests.stream().filter(r -> r.startsWith("/v1/")).count();
        long requests = asked.getAsLong();
        MNPDescription.startRequest(app, true, app.getPackageName(), "+79031234567", "call1", "t", false);
        runStartedRequest();
        // The first lookup asks each of the two services once: the count rises by 2.
        assertEquals(requests + 2, asked.getAsLong());
        MNPDescription.startRequest(app, true, app.getPackageName(), "+79031234568", "call2", "t", false);
        runStartedRequest();
        // The second lookup uses a different number, so the cache cannot answer it; the count
        // stays the same because each service has used its one request for the day.
        assertEquals(requests + 2, asked.getAsLong());
    }

    @Test
    public void screenLooksUpATypedNumberAndRefusesAnEmptyOne() {
        Application app = RuntimeEnvironment.getApplication();
        // service_allowed is switched on and a validated network is reported; the asserts below
        // expect the screen to search with both in place.
        app.getSharedPreferences("mnp", 0).edit().putBoolean("service_allowed", true).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        MNPMainActivity activity = Robolectric.buildActivity(MNPMainActivity.class).setup().get();
        // The search button stays disabled while the input is empty and turns on as soon as text
        // is typed.
        assertFalse(activity.searchButton.isEnabled());
        activity.numberInput.setText(NUMBER);
        assertTrue(activity.searchButton.isEnabled());
        activity.searchButton.performClick();
        // The progress text is shown at once, before the service has run.
        assertEquals(app.getString(R.string.executing_request), activity.resultView.getText().toString());
        // The click only queues the service intent; this runs it and collects its reply.
        runStartedRequest();
        // Broadcasts from the service thread reach the screen's receiver through the main looper.
        awaitMain(() -> activity.responseReceived);
        // The actual result text is the failure message, so a wrong answer shows what the screen
        // printed.
        assertTrue(activity.resultView.getText().toString(), activity.resultView.getText().toString().contains("MTS"));
    }

    @Test
    public void cacheScreenImportsExportsOpensDeletesAndClears() throws Exception {
        // The second record has no region and no request_time; the import must still add it,
        // giving two rows.
        File in = File.createTempFile("mnp", ".json");
        Files.write(in.toPath(), ("[{\"number\":\"" + NUMBER + "\",\"protocol_version\":\"3\",\"operator\":\"MTS\","
                + "\"region\":\"Moscow\",\"request_time\":1},{\"number\":\"+79031234567\",\"protocol_version\":\"3\","
                + "\"operator\":\"Beeline\"}]").getBytes(StandardCharsets.UTF_8));
        ActivityController<MNPDBActivity> c = Robolectric.buildActivity(MNPDBActivity.class).setup();
        MNPDBActivity activity = c.get();
        // The cache is empty at start because freshCache dropped the previous test's helper.
        assertEquals(0, activity.itemListView.getChildCount());

        // The import item starts a file picker; receiveResult hands the activity the temp file as
        // the picked document.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(in)));
        assertEquals(2, activity.itemListView.getChildCount());

        File out = File.createTempFile("mnp", ".json");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(out)));
        // The export must write both imported rows as a JSON array.
        JSONArray exported = new JSONArray(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, exported.length());

        // Rows are sorted by number: row 1 is NUMBER. A tap shows its stored answer, with the
        // network state as the service gives it.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Sorted by number, +79031234567 comes before +79161234567, so NUMBER is at index 1.
        MNPDBItemView row = (MNPDBItemView) activity.itemListView.getChildAt(1);
        row.performClick();
        // The dialog is shown through the main looper, so it is idled before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        // The dialog text holds the stored region and the network state from the validated
        // capabilities set above.
        assertTrue(message.contains("Moscow") && message.contains("isInternetAvailable: true"));
        shown.dismiss();

        row.deleteButton.performClick();
        assertEquals(1, activity.itemListView.getChildCount());
        Intent gone = new Intent();
        // putRecordForNumber returns false once the deleted number is no longer stored, so the row
        // is gone from the database too.
        assertFalse(MnpDbHelper.getInstance(activity).putRecordForNumber(gone, NUMBER));

        // Clear-all first asks for confirmation; only the positive button empties the table.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clearall));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.itemListView.getChildCount());
        // Both the list view and the stored records must be empty afterwards.
        assertEquals(0, MnpDbHelper.getInstance(activity).queryAllRecords().size());
    }
}
