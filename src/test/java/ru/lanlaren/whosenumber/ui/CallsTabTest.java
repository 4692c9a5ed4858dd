/*
 * Exercises the calls tab end to end: calls are inserted into CallsDatabase, the launcher activity
 * is started past the agreements, and the tab's list adapter, row holders, long-press menu and add
 * dialog are driven directly. The static helpers start() and tab() are shared with the other tab
 * tests, so their behaviour (agreements pre-accepted, looper drained, fragment from the nav host)
 * is what those tests rely on. Rows are built through adapter.getView, so assertions read the
 * holder of a freshly bound view rather than anything on screen. Contact and GEO lookups run off
 * the test's direct control, so the tests either run recorded services by hand, poll with a
 * deadline, or capture AsyncTask work in a list.
 */
package ru.lanlaren.whosenumber.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.calls.CallsDatabase;
import app.permissions.CallLogViewHolder;
import app.util.AppUtils;
import ru.lanlaren.acontactnext.geo.GEOService;
import ru.lanlaren.whosenumber.CallFlowTest;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.whosenumber.R;

/** J3: the calls tab lists the handled calls by day, adds numbers and acts on a long press. */
@RunWith(RobolectricTestRunner.class)
public class CallsTabTest {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the long literal keeps the later multiplications such
     * as 10 * DAY in long arithmetic.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity after the first run, as the home screen starts it. */
    static ActivityController<MainActivity> start() {
        Context app = RuntimeEnvironment.getApplication();
        // Without this pref the launcher would open the agreements wizard, as FirstRunTest shows,
        // and the tabs would not be reachable.
        AppUtils.setBooleanPref(app, "accepted_agreements", true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller;
    }

    /** Selects a bottom tab and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(id);
        idle();
        // The nav host's primary navigation fragment is the fragment of the current destination;
        // the unchecked cast fails with ClassCastException at the caller if T does not match the
        // tab's fragment type.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static CallLogViewHolder row(CallsFragment calls, int position) {
        ListView list = calls.getView().findViewById(R.id.listView);
        // convertView is null, so a new row is inflated and bound from the adapter's current
        // cursor; the holder is read from the view's tag.
        return (CallLogViewHolder) calls.adapter.getView(position, null, list).getTag();
    }

    private static AlertDialog longPress(CallsFragment calls, int position) {
        ListView list = calls.getView().findViewById(R.id.listView);
        // This overload inflates a fresh row; the other one takes a caller's view so a recycled
        // row can be long-pressed as it is.
        return longPress(calls, calls.adapter.getView(position, null, list), position);
    }

    private static AlertDialog longPress(CallsFragment calls, View view, int position) {
        ListView list = calls.getView().findViewById(R.id.listView);
        // The listener is called directly instead of simulating a touch; the menu it opens is then
        // the latest AlertDialog.
        list.getOnItemLongClickListener().onItemLongClick(list, view, position, calls.adapter.getItemId(position));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Ends the contact lookups that have been started and delivers their results. */
    private static void finish(List<Runnable> lookups) {
        // Each queued lookup runs in order; one that queues another is picked up too, since the
        // list is checked again on every pass.
        while (!lookups.isEmpty()) {
            lookups.remove(0).run();
        }
        // Lookup results are posted to the main looper, so draining it delivers them to the rows.
        idle();
    }

    @Test
    public void listsCallsByDayAddsAndActsOnNumbers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The singleton is cleared so getInstance builds the database for this test's application
        // instead of a previous one.
        CallsDatabase.instance = null;
        CallsDatabase db = CallsDatabase.getInstance(app);
        long now = System.currentTimeMillis();
        db.insertCall("+74951234567", CallLog.Calls.INCOMING_TYPE, now);
        // Timestamps give two days: the call at now, and two calls ten days back one minute apart,
        // so rows 0 and 1 each open a day and row 2 shares row 1's day.
        db.insertCall("+74951234567", CallLog.Calls.OUTGOING_TYPE, now - 10 * DAY);
        db.insertCall("+79161234567", CallLog.Calls.MISSED_TYPE, now - 10 * DAY - 60000);
        MainActivity main = start().get();
        CallsFragment calls = tab(main, R.id.navigation_calls);

        // newest first; a header opens each day, with a relative label after the date
        assertEquals(3, calls.adapter.getCount());
        assertEquals(View.VISIBLE, row(calls, 0).sectionLayout.getVisibility());
        assertEquals(View.VISIBLE, row(calls, 1).sectionLayout.getVisibility());
        assertEquals(View.GONE, row(calls, 2).sectionLayout.getVisibility());
        // Row 1 is the older day, whose header carries the date, then " - ", then the relative
        // label.
        assertTrue(row(calls, 1).sectionTitle.getText().toString().contains(" - "));
        assertEquals("+74951234567", row(calls, 0).number);

        // caller info: the offline GEO lookups the rows started answer into the rows
        for (Intent lookup; (lookup = shadowOf((Application) app).getNextStartedService()) != null; ) {
            // Flags 0 and start id 1 are what a single plain startService would pass.
            Robolectric.buildService(GEOService.class, lookup).create().startCommand(0, 1);
        }
        // The answers reach the fragment off this thread, so it polls for up to ten seconds until
        // both distinct numbers are cached, draining the looper each time so posted results land.
        for (long end = System.currentTimeMillis() + 10000; calls.geoCache.size() < 2 && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("Moscow, Russia", row(calls, 0).geoInfo.getText().toString());

        // a call logged elsewhere shows up through the callsdb broadcast; the old cursor is closed
        Cursor shown = calls.adapter.getCursor();
        db.insertCall("+79161234567", CallLog.Calls.INCOMING_TYPE, now - 5000);
        idle();
        // The broadcast makes the adapter swap in a new cursor with the fourth call, and the old
        // one is closed, so a leaked cursor would fail here.
        assertEquals(4, calls.adapter.getCount());
        assertTrue(shown.isClosed());

        // the FAB: an empty number is refused with a snackbar, a valid one is logged
        for (String input : new String[] {"", "+74957654321"}) {
            calls.getView().findViewById(R.id.check_number).performClick();
            // The FAB's dialog is the appcompat AlertDialog, hence the latest dialog is cast to
            // that type, not to the framework AlertDialog.
            androidx.appcompat.app.AlertDialog add = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((TextInputLayout) add.findViewById(R.id.dialogInputLayout)).getEditText().setText(input);
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        TextView snackbar = main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().contains(main.getString(R.string.unsupported_number)));
        // Four calls plus the one valid number gives 5; the empty input added nothing.
        assertEquals(5L, db.count());
        assertEquals(5, calls.adapter.getCount());

        // long press: copy, dial, add contact, ..., delete one, delete all
        int position = 1; // +74951234567, today (row 0 is the added number)
        assertEquals("+74951234567", row(calls, position).number);
        shadowOf(longPress(calls, position)).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Non-digits are stripped because the copied text may be formatted; only the trailing
        // local digits are compared.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().replaceAll("\\D", "").endsWith("4951234567"));
        // Menu item indices are fixed: 0 copies, 1 dials, 2 adds a contact.
        shadowOf(longPress(calls, position)).clickOnItem(1);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getData().toString().replaceAll("\\D", "").endsWith("4951234567"));
        shadowOf(longPress(calls, position)).clickOnItem(2);
        assertEquals("android.intent.action.INSERT_OR_EDIT", shadowOf(main).getNextStartedActivity().getAction());

        AlertDialog menu = longPress(calls, position);
        // The second-to-last item deletes the one call after its confirmation dialog's positive
        // button, taking the count from 5 to 4.
        shadowOf(menu).clickOnItem(shadowOf(menu).getItems().length - 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4L, db.count());
        // Left after the delete, newest first: the added number, +79161234567 at now-5s,
        // +74951234567 ten days back and +79161234567 a minute before it, so position 1 is the 916
        // number.
        position = 1; // +79161234567, two rows left
        menu = longPress(calls, position);
        assertEquals("+79161234567", row(calls, position).number);
        // The last item deletes every call of that number: both 916 rows go, 4 - 2 = 2.
        shadowOf(menu).clickOnItem(shadowOf(menu).getItems().length - 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2L, db.count());
        assertEquals(2, calls.adapter.getCount());

        // leaving the tab closes the list's cursor
        shown = calls.adapter.getCursor();
        tab(main, R.id.navigation_settings);
        // Switching tabs tears down the calls view, and the adapter's cursor must be closed with
        // it.
        assertTrue(shown.isClosed());
    }

