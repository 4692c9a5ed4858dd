/*
 * Exercises the web-services list screen against a prefs file the test fills by hand. putService
 * writes one service's keys, open starts the screen on the named prefs file, and clickAgree and
 * importFile walk through the add and import dialogs. The single test reads back both the prefs
 * and the adapter after each action. It checks that rows follow the stored positions, that a
 * checkbox is saved at once, and that a drag rewrites positions. It also checks that add passes
 * the next id to the editor, and that import appends the file's service under a new id.
 */
package ru.lanlaren.acontactnext.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.acontactnext.webservices.activities.WSServicesListActivity;
import ru.lanlaren.whosenumber.R;

/** J16: the services list of a named prefs file. */
@RunWith(RobolectricTestRunner.class)
public class WSServicesListActivityTest {

    /**
     * Every key ends in the service id, and the display order comes from the separate position
     * value. So id 3 with position 0 is listed before id 0 with position 1.
     */
    static void putService(SharedPreferences.Editor ed, int id, int position, String title) {
        ed.putInt("services_items_position_" + id, position)
                .putBoolean("services_items_checked_" + id, true)
                .putString("services_items_title_" + id, title)
                .putString("services_items_url_" + id, "http://127.0.0.1:8080/lookup?number=%s");
    }

    static WSServicesListActivity open(String prefsName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WSServicesListActivity.class)
                .putExtra("ws_shared_prefs_name", prefsName);
        // setup() and visible() give the ListView a real layout, so getChildAt returns row views
        // that the test can click and drag.
        return Robolectric.buildActivity(WSServicesListActivity.class, intent).setup().visible().get();
    }

    /**
     * The add button first shows a notice dialog, and only its positive button leads on. Idling
     * the main looper runs the posted work, so the started activity is recorded before the caller
     * reads it.
     */
    static void clickAgree(Activity activity) {
        activity.findViewById(R.id.addServiceButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Import: menu, notice, the system picker, which returns the file. */
    static void importFile(WSServicesListActivity activity, File xml) {
        // The menu click goes through the shadow, so no toolbar needs to be inflated or tapped.
        shadowOf(activity).clickMenuItem(R.id.menu_import);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivityForResult takes the recorded picker request, and receiveResult
        // then answers that same request with the file's Uri as if the system picker had returned
        // it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xml)));
    }

    @Test
    public void listShowsReordersEnablesAddsAndImports() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = ctx.getSharedPreferences("mnp", Context.MODE_PRIVATE);
        // the app seeds its default services at start; this test brings its own
        SharedPreferences.Editor ed = prefs.edit().clear().putString("services_items_ids", "|0|3|");
        putService(ed, 0, 1, "Second");
        putService(ed, 3, 0, "First");
        ed.commit();

        WSServicesListActivity activity = open("mnp");
        // Two listed ids give two rows, and row 0 holds id 3 because its position is 0.
        assertEquals(2, activity.servicesAdapter.getCount());
        android.widget.ListView list = activity.listView;
        assertEquals("First", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("Second", ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString());

        // disable the first row: saved at once
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).performClick();
        // The default of true means that reading false proves a value was written.
        assertFalse(prefs.getBoolean("services_items_checked_3", true));

        // drag the first row below the second one by its handle
        android.view.View handle = list.getChildAt(0).findViewById(R.id.handler);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] lv = new int[2];
        list.getLocationInWindow(lv);
        // Window coordinates minus the list's own window offset put the touch point at the centre
        // of the handle, in the list's coordinate space.
        float x = at[0] - lv[0] + handle.getWidth() / 2f;
        float y0 = at[1] - lv[1] + handle.getHeight() / 2f;
        android.view.View second = list.getChildAt(1);
        // The point 90% down the second row lies past that row's midpoint, so the drop lands below
        // it.
        float y1 = second.getTop() + second.getHeight() * 0.9f;
        long t = android.os.SystemClock.uptimeMillis();
        // All three events share the down time t and are 50 ms apart, which forms one gesture of
        // down, move and up.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y1, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y1, 0));
        // After the drop the two positions are swapped: id 0 now has position 0 and id 3 has
        // position 1.
        assertEquals(0, prefs.getInt("services_items_position_0", -1));
        assertEquals(1, prefs.getInt("services_items_position_3", -1));

        // add: after the notice, the editor opens for a new service with the next id
        clickAgree(activity);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WSAddEditServiceActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isnew", false));
        // The new id is 4, one above the highest id 3, and not the row count 2.
        assertEquals(4, started.getIntExtra("itemid", -1));
        assertEquals("mnp", started.getStringExtra("ws_shared_prefs_name"));

        // import: the file is read as a new service with the next id and position
        File xml = new File(ctx.getCacheDir(), "service.xml");
        try (FileOutputStream out = new FileOutputStream(xml)) {
            // The file reuses ID 3 and the parser prefix services_items_parser_3, which clash with
            // the stored service. The &quot; entities decode to plain double quotes when the file
            // is read.
            out.write(("<WSInternetServicesListItem Prefix=\"services_items\" ID=\"3\" name=\"Imported\" Position=\"0\""
                    + " requestMethod=\"1\" Checked=\"true\" url=\"http://127.0.0.1:8080/lookup?number=%s\" minNumberLength=\"0\""
                    + " saveSharedPreferencesName=\"mnp\" servicesType=\"0\">"
                    + "<responseParserList Prefix=\"services_items_parser_3\" mItemsIds=\"|0|\" mMaxID=\"0\" mMaxPosition=\"0\"><mListItems>"
                    + "<WSObjectResponseParserListItem ID=\"0\" Position=\"0\" dataItemId=\"101\" processingMethodId=\"2\" name=\"Op\""
                    + " connector=\"\" defaultValue=\"\" endParsingIfFound=\"true\" regex=\"{&quot;operator&quot;:&quot;&quot;}\""
                    + " emptyRegex=\"\" answerPrefix=\"\" answerPartsSeparator=\"\" answerPostfix=\"\" enableParser=\"true\""
                    + " Prefix=\"services_items_parser_3\" dataType=\"3\"/>"
                    + "</mListItems></responseParserList></WSInternetServicesListItem>").getBytes(StandardCharsets.UTF_8));
        }
        importFile(activity, xml);

        // The import does not keep the file's ID 3: it takes id 4, appends it to the id string,
        // and the assertion on parser_4_regex_0 shows the parser keys were renamed to match.
        assertEquals("|0|3|4|", prefs.getString("services_items_ids", ""));
        assertEquals("Imported", prefs.getString("services_items_title_4", ""));
        // Position 2 comes after the existing positions 0 and 1, and the file's own Position of 0
        // is ignored.
        assertEquals(2, prefs.getInt("services_items_position_4", -1));
        assertEquals("{\"operator\":\"\"}", prefs.getString("services_items_parser_4_regex_0", ""));
        // A count of 3 shows the adapter was reloaded after the import.
        assertEquals(3, activity.servicesAdapter.getCount());
    }
}
