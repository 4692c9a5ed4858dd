/*
 * Drives the web-service editor, WSAddEditServiceActivity, from WSServicesListActivity and checks
 * what it writes. addService() opens the list on an emptied preferences file, agrees to add, fills
 * in name and URL, and adds a regex parser and a JSON parser. It saves and hands the editor's
 * result back to the list. The tests then read the services_items_* preference keys, check that
 * CIService loads the saved service and parses a live answer with it, check each field's
 * validation, and export, re-import and delete a service.
 */
package ru.lanlaren.acontactnext.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.CallerIdServer;
import stubs.ReviewsServer;

import app.calldb.CisRecordStore;
import ru.lanlaren.acontactnext.cis.CIService;
import ru.lanlaren.acontactnext.ui.AGTextInputLayout;
import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.acontactnext.webservices.activities.WSServicesListActivity;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

/** J17: the service editor. */
@RunWith(RobolectricTestRunner.class)
public class WSAddEditServiceActivityTest {
    private static final String NUMBER = "+79161234567";
    /**
     * The Robolectric application, new for each test, so preferences start from that test's state.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void set(AGTextInputLayout layout, String text) {
        // Text is set through the layout's EditText, so its text watchers react as they do to
        // typing.
        layout.getEditText().setText(text);
    }

    private static void choose(AGTextInputLayout dropdown, int index) {
        AutoCompleteTextView view = (AutoCompleteTextView) dropdown.getEditText();
        // The dropdown's click listener is called directly with position and id both set to index,
        // as a tap on that entry would, without opening the popup.
        view.getOnItemClickListener().onItemClick(null, null, index, index);
    }

    private static WSAddEditServiceActivity editor(Intent intent) {
        // The activity is set up and made visible so its views and options menu are in place
        // before fields are set.
        return Robolectric.buildActivity(WSAddEditServiceActivity.class, intent).setup().visible().get();
    }

    /** From the list: add, fill in, two parsers (regex, JSON), save; the list takes it. */
    private WSServicesListActivity addService(String prefsName, String url) {
        // the app seeds its default services at start; these tests start from an empty list
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
        WSServicesListActivity list = WSServicesListActivityTest.open(prefsName);
        // Agreeing on the list starts the editor for a result; the intent is kept so the result
        // can be delivered back to the list with it.
        WSServicesListActivityTest.clickAgree(list);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        WSAddEditServiceActivity activity = editor(intent);
        set(activity.nameLayout, "Local test");
        set(activity.urlLayout, url);
        // Each click adds one parser view: the first becomes child 0, the second child 1.
        activity.floatingActionButton.performClick();
        activity.floatingActionButton.performClick();
        WSResponseParserView regex = (WSResponseParserView) activity.responseParsersLayout.getChildAt(0);
        WSResponseParserView json = (WSResponseParserView) activity.responseParsersLayout.getChildAt(1);
        set(regex.nameLayout, "Name");
        // Choosing entry 1 is stored as datatype 2 (checked later), one more than the entry index.
        choose(regex.dataTypeLayout, 1);
        set(regex.regexLayout, "\"name\":\"([^\"]*)\"");
        set(json.nameLayout, "Company");
        // Entry 2 is stored as dataitemid 2; the regex parser keeps dataitemid 1 without a choice.
        choose(json.dataItemIdLayout, 2);
        // Entry 2 of the data type list is stored as datatype 3.
        choose(json.dataTypeLayout, 2);
        set(json.regexLayout, "{\"company\":\"\"}");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());
        // Saving a new service finishes the editor with RESULT_FIRST_USER + 1.
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(activity).getResultCode());
        // The list gets the code with no data intent, as after a real save.
        shadowOf(list).receiveResult(intent, shadowOf(activity).getResultCode(), null);
        return list;
    }

    @Test
    public void savesNewServiceWithRegexAndJsonParsersThatCIServiceUses() throws Exception {
        // The server answers NUMBER with a JSON body that the two parsers pick the name and
        // company from.
        CallerIdServer server = new CallerIdServer(0, Collections.singletonList(NUMBER + "|Test Caller|ACME Ltd|5|1|2|||"));
        ReviewsServer reviews = new ReviewsServer(0);
        // The reviews address is set for the run and cleared in finally, so a failed assert does
        // not leak it to other tests.
        System.setProperty("whosenumber.reviews_url", reviews.baseUrl());
        try {
            // %s in the URL is where the number goes in a GET request.
            savesAndLooksUp(server.baseUrl() + "/v1/lookup?number=%s");
        } finally {
            server.stop();
            reviews.stop();
            System.clearProperty("whosenumber.reviews_url");
        }
    }

    private void savesAndLooksUp(String url) throws InterruptedException {
        WSServicesListActivity list = addService("cis", url);
        SharedPreferences prefs = ctx.getSharedPreferences("cis", Context.MODE_PRIVATE);
        // Service ids are stored pipe-delimited, "|0|" for the single service with id 0; parser
        // ids follow the same format.
        assertEquals("|0|", prefs.getString("services_items_ids", ""));
        assertEquals("Local test", prefs.getString("services_items_title_0", ""));
        assertEquals(1, prefs.getInt("services_items_request_method_0", 0));
        assertEquals("|0|1|", prefs.getString("services_items_parser_0_items_ids", ""));
        assertEquals(2, prefs.getInt("services_items_parser_0_datatype_0", 0));
        assertEquals("\"name\":\"([^\"]*)\"", prefs.getString("services_items_parser_0_regex_0", ""));
        assertEquals(1, prefs.getInt("services_items_parser_0_dataitemid_0", 0));
        assertEquals(3, prefs.getInt("services_items_parser_0_datatype_1", 0));
        assertEquals(2, prefs.getInt("services_items_parser_0_dataitemid_1", 0));
        assertEquals(1, list.servicesAdapter.getCount());
        // the loader CIService runs on each lookup sees the service and its two parsers
        WSInternetServicesListItem service = new WSInternetServicesList(ctx, "cis").getServicesListItems().get(0);
        assertEquals(url, service.getUrl());
        assertEquals(3, service.getResponseParserList().getResponseParserListItems().get(1).getDataType());

        // CIService, started as the app's callers start it, asks the new service and parses its answer
        prefs.edit().putBoolean("service_allowed", true).commit();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Dropping the record store makes CIService open a new one for this app.
        CisRecordStore.instance = null;
        // These extras mirror what the app's callers put in a lookup request.
        Intent request = new Intent(ctx, CIService.class).putExtra("package", ctx.getPackageName())
                .putExtra("number", NUMBER).putExtra("callid", "c1").putExtra("inetavailable", true).putExtra("requester", "test");
        CIService cis = Robolectric.buildService(CIService.class, request).create().startCommand(0, 1).get();
        Intent reply = null;
        // Polls up to 15 seconds; a reply is only accepted once the service has stopped itself,
        // and the last matching broadcast is kept.
        for (long end = System.currentTimeMillis() + 15000; reply == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (shadowOf(cis).isStoppedBySelf())
                for (Intent i : shadowOf((android.app.Application) ctx).getBroadcastIntents())
                    if ("ru.lanlaren.cisservice".equals(i.getAction())) reply = i;
            Thread.sleep(20);
        }
        // The display name comes from the regex parser and the company from the JSON parser.
        assertEquals("Test Caller", reply.getStringExtra("di_displayname"));
        assertEquals("ACME Ltd", reply.getStringExtra("di_company"));
    }

    @Test
    public void eachFieldRefusesABadValue() {
        ctx.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().clear().commit();
        // The editor is opened directly as a new service (isnew) for item 0, without the list.
        Intent intent = new Intent(ctx, WSAddEditServiceActivity.class).putExtra("ws_shared_prefs_name", "cis")
                .putExtra("itemid", 0).putExtra("position", 0).putExtra("isnew", true);
        WSAddEditServiceActivity activity = editor(intent);
        assertEquals(ctx.getString(R.string.cis_add_service), String.valueOf(activity.getSupportActionBar().getTitle()));
        set(activity.nameLayout, "");
        set(activity.urlLayout, "http://127.0.0.1:8080/lookup");
        set(activity.minNumberLengthLayout, "11");
        set(activity.maxNumberLengthLayout, "7");
        set(activity.dayLimitLayout, "012");
        set(activity.jsonSettingsLayout, "{\"headers\":");
        // Advances the main looper clock 600 ms so anything the editor posted with a delay up to
        // then has run before the errors are read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // An empty name is refused, and so is a GET URL without %s.
        assertEquals(ctx.getString(R.string.this_field_must_be_filled), String.valueOf(activity.nameLayout.getError()));
        assertEquals(ctx.getString(R.string.cis_request_url_error1), String.valueOf(activity.urlLayout.getError()));
        // Minimum 11 above maximum 7 puts the error on the maximum field.
        assertEquals(ctx.getString(R.string.cis_minmax_phone_number_length_error), String.valueOf(activity.maxNumberLengthLayout.getError()));
        // "012" is refused for the day limit, and the cut-off JSON is refused too.
        assertEquals(ctx.getString(R.string.cis_limits_error), String.valueOf(activity.dayLimitLayout.getError()));
        assertEquals(ctx.getString(R.string.cis_json_settings_error), String.valueOf(activity.jsonSettingsLayout.getError()));
        // Saving stays disabled while any field shows an error.
        assertFalse(activity.saveMenuItem.isEnabled());

        // POST needs no %s; good values clear the errors
        set(activity.nameLayout, "Ok");
        // Entry 1 of the method list needs no %s, so the same URL now passes.
        choose(activity.requestMethodLayout, 1);
        set(activity.maxNumberLengthLayout, "12");
        set(activity.jsonSettingsLayout, "{\"headers\":{}}");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(activity.nameLayout.getError());
        assertNull(activity.urlLayout.getError());
        assertNull(activity.maxNumberLengthLayout.getError());
        assertNull(activity.jsonSettingsLayout.getError());
        assertTrue(activity.saveMenuItem.isEnabled());
    }

    @Test
    public void exportImportsBackAndDeleteRemoves() throws Exception {
        WSServicesListActivity list = addService("cis", "http://127.0.0.1:8080/lookup?number=%s");
        SharedPreferences prefs = ctx.getSharedPreferences("cis", Context.MODE_PRIVATE);

        // export the saved service through the system picker
        WSServicesListActivity.startAddEditActivity(list, 0, 0, false);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        WSAddEditServiceActivity activity = editor(intent);
        assertEquals(ctx.getString(R.string.cis_edit_service), String.valueOf(activity.getSupportActionBar().getTitle()));
        shadowOf(activity).clickMenuItem(R.id.menu_export);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Export asks the system picker to create a document whose suggested name is the service
        // name.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("Local test", create.getStringExtra(Intent.EXTRA_TITLE));
        File xml = new File(ctx.getCacheDir(), "export.xml");
        // Returning the cache-dir file as the picked document makes the editor write the XML
        // there.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xml)));
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("<WSInternetServicesListItem") && text.contains("name=\"Local test\""));

        // import it back: a second service with a new id and the same parsers
        WSServicesListActivityTest.importFile(list, xml);
        assertEquals("|0|1|", prefs.getString("services_items_ids", ""));
        assertEquals("Local test", prefs.getString("services_items_title_1", ""));
        // Parser 1 of service 1 holds the JSON template that was entered for the second parser.
        assertEquals("{\"company\":\"\"}", prefs.getString("services_items_parser_1_regex_1", ""));

        // delete the first one from its editor
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting finishes the editor with RESULT_FIRST_USER + 3, which the list is then given.
        assertEquals(Activity.RESULT_FIRST_USER + 3, shadowOf(activity).getResultCode());
        shadowOf(list).receiveResult(intent, shadowOf(activity).getResultCode(), null);
        // Only id 1 is left, and every key of service 0, parsers included, is removed.
        assertEquals("|1|", prefs.getString("services_items_ids", ""));
        assertFalse(prefs.contains("services_items_title_0"));
        assertFalse(prefs.contains("services_items_parser_0_regex_0"));
        assertEquals(1, list.servicesAdapter.getCount());
    }
}