    /** The long-press menu offers add-to-contacts and the service's page by the contact of the row shown. */
    @Test
    public void longPressMenuFollowsTheContactOfTheRowShown() {
        Application app = RuntimeEnvironment.getApplication();
        // Fresh database for this application, as in the first test.
        CallsDatabase.instance = null;
        CallsDatabase db = CallsDatabase.getInstance(app);
        long now = System.currentTimeMillis();
        db.insertCall("+74951234567", CallLog.Calls.INCOMING_TYPE, now);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The contacts provider from CallFlowTest answers under the contacts authority, so the
        // contact lookups of the rows resolve against it.
        Robolectric.setupContentProvider(CallFlowTest.Contacts.class, "com.android.contacts");
        // the caller-ID service's page opens for contacts, not for unknown numbers
        app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putBoolean("services_items_openurl_contact_0", true)
                .putBoolean("services_items_openurl_number_0", false).commit();
        List<Runnable> lookups = new ArrayList<>();
        // AsyncTask work is captured in the list instead of run, so the test decides when each
        // contact lookup completes relative to row rebinding.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        CallsFragment calls = tab(start().get(), R.id.navigation_calls);
        ListView list = calls.getView().findViewById(R.id.listView);
        // One view is created and reused for every row below, as a ListView recycles a row.
        View view = calls.adapter.getView(0, null, list);
        finish(lookups);

        // a contact's call is logged; its row is scrolled away before its contact lookup ends
        db.insertCall("+79161110000", CallLog.Calls.INCOMING_TYPE, now - 60000); // in CallFlowTest.Contacts
        idle();
        calls.adapter.getView(1, view, list);
        // The reused view is bound to the contact's row and back to row 0 while both lookups are
        // pending, so the contact's result must not end up on the unknown number now shown.
        calls.adapter.getView(0, view, list);
        finish(lookups);
        String addContact = app.getString(R.string.action_add_to_contacts);
        String page = app.getString(R.string.view_number_reviews);
        // the unknown number's row now shown
        List<CharSequence> menu = Arrays.asList(shadowOf(longPress(calls, view, 0)).getItems());
        assertTrue(menu.contains(addContact));
        assertFalse(menu.contains(page));

        // the contact's row
        calls.adapter.getView(1, view, list);
        finish(lookups);
        menu = Arrays.asList(shadowOf(longPress(calls, view, 1)).getItems());
        assertFalse(menu.contains(addContact));
        assertTrue(menu.contains(page));
    }
}
