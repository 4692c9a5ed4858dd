/*
 * Plays calls the way telecom and the system deliver them, and reads back what the app does. setUp
 * grants permissions, overlay rights and the call-screening role, and registers a contacts
 * provider with one number. It allows the cis and geo services, builds an InCallService whose
 * binder answers bind requests, and creates the screening service. screen passes Call.Details to
 * onScreenCall and feeds the resulting start intent to the InCallService. reply and phoneState
 * send the lookup replies and call states, while windows, logged and lastResponse read the
 * overlays, call-log rows and screening verdict.
 */
package ru.lanlaren.whosenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCallScreeningService;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.calls.CallsDatabase;
import app.offlinedb.DatabaseRegistry;
import app.util.AppUtils;
import numbers.NumberUtils;
import callutil.CallInfoOverlay;
import cis.services.CisUtils;

/**
 * J6-J8: calls reach the app as telecom and the system deliver them (screening service, phone-state
 * broadcasts); lookup services answer with their reply broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    static final String CONTACT = "+79161110000";
    static final String NUMBER = "+79162223344";

    /** The contacts provider, holding one phone number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            if (CONTACT.equals(uri.getLastPathSegment())) cursor.addRow(new Object[]{1});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    Application app;
    ServiceController<InCallService> inCall;
    CallScreeningServiceImpl screening;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The sandbox keeps statics between tests; a new process opens its own call log.
        CallsDatabase.instance = null;
        // The cached own-regions list is a static too, so it is cleared for the same reason.
        NumberUtils.ownRegions = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        ((ShadowRoleManager) Shadow.extract(app.getSystemService(RoleManager.class))).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        // Registering under the authority com.android.contacts sends contacts queries in the
        // sandbox to this provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        app.getSharedPreferences("cis", Context.MODE_PRIVATE).edit().putBoolean("service_allowed", true).commit();
        app.getSharedPreferences("geo", Context.MODE_PRIVATE).edit().putBoolean("service_allowed", true).commit();
        createInCallService();
        screening = Robolectric.buildService(CallScreeningServiceImpl.class).create().get();
    }

    /** The system creates InCallService when it is bound; the binding gets its binder. */
    void createInCallService() {
        inCall = Robolectric.buildService(InCallService.class).create();
        // After this, a bindService call for InCallService receives this instance's binder, so the
        // test inspects the same instance the app talks to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InCallService.class),
                inCall.get().onBind(new Intent()));
    }

    static Call.Details details(String number, int direction) {
        // Only the number and the direction change between calls. The state is always ringing, the
        // call id is "id" plus the number, and the handle is a tel: Uri.
        return new Call.Details(Call.STATE_RINGING, "id" + number, Uri.fromParts("tel", number, null), 1, null, 1,
                null, 0, 0, null, 0, null, 0, null, new Bundle(), new Bundle(), 0, null, direction, 0, null);
    }

    /** Telecom screens the call; the started InCallService gets its start command. */
    void screen(String number, int direction) {
        screening.onScreenCall(details(number, direction));
        // The screening service must have started InCallService. startCommand then delivers that
        // intent with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        inCall.withIntent(started).startCommand(0, 1);
        idle();
    }

    /** The app's default preferences, where the settings live. */
    SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    CallScreeningService.CallResponse lastResponse() {
        // Optional.get throws when no response has been given yet, so tests that expect a held
        // call check isPresent instead.
        return ((ShadowCallScreeningService) Shadow.extract(screening)).getLastRespondToCallInput().get().getCallResponse();
    }

    /**
     * queryNumEntries counts the call-log rows with this number and type. The assertions use 1 for
     * allowed incoming calls, 6 for rejected calls and 2 for outgoing calls.
     */
    long logged(String number, int type) {
        return DatabaseUtils.queryNumEntries(CallsDatabase.getInstance(app).database, "calls_records",
                "number = ? AND type = ?", new String[]{number, String.valueOf(type)});
    }

    void reply(String action, Bundle extras) {
        // setPackage delivers the reply only to this app's receivers, and idling then lets them
        // run.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtras(extras));
        idle();
    }

    /**
     * The geo reply uses protocol version 3 and passes the number as callid, which ties the reply
     * to the pending call.
     */
    static Bundle geoReply(String number) {
        Bundle b = new Bundle();
        b.putString("number", number);
        b.putString("callid", number);
        b.putString("protocol_version", "3");
        b.putBoolean("data_valid", true);
        b.putString("operator", "Operator A");
        b.putString("region", "Region B");
        return b;
    }

    static Bundle cisReply(String number, String name, String negative) {
        Bundle b = new Bundle();
        b.putString("number", number);
        b.putString("callid", number);
        b.putString("protocol_version", "2");
        b.putBoolean("data_valid", true);
        b.putString("di_displayname", name);
        b.putString("di_phonenumber", number);
        b.putString("di_negative_count", negative);
        return b;
    }

    /**
     * The oci reply ties itself to the call through "tag" rather than "callid".
     */
    static Bundle ociReply(String number, String title, String description) {
        Bundle b = new Bundle();
        b.putString("number", number);
        b.putString("tag", number);
        b.putBoolean("data_valid", true);
        b.putInt("community_rating", 2);
        b.putString("community_title", title);
        b.putString("community_description", description);
        return b;
    }

    void phoneState(String state) {
        // The broadcast has no package set, like the system's phone-state broadcast.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle();
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same moment, so every call starts a gesture of
        // its own.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void j6_contactAllowed_exceptContactsRejectsAndLogsBlocked() {
        screen(CONTACT, Call.Details.DIRECTION_INCOMING);
        assertFalse(lastResponse().getDisallowCall());
        // The contact is allowed, and its sum of 0 shows it is logged neither as allowed type 1
        // nor as rejected type 6.
        assertEquals(0, logged(CONTACT, 1) + logged(CONTACT, 6));

        settings().edit()
                .putBoolean("oci_block_everything_except_contacts", true).commit();
        screen(NUMBER, Call.Details.DIRECTION_INCOMING);
        CallScreeningService.CallResponse response = lastResponse();
        // Under the contacts-only rule a non-contact is disallowed, rejected and not notified,
        // logged as type 6, and given no overlay.
        assertTrue(response.getDisallowCall() && response.getRejectCall() && response.getSkipNotification());
        assertEquals(1, logged(NUMBER, 6));
        assertNull(inCall.get().callSession);
    }

    @Test
    public void j6_negativeRatingBlocksWhenBlockByRatingOn() {
        settings().edit()
                .putBoolean("oci_block_by_rating", true).commit();
        screen(NUMBER, Call.Details.DIRECTION_INCOMING);
        // With block-by-rating on, screening waits for a lookup, so no verdict exists yet.
        assertFalse(((ShadowCallScreeningService) Shadow.extract(screening)).getLastRespondToCallInput().isPresent());

        reply("ru.lanlaren.cisservice", cisReply(NUMBER, "Spam", "7"));
        // The cis reply's negative count of "7" then rejects the call.
        assertTrue(lastResponse().getRejectCall());
        assertEquals(1, logged(NUMBER, 6));
    }

    @Test
    public void j6j7_allowedCallLogged_windowFilledAndFollowsPhases() {
        screen(NUMBER, Call.Details.DIRECTION_INCOMING);
        assertFalse(lastResponse().getDisallowCall());
        // An allowed call is logged as type 1 as soon as it is screened.
        assertEquals(1, logged(NUMBER, 1));
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);

        reply("ru.lanlaren.geoservice", geoReply(NUMBER));
        reply("ru.lanlaren.cisservice", cisReply(NUMBER, "Pizza shop", "1"));
        CallInfoOverlay window = inCall.get().callSession;
        assertEquals(1, windows().size());
        View root = windows().get(0);
        assertEquals(NUMBER, ((TextView) root.findViewById(R.id.phoneNumber)).getText().toString());
        // The geo overlay line joins operator and region with a comma: "Operator A" and "Region B"
        // give "Operator A, Region B".
        assertEquals("Operator A, Region B", ((TextView) root.findViewById(R.id.incallGeoInfo)).getText().toString());
        assertEquals("Pizza shop", ((TextView) root.findViewById(R.id.incallName)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.tvServiceNegativeCount)).getText().toString());
        // The ongoing notification with id 1 carries the same geo text in its title.
        Notification ongoing = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertTrue(ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("Operator A, Region B"));

        // Locked at first: a drag moves nothing. Unlocked, it moves the window and keeps the
        // position under the ringing phase's key.
        touch(root, MotionEvent.ACTION_DOWN, 0, 0);
        touch(root, MotionEvent.ACTION_MOVE, 30, 40);
        // While locked, the 30 by 40 move leaves x at 0.
        assertEquals(0, window.layoutParams.x);
        root.findViewById(R.id.lockButton).performClick();
        touch(root, MotionEvent.ACTION_DOWN, 0, 0);
        touch(root, MotionEvent.ACTION_MOVE, 30, 40);
        touch(root, MotionEvent.ACTION_UP, 30, 40);
        SharedPreferences prefs = settings();
        // Unlocked, the same drag saves its y offset of 40 under the key for ringing phase 0.
        assertEquals(40, prefs.getInt("incoming_active_phase_0y", -1));

        // A preset x of 100 for phase 1 is applied when the call goes off-hook, and the same
        // single window moves.
        prefs.edit().putInt("incoming_phase_1x", 100).commit();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(1, window.phase);
        assertEquals(100, window.layoutParams.x);
        assertEquals(1, windows().size());

        // Idle ends the call: the window is removed, the session is cleared and the service stops
        // itself.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(windows().isEmpty());
        assertNull(inCall.get().callSession);
        assertTrue(shadowOf(inCall.get()).isStoppedBySelf());
        // After a conversation with an unknown number the user is asked for a review.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(AppUtils.REVIEW_NOTIFICATION_ID));
    }

    @Test
    public void j7_offlineReviewFillsTheWindowsDetailLine() throws Exception {
        // A downloaded offline database (here an empty one) turns the offline lookup on.
        File stable = CisUtils.getStableDir(app);
        stable.mkdirs();
        new File(stable, "version").createNewFile();
        new File(stable, "index").createNewFile();
        DatabaseRegistry.reloadStable();
        createInCallService();
        screen(NUMBER, Call.Details.DIRECTION_INCOMING);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);

        // The window is built with an empty rating row, then filled from the review.
        reply("ru.lanlaren.ociservice", ociReply(NUMBER, "Debt collector", "Calls about loans"));
        TextView detail = windows().get(0).findViewById(R.id.incallYACBInfo);
        // The review description goes into the detail line, and that line is made visible.
        assertEquals("Calls about loans", detail.getText().toString());
        assertEquals(View.VISIBLE, detail.getVisibility());
    }

    @Test
    public void j8_outgoingCallShowsWindowAndIsLoggedOutgoing() {
        settings().edit().putBoolean("large_fonts", true).commit();
        screen(NUMBER, Call.Details.DIRECTION_OUTGOING);
        // Outgoing calls are logged as type 2 at screening time.
        assertEquals(1, logged(NUMBER, 2));

        reply("ru.lanlaren.geoservice", geoReply(NUMBER));
        assertEquals(1, windows().size());
        // Large fonts on the dark theme: the window's text takes the style's 18sp and white.
        TextView text = windows().get(0).findViewById(R.id.incallGeoInfo);
        // 18sp is converted through the display metrics to pixels and compared with a tolerance of
        // 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, app.getResources().getDisplayMetrics()),
                text.getTextSize(), 0.01f);
        assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
        // The close button removes the window without any change of call state.
        windows().get(0).findViewById(R.id.closeButton).performClick();
        idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void j6_ownRegionsRuleBlocksOnlyOtherRegions() {
        // While the list is still empty the rule blocks nothing.
        settings().edit().putBoolean("oci_block_everything_except_own_regions", true).commit();
        screen("+12015550123", Call.Details.DIRECTION_INCOMING);
        // With the rule on but no list saved, the first number is let through.
        assertFalse(lastResponse().getDisallowCall());

        // Saving a list drops the cached one, as the settings dialog does.
        settings().edit().putString("own_regions_list", "Tver~Moscow").commit();
        // Clearing the cache makes the next screening read the list just saved. The list is split
        // on "~" into Tver and Moscow.
        NumberUtils.ownRegions = null;
        // The first number is in the listed regions: it is allowed and logged as type 1. The
        // second is outside them: it is rejected and logged as type 6.
        screen("+74951234567", Call.Details.DIRECTION_INCOMING);
        assertFalse(lastResponse().getDisallowCall());
        assertEquals(1, logged("+74951234567", 1));

        screen("+14155552671", Call.Details.DIRECTION_INCOMING);
        assertTrue(lastResponse().getRejectCall());
        assertEquals(1, logged("+14155552671", 6));
    }

    @Test
    public void j6_ratingLookupTimeoutAllowsCall_thenWatchdogEndsUnrungCall() {
        settings().edit()
                .putBoolean("oci_block_by_rating", true).commit();
        screen(NUMBER, Call.Details.DIRECTION_INCOMING);
        // No lookup answers within 4.5 s: the call goes through unblocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertFalse(lastResponse().getDisallowCall());
        assertEquals(1, logged(NUMBER, 1));
        assertNotNull(inCall.get().callSession);

        // The phone never rang (no PHONE_STATE): 5 s later the service leaves the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(inCall.get().callSession);
        assertTrue(shadowOf(inCall.get()).isStoppedBySelf());
    }

    @Test
    public void j8_outgoingCallBroadcastStartsInCallServiceForTheNumber() {
        // The number arrives with spaces and dashes, yet the log row is counted under NUMBER. So
        // "+7 916 222-33-44" is stored as "+79162223344".
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+7 916 222-33-44"));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The broadcast leads to a start intent with this action, and the test then delivers it to
        // the InCallService as a start command.
        assertEquals("ru.lanlaren.whosenumber.InCallService.startoncall", started.getAction());
        inCall.withIntent(started).startCommand(0, 1);
        assertEquals(1, logged(NUMBER, 2));
        assertNotNull(inCall.get().callSession);
    }
}
