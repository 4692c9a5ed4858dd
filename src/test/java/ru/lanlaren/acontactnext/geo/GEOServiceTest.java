/*
 * Runs GEOService under Robolectric the way the app asks it and checks the decoded reply for a
 * mobile number, a landline, a short service number and a malformed string. ask() queues the
 * request through CallRecord.startRequest, takes the service intent that call started and runs the
 * service by hand. It then pumps the main looper and scans broadcasts until a reply carrying the
 * same callid arrives or 10 seconds pass.
 */
package ru.lanlaren.acontactnext.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import callrecord.CallRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import ru.lanlaren.whosenumber.R;

/** J13: region and operator of a number, offline. */
@RunWith(RobolectricTestRunner.class)
public class GEOServiceTest {

    /** Sends the number the way CallRecord.startRequest does and returns the reply. */
    static CallRecord ask(String number) {
        Application app = RuntimeEnvironment.getApplication();
        // startRequest must succeed, or no service intent is queued and the next line would get
        // null.
        assertTrue(CallRecord.startRequest(app, app.getPackageName(), number, number));
        Intent request = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services by itself, so the service is created and given
        // the captured intent as start id 1.
        Robolectric.buildService(GEOService.class, request).create().startCommand(0, 1);
        ShadowApplication sa = shadowOf(app);
        // The reply can come from another thread, so each round idles the main looper to deliver
        // posted work, scans, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // The scan walks an array copy of the broadcast list; a reply is matched on action and
            // on callid, which ask() set to the number itself.
            for (Intent i : sa.getBroadcastIntents().toArray(new Intent[0]))
                if ("ru.lanlaren.geoservice".equals(i.getAction()) && number.equals(i.getStringExtra("callid"))) {
                    // The reply must be addressed to the requesting package, not sent to every
                    // app.
                    assertEquals(app.getPackageName(), i.getPackage());
                    return new CallRecord(i.getExtras());
                }
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        fail("no ru.lanlaren.geoservice reply for " + number);
        // fail() always throws; this return exists only because Java requires one.
        return null;
    }

    @Test
    public void answersMobileLandlineShortAndUnparseableNumbers() {
        CallRecord mobile = ask("+79031234567");
        assertTrue(mobile.dataValid && mobile.isMobile);
        assertEquals("Beeline", mobile.operator);
        assertEquals("Russia", mobile.region);
        // format() joins operator and region with a comma and a space.
        assertEquals("Beeline, Russia", mobile.format());

        CallRecord landline = ask("+74951234567");
        assertTrue(landline.dataValid);
        assertFalse(landline.isMobile);
        assertEquals("", landline.operator);
        // The country is added for a number from another country than the user's (en_US here).
        assertEquals("Moscow, Russia", landline.region);

        // Short service numbers come from the code's own table, region "local number".
        CallRecord shortNumber = ask("112");
        assertTrue(shortNumber.dataValid);
        // The expected region is read from the local_number resource, so the check holds in any
        // locale the test runs in.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.local_number), shortNumber.region);
        assertFalse(shortNumber.operator.isEmpty());

        // Letters make the string unparseable: the reply is not valid, has no data and formats to
        // an empty string.
        CallRecord bad = ask("12ab");
        assertFalse(bad.dataValid);
        assertTrue(bad.noData);
        assertEquals("", bad.format());
    }
}
