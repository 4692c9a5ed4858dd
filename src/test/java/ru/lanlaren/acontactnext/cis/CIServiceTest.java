/*
 * Runs CIService against loopback caller-ID servers and checks the extras of its reply broadcast.
 * A first lookup goes to the configured web services, a repeat is answered from the record store,
 * a reset request empties the store, and numbers too short for every service return no data.
 * Further cases cover the daily limits per service held in the cis preferences, the fuller set
 * that summarizes a reviews page into userdata fields, and a service URL pointed at a server of
 * the user's own. Each test starts from CisTestSupport.setUp and makes one service run per
 * request.
 */
package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import app.calldb.CisRecordStore;

import cis.services.CisUtils;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lanlaren.whosenumber.myApplication;
import stubs.CallerIdServer;

/** J10: CIService answers from the web services of the shipped set, then from its cache; reset. */
@RunWith(RobolectricTestRunner.class)
public class CIServiceTest {
    @BeforeClass
    public static void startServers() throws Exception {
        CisTestSupport.startServers();
    }

    @AfterClass
    public static void stopServers() {
        CisTestSupport.stopServers();
    }

    static Intent request(Application app, String number) {
        // The extras the code's own callers send (CisDescription.startCisService).
        Intent i = new Intent().setComponent(new ComponentName(app, CIService.class));
        i.putExtra("package", app.getPackageName());
        i.putExtra("number", number);
        i.putExtra("callid", "c1");
        i.putExtra("inetavailable", true);
        i.putExtra("requester", "test");
        return i;
    }

    @Test
    public void answersFromTheServicesThenFromTheCacheUntilReset() throws Exception {
        Application app = CisTestSupport.setUp();
        Intent first = CisTestSupport.runService(request(app, CisTestSupport.NUMBER));
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertTrue(first.getBooleanExtra("data_valid", false));
        assertFalse(first.getBooleanExtra("response_cashed", true));
        assertEquals(CisTestSupport.NUMBER, first.getStringExtra("numbere164"));
        assertEquals("Test Caller", first.getStringExtra("di_displayname"));
        assertEquals("ACME Ltd", first.getStringExtra("di_company"));
        // Counts arrive as strings; this is field 3 of the server record.
        assertEquals("5", first.getStringExtra("di_positive_count"));
        // The two notes, joined by ';' in the server record, come back joined by a newline.
        assertEquals("Calls about deliveries\nPolite", first.getStringExtra("di_notes"));
        assertEquals("Delivery", first.getStringExtra("di_nickname"));
        // The store the answer went to keys cis_records on number.
        assertEquals(1, DatabaseUtils.longForQuery(CisRecordStore.getInstance(app).database,
                "select pk from pragma_table_info(?) where name = ?", new String[]{"cis_records", "number"}));

        // Marks the server's request count so the test can show that the cached lookup sends
        // nothing.
        int requests = CisTestSupport.server.requests.size();
        Intent second = CisTestSupport.runService(request(app, CisTestSupport.NUMBER));
        assertTrue(second.getBooleanExtra("response_cashed", false));
        assertEquals("Test Caller", second.getStringExtra("di_displayname"));
        assertEquals(requests, CisTestSupport.server.requests.size());

        // The number "reset" acts as a command: the reply carries it back, and the next lookup
        // shows that the cache was emptied.
        assertEquals("reset", CisTestSupport.runService(request(app, "reset")).getStringExtra("number"));
        Intent third = CisTestSupport.runService(request(app, CisTestSupport.NUMBER));
        assertFalse(third.getBooleanExtra("response_cashed", true));
        // Any new request proves that the answer no longer came from the store.
        assertTrue(CisTestSupport.server.requests.size() > requests);

        // Too short for every service: nothing is asked, no data.
        Intent none = CisTestSupport.runService(request(app, "123"));
        assertFalse(none.getBooleanExtra("data_valid", true));
    }

    @Test
    public void theDayLimitHoldsForEveryServiceOfALookup() throws Exception {
        // Both services of the set may be asked once a day: the second lookup asks neither.
        Application app = CisTestSupport.setUp();
        // Each key ends in the service's index in the set; a limit of 1 lets each service be asked
        // once.
        app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putInt("services_items_daylimit_0", 1)
                .putInt("services_items_daylimit_1", 1).commit();
        int requests = CisTestSupport.server.requests.size();
        CisTestSupport.runService(request(app, "+79031234567"));
        // Two new requests, one for each service of the set.
        assertEquals(requests + 2, CisTestSupport.server.requests.size());
        // A different number is used, so a cached answer cannot account for the missing requests.
        CisTestSupport.runService(request(app, "+79031234568"));
        assertEquals(requests + 2, CisTestSupport.server.requests.size());
    }

    @Test
    public void theFullSetSummarizesTheReviewsPage() throws Exception {
        // The set with the reviews page, as the settings install it: its parsers summarize the
        // reviews into a title (method 3) and the best review (method 6).
        Application app = CisTestSupport.setUp();
        // Installs the fuller set, and the reload flag makes the next service run read it instead
        // of the set it held.
        myApplication.copyCisXml(app, false);
        CisUtils.setReloadFlag(app, true);
        Intent reply = CisTestSupport.runService(request(app, CisTestSupport.NUMBER));
        // Both fields carry the same sentence taken from the first review in DATA, without its
        // closing period.
        assertEquals("Called about a parcel", reply.getStringExtra("di_userdata1"));
        assertEquals("Called about a parcel", reply.getStringExtra("di_userdata2"));
    }

    @Test
    public void aNestedBracketInAReviewMovesWholeBehindItsSentence() throws Exception {
        // "Rude caller (courier (young)) again." becomes "Rude caller again. courier (young)." before
        // the brackets inside are handled; the sentence keeps all its words.
        String number = "+79161112233";
        // Fields are separated by '|'; the eight bars put the review text in field 8, where DATA
        // keeps its reviews.
        CallerIdServer own = new CallerIdServer(0, Collections.singletonList(number + "||||||||Rude caller (courier (young)) again. Hung up"));
        try {
            Application app = CisTestSupport.setUp();
            myApplication.copyCisXml(app, false);
            CisUtils.setReloadFlag(app, true);
            // Redirects the service at index 2 of the fuller set here, with %s marking where the
            // number goes.
            app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putString("services_items_url_2", own.baseUrl() + "/v1/reviews?number=%s").commit();
            Intent reply = CisTestSupport.runService(request(app, number));
            // Only the first sentence is kept; "Hung up" and the moved bracket text do not appear
            // in the result.
            assertEquals("Rude caller again", reply.getStringExtra("di_userdata1"));
            assertEquals("Rude caller again", reply.getStringExtra("di_userdata2"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            own.stop();
        }
    }

    @Test
    public void aServiceOnTheUsersOwnServerIsAskedThere() throws Exception {
        // J17: a service the user points at a server of their own is not sent to the stand-in.
        CallerIdServer own = new CallerIdServer(0, Collections.singletonList(CisTestSupport.NUMBER + "|Own Caller"));
        try {
            Application app = CisTestSupport.setUp();
            // Overrides the URL of the service at index 0, so this lookup reaches the user's own
            // server.
            app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putString("services_items_url_0", own.baseUrl() + "/v1/lookup?number=%s").commit();
            assertEquals("Own Caller", CisTestSupport.runService(request(app, CisTestSupport.NUMBER)).getStringExtra("di_displayname"));
        } finally {
            own.stop();
        }
    }
}
