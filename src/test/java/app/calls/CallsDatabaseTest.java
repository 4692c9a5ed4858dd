/*
 * Checks with Robolectric that CallsDatabase.insertCall trims the log to the 500 calls with the
 * latest dates, stores numbers normalized and sends a broadcast addressed to the app's own
 * package.
 */
package app.calls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The handled-calls log (J3, J6): CallsDatabase.insertCall. */
@RunWith(RobolectricTestRunner.class)
public class CallsDatabaseTest {

    @Test
    public void insertCallKeepsThe500NewestCallsAndTellsTheCallsList() {
        Application app = RuntimeEnvironment.getApplication();
        // Dropping the held instance makes getInstance build a new database object for this run's
        // application.
        CallsDatabase.instance = null;
        CallsDatabase db = CallsDatabase.getInstance(app);
        // 503 calls whose dates come out of order (503 is prime, so 7 * i mod 503 visits each
        // date once): the trim must go by date, not by insertion order.
        for (int i = 0; i < 503; i++)
            db.insertCall("+7 (916) 000-" + (1000 + i), 1, 1000L + (7L * i) % 503);
        assertEquals(500L, db.count());
        try (Cursor c = db.database.rawQuery("select min(date), max(date), count(distinct number) from calls_records", null)) {
            c.moveToFirst();
            // The dates cover 1000 to 1502; removing the three oldest (1000, 1001, 1002) leaves a
            // minimum of 1003 and a maximum of 1502.
            assertEquals(1003L, c.getLong(0));
            assertEquals(1502L, c.getLong(1));
            // Every inserted number differs, so 500 distinct numbers show that no row was merged
            // or lost twice.
            assertEquals(500, c.getInt(2));
        }
        // Numbers are stored normalized, as the list and the lookups read them.
        try (Cursor c = db.database.rawQuery("select count(*) from calls_records where number like '+7916000%'", null)) {
            c.moveToFirst();
            // "+7 (916) 000-1xxx" matches '+7916000%' only once spaces, brackets and dashes are
            // removed.
            assertEquals(500, c.getInt(0));
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so earlier sends during the inserts do not affect
        // the result.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("ru.lanlaren.callsdb", last.getAction());
        assertEquals(app.getPackageName(), last.getPackage());
    }
}
