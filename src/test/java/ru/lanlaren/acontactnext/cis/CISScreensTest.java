/*
 * Exercises the two CIS screens under Robolectric against the loopback servers from
 * CisTestSupport. The first is the lookup screen with its service switch; the second is the cache
 * list with export, import, viewing, single delete and clear all. Lookups start CIService, which
 * the test runs itself through CisTestSupport.runService so that its reply broadcast reaches the
 * screen. The cis preferences and the record store are the state that both screens and the service
 * read.
 */
package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.calldb.CisRecordStore;
import ru.lanlaren.acontactnext.cis.cisactivities.CISDBActivity;
import ru.lanlaren.acontactnext.cis.cisui.CISDBItemView;
import ru.lanlaren.whosenumber.R;

/** J11: the CIS screen (lookup, enable/disable) and the CIS cache screen. */
@RunWith(RobolectricTestRunner.class)
public class CISScreensTest {
    @BeforeClass
    public static void startServers() throws Exception {
        // The servers live for the whole class; setUp in each test only resets app state.
        CisTestSupport.startServers();
    }

    @AfterClass
    public static void stopServers() {
        CisTestSupport.stopServers();
    }

    @Test
    public void screenLooksUpANumberAndSwitchesTheServiceOffAndOn() throws Exception {
        Application app = CisTestSupport.setUp();
        CISMainActivity activity = Robolectric.buildActivity(CISMainActivity.class).setup().get();
        // An empty number cannot be looked up.
        assertFalse(activity.callButton.isEnabled());
        activity.numberInput.setText(CisTestSupport.NUMBER);
        assertTrue(activity.callButton.isEnabled());
        activity.callButton.performClick();
        // Right after the click the screen shows the pending text, because the service has only
        // been queued, not run.
        assertEquals(app.getString(R.string.executing_request), activity.resultText.getText().toString());
        // The reply reaches the screen's receiver while the main looper runs.
        CisTestSupport.runService(shadowOf(app).getNextStartedService());
        assertTrue(activity.resultText.getText().toString().contains("Test Caller"));

        // Off at once; on only after the confirmation.
        activity.serviceAllowedCheckBox.performClick();
        // The default of true makes this check fail if nothing was written.
        assertFalse(app.getSharedPreferences("cis", 0).getBoolean("service_allowed", true));
        // Switching the service off also locks the number input.
        assertFalse(activity.numberInput.isEnabled());
        activity.serviceAllowedCheckBox.performClick();
        // Switching on asks first, and only the positive button writes the flag.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the button before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("cis", 0).getBoolean("service_allowed", false));
        assertTrue(activity.callButton.isEnabled());
    }

    @Test
    public void cacheScreenListsExportsImportsOpensDeletesAndClears() throws Exception {
        Application app = CisTestSupport.setUp();
        // One real lookup puts a single record into the cache before the screen opens.
        CisTestSupport.runService(CIServiceTest.request(app, CisTestSupport.NUMBER));
        CISDBActivity activity = Robolectric.buildActivity(CISDBActivity.class).setup().get();
        assertEquals(1, activity.listView.getChildCount());

        // This file's URI is returned as the picker's result, so export writes it and import reads
        // it.
        File file = new File(app.getFilesDir(), "cis_cache.json");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        // Export first starts a create-document request, and the file is written only once the
        // result brings back a URI.
        Intent export = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.getAction());
        shadowOf(activity).receiveResult(export, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The export is a JSON array of records, each with a number field.
        JSONArray exported = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(CisTestSupport.NUMBER, exported.getJSONObject(0).getString("number"));

        // A second record comes in through the import.
        exported.getJSONObject(0).put("number", "+79161112233");
        // The changed number makes the imported record new rather than a duplicate of the one
        // already held.
        Files.write(file.toPath(), exported.toString().getBytes(StandardCharsets.UTF_8));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import));
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(2, activity.listView.getChildCount());

        // A row opens its stored answer; its delete icon removes it.
        CISDBItemView row = (CISDBItemView) activity.listView.getChildAt(1);
        row.performClick();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        // The dialog text shows the stored answer, including its isValid flag.
        assertTrue(message.contains("Test Caller") && message.contains("isValid: true"));
        // Dismissing it keeps the next latest-dialog lookup from returning this dialog.
        shown.dismiss();
        row.deleteButton.performClick();
        assertEquals(1, activity.listView.getChildCount());
        // fillIntent returns false when the store holds no record for the number.
        assertFalse(CisRecordStore.getInstance(app).fillIntent(new Intent(), "+79161234567"));

        // Clear all also asks for confirmation before it removes anything.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clearall));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the clearing work posted by the button reach the list before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.listView.getChildCount());
    }
}
