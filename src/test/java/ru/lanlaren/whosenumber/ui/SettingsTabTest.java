/*
 * Drives the settings tab through its rows, addressed by the ids of their permission items, and
 * checks each row's effect on preferences, databases, dialogs, toasts and started activities. File
 * rows go through pick(), which plays the system file picker by answering the recorded document
 * intent with a local file Uri, so export and import really write and read JSON on disk.
 * Singletons of CallsDatabase and CisRecordStore are cleared first where a test depends on their
 * contents. The second test switches caller ID service sets and checks which rows are shown, and
 * the third round-trips the call log and reviews and refuses a malformed file.
 */
package ru.lanlaren.whosenumber.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.calldb.CisRecordStore;
import app.calls.CallsDatabase;
import app.cis.description.CisDescription;
import app.util.AppUtils;
import mnp.MNPDescription;
import prefs.PreferencesProvider;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.whosenumber.R;

/** J5: the settings rows do their actions; the call log and reviews go through JSON files. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private static PermissionItemView row(SettingsFragment settings, int id) {
        // The settings list uses the same item views as the features tab, so the lookup by id is
        // shared.
        return FeaturesTabTest.row((PermissionItemListView) settings.binding.itemListView, id);
    }

    /** Taps a file row and answers the system file picker with the given file. */
    private static void pick(MainActivity main, SettingsFragment settings, int id, String action, File file) {
        row(settings, id).performClick();
        // The row must start a picker for result with the expected document action; popping it
        // also keeps the next lookup of started activities clean.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // Robolectric never answers the picker, so the result is delivered by hand with the chosen
        // file's Uri as data.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Reading or writing the file and updating the rows may be posted, so the looper is
        // drained before any assert.
        CallsTabTest.idle();
    }

    @Test
    public void rowsSwitchModeEditRegionsClearLogAndOpenLinks() {
        Context app = RuntimeEnvironment.getApplication();
        CallsDatabase.instance = null;
        CisRecordStore.instance = null;
        // The service is marked allowed so that the service rows tapped later are active.
        app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putBoolean("service_allowed", true).commit();
        CallsDatabase.getInstance(app).insertCall("+74951234567", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());
        ActivityController<MainActivity> controller = CallsTabTest.start();
        MainActivity main = controller.get();
        SettingsFragment settings = CallsTabTest.tab(main, R.id.navigation_settings);

        // nine quick taps on About switch basic to advanced; the mode label hides again
        for (int i = 0; i < 9; i++) row(settings, 207).performClick();
        // The default of true means the pref must actually have been written false.
        assertFalse(AppUtils.getBooleanPref(app, "only_basic_settings", true));
        assertEquals(View.VISIBLE, settings.binding.changeSettingsMode.getVisibility());
        // Two seconds of virtual time pass so the delayed hide of the mode label runs.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, settings.binding.changeSettingsMode.getVisibility());
        // The About taps must not have opened any activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // after a resume the service rows can still be tapped: automatic update toggles off
        controller.pause().resume();
        CallsTabTest.idle();
        row(settings, 203).performClick();
        // Again the default of true proves the row wrote false.
        assertFalse(AppUtils.getBooleanPref(app, "oci_update_db", true));

        row(settings, 226).performClick();
        AlertDialog regions = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by walking its views, so no view id is needed.
        findEditText(regions.getWindow().getDecorView()).setText("Moscow");
        regions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CallsTabTest.idle();
        // The regions text is stored through PreferencesProvider and then shown as the row's
        // description.
        assertEquals("Moscow", PreferencesProvider.getPreferences(app).getString("own_regions_list", ""));
        assertEquals("Moscow", ((TextView) row(settings, 226).findViewById(R.id.tv_description)).getText().toString());

        row(settings, 219).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CallsTabTest.idle();
        // After confirming, the one inserted call is gone: the count goes from 1 to 0.
        assertEquals(0L, CallsDatabase.getInstance(app).count());

        row(settings, 208).performClick();
        // The link row starts an activity whose data is the privacy-policy address.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://legal.example/privacy-policy"));
    }

    /** The shipped sets keep their services on: Add and Install swap the caller ID sets, off and on keeps the rows. */
    @Test
    public void serviceSetsAreSwappedWhileTheServicesStayOn() {
        Context app = RuntimeEnvironment.getApplication();
        // The SIM country decides which services are offered; it is set before the app starts.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("ru");
        // Advanced mode is on so the service-set rows are present.
        AppUtils.setBooleanPref(app, "only_basic_settings", false);
        MainActivity main = CallsTabTest.start().get();
        SettingsFragment settings = CallsTabTest.tab(main, R.id.navigation_settings);

        // Add installs the full set (212 replaces 214), Install brings the default set back
        for (int[] rows : new int[][] {{214, 212}, {212, 214}}) {
            row(settings, rows[0]).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            CallsTabTest.idle();
            assertTrue(CisDescription.isServiceAllowed(app));
            assertEquals(View.GONE, row(settings, rows[0]).getVisibility());
            assertEquals(View.VISIBLE, row(settings, rows[1]).getVisibility());
        }

        // off, then on again after the confirmation: the default set is still the one named
        row(settings, 210).performClick();
        // The first tap turns the service off at once; the second turns it on and asks for
        // confirmation, answered on the next line.
        row(settings, 210).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CallsTabTest.idle();
        assertEquals(View.VISIBLE, row(settings, 214).getVisibility());

        // the carrier service is on too; a Russian SIM is told there is nothing to add
        assertTrue(MNPDescription.isServiceAllowed(app));
        // With the carrier service already on, its row is hidden.
        assertEquals(View.GONE, row(settings, 213).getVisibility());
        row(settings, 215).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.there_are_no_recommended_internet_services_to_add)));
    }

    /**
     * Depth first, in child order: the first EditText found is returned, or null if the tree has
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void callLogAndReviewsRoundTripThroughFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CallsDatabase.instance = null;
        CisRecordStore.instance = null;
        AppUtils.setBooleanPref(app, "only_basic_settings", false);
        CallsDatabase db = CallsDatabase.getInstance(app);
        // Fixed timestamps 100 s apart keep the export the same on every run and the two calls in
        // a known order.
        db.insertCall("+74951234567", CallLog.Calls.INCOMING_TYPE, 1700000000000L);
        db.insertCall("+79161234567", CallLog.Calls.OUTGOING_TYPE, 1700000100000L);
        MainActivity main = CallsTabTest.start().get();
        SettingsFragment settings = CallsTabTest.tab(main, R.id.navigation_settings);
        File dir = Files.createTempDirectory("tabs").toFile();

        File calls = new File(dir, "calls.json");
        pick(main, settings, 217, Intent.ACTION_CREATE_DOCUMENT, calls);
        // The export holds one JSON object per call, two here.
        assertEquals(2, new JSONArray(new String(Files.readAllBytes(calls.toPath()))).length());
        db.clearAll();
        pick(main, settings, 218, Intent.ACTION_OPEN_DOCUMENT, calls);
        assertEquals(2L, db.count());
        // Re-serialising the imported rows must reproduce the exported text exactly, so export and
        // import keep the same fields and order.
        assertEquals(new String(Files.readAllBytes(calls.toPath())), new JSONArray(db.listAll()).toString());

        // the user's own reviews (t_rating user_review_rating) are what the reviews rows export
        File reviewsIn = new File(dir, "reviews-in.json");
        // One review record in the stored row format, with the fields the import expects.
        Files.write(reviewsIn.toPath(), ("[{\"number\":\"+74951234567\",\"callid\":\"1\",\"tag\":\"t\",\"protocol_version\":\"3\","
                + "\"request_time\":1700000000000,\"request_duration\":0,\"needrerequest\":false,"
                + "\"di_displayname\":\"Pizza\",\"t_displayname\":\"user_review_title\","
                + "\"di_rating\":\"0\",\"t_rating\":\"user_review_rating\",\"di_nickname\":\"1\",\"t_nickname\":\"user_review_category\"}]").getBytes());
        // Row 221 imports reviews and row 220 exports them; export after import must return the
        // one review with its display name.
        pick(main, settings, 221, Intent.ACTION_OPEN_DOCUMENT, reviewsIn);
        File reviewsOut = new File(dir, "reviews-out.json");
        pick(main, settings, 220, Intent.ACTION_CREATE_DOCUMENT, reviewsOut);
        JSONArray reviews = new JSONArray(new String(Files.readAllBytes(reviewsOut.toPath())));
        assertEquals(1, reviews.length());
        assertEquals("Pizza", reviews.getJSONObject(0).getString("di_displayname"));

        // a file of the wrong shape is refused and leaves the log as it was
        File bad = new File(dir, "bad.json");
        // An object with only a number lacks the other call fields, which makes the shape invalid.
        Files.write(bad.toPath(), "[{\"number\":\"+74951234567\"}]".getBytes());
        pick(main, settings, 218, Intent.ACTION_OPEN_DOCUMENT, bad);
        assertEquals(main.getString(R.string.invalid_file_format), ShadowToast.getTextOfLatestToast());
        // The refused import leaves the two calls restored earlier.
        assertEquals(2L, db.count());
    }
}
