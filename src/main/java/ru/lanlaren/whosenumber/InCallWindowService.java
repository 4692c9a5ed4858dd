/*
 * Shows caller details in an overlay window during a call. Lookup results arrive through the
 * update methods and are merged into callState. They are written straight into the views only
 * while the window is shown and no main-thread task is pending. showWindow decides from call
 * direction, phase and preferences whether the window may appear, and posts its display to the
 * main thread. CommandReceiver moves the call into its conversation phase or hides the window. The
 * window position is saved and restored in default shared preferences under one key per direction
 * and phase.
 */
package ru.lanlaren.whosenumber;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.h_2;

import callerinfo.CallerInfo;
import callwindow.CallWindowState;
import checks.CallChecks;
import checks.NumberLists;
import cis.CisClient;
import contacts.ContactInfo;
import contacts.ContactNotifier;
import jobs.TaggedJob;
import region.RegionInfo;
import shared.SharedValues;
import spam.SpamInfo;
import storage.CallsDatabase;
import tasks.TaggedTask;
import threads.MainThreadExecutor;
import util.NumberUtils;
import util.PrefUtils;

public class InCallWindowService extends Service {
    /**
     * Merged lookup data for the current call; the update methods create it lazily and hideWindow
     * drops it.
     */
    public CallWindowState callState;
    public boolean incoming;
    /**
     * Only affects the position key of incoming calls in phase 0.
     */
    public boolean active;
    public boolean extraVisible;
    /**
     * 0 before the conversation starts, 1 after the callPhaseConversation command; selects which
     * preferences showWindow checks and which position key is used.
     */
    public int phase;
    public String number;
    public CommandReceiver receiver;
    public ViewGroup rootView;
    public int windowType;
    /**
     * Shared with the drag listener, which moves the window by editing x and y on this same
     * object.
     */
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public TextView nameView;
    public TextView numberView;
    public TextView contactView;
    public TextView regionView;
    public TextView carrierView;
    public TextView commentView;
    public TextView ratingView;
    public TextView statusView;
    public ImageView callsIcon;
    public TextView callsCountView;
    public ImageView smsIcon;
    public TextView smsCountView;
    public ImageView reportsIcon;
    public TextView reportsCountView;
    public Drawable normalIcon;
    public Drawable spamIcon;
    public Drawable unknownIcon;
    public TextView extraView;
    public LinearLayout infoLayout;
    public final ServiceBinder binder = new ServiceBinder();
    /**
     * Set once a show has been requested and cleared by hideWindow; the update methods only touch
     * views while it is set and updatePending is clear.
     */
    public boolean windowShown = false;
    /**
     * Set by showWindow and hideWindow just before they post main-thread work; view writes are
     * skipped while it stays set, but incoming data still goes into callState.
     */
    public boolean updatePending = false;
    /**
     * Gates showWindow and showIfReady; hideWindow clears it, so late lookup results for a
     * finished call are ignored.
     */
    public boolean running = false;

    /**
     * Returned by onBind; it adds no members of its own.
     */
    public final class ServiceBinder extends Binder {
    }

    /**
     * Static so the receiver can call it with the outer instance; it does nothing before
     * layoutParams exists. If preferences can't be opened the editor stays null and nothing is
     * written. Keys come from buildPhaseKey plus an x or y suffix, so each direction and phase
     * keeps its own position.
     */
    public static void savePosition(final InCallWindowService service) {
        if (service.layoutParams != null) {
            SharedPreferences preferences = null;
            try {
                preferences = PreferenceManager.getDefaultSharedPreferences(service);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = null;
            if (preferences != null) {
                editor = preferences.edit();
            }
            String base = service.buildPhaseKey();
            String key = androidx.activity.result.d_2.b(base, "x");
            int value = service.layoutParams.x;
            if (editor != null) {
                editor.putInt(key, value);
            }
            String key2 = androidx.activity.result.d_2.b(base, "y");
            int value2 = service.layoutParams.y;
            if (editor != null) {
                editor.putInt(key2, value2);
            }
            if (editor != null) {
                // commit writes synchronously, so the values are stored before restorePosition can
                // read them.
                editor.commit();
            }
        }
    }

    /**
     * Stores a contact result and refreshes only the views whose data changed. showIfReady runs
     * first, so data already held can show the window even when this contact is null or empty; an
     * empty contact is otherwise ignored.
     */
    public final void updateContact(String number, ContactInfo contact) {
        showIfReady(number);
        if (contact != null && !contact.empty) {
            showWindow(number);
            if (this.callState == null) {
                this.callState = new CallWindowState();
            }
            CallWindowState state = this.callState;
            if (state != null) {
                state.contact = contact;
                boolean suppressNotInBase = false;
                CallerInfo callerInfo;
                // The flag is set only for an unconfirmed contact, when non-empty caller info is
                // already held and the contact timestamp is older than thresholdTime; a null or -1
                // threshold disables it. E.g. threshold 1000 with timestamp 900 gives true, and
                // timestamp 1100 gives false.
                if (!contact.isConfirmed() && (callerInfo = this.callState.callerInfo) != null && !callerInfo.empty) {
                    Long threshold = SharedValues.thresholdTime;
                    if (threshold != null && threshold.longValue() != -1 && contact.timestamp < threshold.longValue()) {
                        suppressNotInBase = true;
                    }
                }
                this.callState.applyContact(suppressNotInBase);
                // Views are written only while the window is shown and no main-thread task is
                // pending; otherwise the data waits in callState.
                if (this.windowShown && !this.updatePending) {
                    if (this.callState.contactNameChanged) {
                        CallWindowState current = this.callState;
                        setContactName(current.contactName, current.callerInfo);
                    }
                    if (this.callState.regionChanged) {
                        CallWindowState current = this.callState;
                        setRegionText(current.region);
                    }
                    if (this.callState.ratingChanged) {
                        CallWindowState current = this.callState;
                        setRatingText(current.rating);
                    }
                    if (this.callState.carrierChanged) {
                        CallWindowState current = this.callState;
                        setCarrierText(current.carrier);
                    }
                    if (this.callState.commentChanged) {
                        CallWindowState current = this.callState;
                        updateCommentView(current.regionInfo, current.spamInfo);
                    }
                    if (this.callState.callerInfoChanged) {
                        CallWindowState current = this.callState;
                        updateCallDetails(current.callerInfo);
                    }
                    if (this.callState.nameChanged || this.callState.numberChanged) {
                        CallWindowState current = this.callState;
                        String name = current.nameText;
                        String numberText = current.numberText;
                        // The info block is hidden only when both the name and the number text are
                        // empty.
                        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(numberText)) {
                            this.infoLayout.setVisibility(View.GONE);
                        } else {
                            this.infoLayout.setVisibility(View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(name)) {
                            this.nameView.setText(null);
                            this.nameView.setVisibility(View.GONE);
                        } else {
                            this.nameView.setText(name);
                            this.nameView.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(numberText)) {
                            this.numberView.setText(numberText);
                            this.numberView.setVisibility(View.VISIBLE);
                        } else {
                            this.numberView.setVisibility(View.GONE);
                        }
                    }
                    updateExtraVisibility();
                }
            }
        }
    }

    /**
     * Stores a region result; the comment view is rebuilt from it together with any spam info
     * already held, since both feed the same text.
     */
    public final void updateRegionInfo(String number, RegionInfo regionInfo) {
        showIfReady(number);
        if (regionInfo != null && !regionInfo.empty) {
            showWindow(number);
            if (this.callState == null) {
                this.callState = new CallWindowState();
            }
            CallWindowState state = this.callState;
            if (state != null) {
                state.regionInfo = regionInfo;
                if (this.windowShown && !this.updatePending) {
                    updateCommentView(regionInfo, state.spamInfo);
                }
            }
        }
    }

    /**
     * Same flow as updateRegionInfo, but for spam results; the comment text is built from both
     * kinds.
     */
    public final void updateSpamInfo(String number, SpamInfo spamInfo) {
        showIfReady(number);
        if (spamInfo != null && !spamInfo.empty) {
            showWindow(number);
            if (this.callState == null) {
                this.callState = new CallWindowState();
            }
            CallWindowState state = this.callState;
            if (state != null) {
                state.spamInfo = spamInfo;
                if (this.windowShown && !this.updatePending) {
                    updateCommentView(state.regionInfo, spamInfo);
                }
            }
        }
    }

    /**
     * Stores caller info, then applies it unless a non-empty contact newer than thresholdTime is
     * held. In that case the data stays in callState but is neither applied nor shown.
     */
    public final void updateCallerInfo(String number, CallerInfo callerInfo) {
        showIfReady(number);
        if (callerInfo != null && !callerInfo.empty) {
            showWindow(number);
            if (this.callState == null) {
                this.callState = new CallWindowState();
            }
            CallWindowState state = this.callState;
            if (state != null) {
                state.callerInfo = callerInfo;
                ContactInfo contact = state.contact;
                if (contact != null && !contact.empty) {
                    Long threshold = SharedValues.thresholdTime;
                    // E.g. threshold 1000 with contact timestamp 1200 returns here; timestamp 800,
                    // or a null or -1 threshold, goes on to applyCallerInfo.
                    if (threshold != null && threshold.longValue() != -1 && this.callState.contact.timestamp > threshold.longValue()) {
                        return;
                    }
                }
                this.callState.applyCallerInfo();
                if (this.windowShown && !this.updatePending) {
                    updateCallDetails(this.callState.callerInfo);
                    // Region and rating are redrawn only when applying the caller info changed
                    // them.
                    if (this.callState.regionUpdatedByCaller) {
                        CallWindowState current = this.callState;
                        setRegionText(current.region);
                    }
                    if (this.callState.ratingUpdatedByCaller) {
                        CallWindowState current = this.callState;
                        setRatingText(current.rating);
                    }
                    updateExtraVisibility();
                }
            }
        }
    }

    /**
     * Loads the saved position for the current direction and phase into layoutParams; a missing
     * key or unreadable preferences gives 0, 0. The window itself is not laid out again here.
     */
    public final void restorePosition() {
        if (this.layoutParams != null) {
            SharedPreferences preferences = null;
            try {
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
            } catch (Exception e) {
            }
            String base = buildPhaseKey();
            String keyX = androidx.activity.result.d_2.b(base, "x");
            this.layoutParams.x = preferences != null ? preferences.getInt(keyX, 0) : 0;
            WindowManager.LayoutParams layoutParams = this.layoutParams;
            String keyY = androidx.activity.result.d_2.b(base, "y");
            layoutParams.y = preferences != null ? preferences.getInt(keyY, 0) : 0;
        }
    }

    /**
     * Requests the window at most once while windowShown stays set. Phase 0 checks the ringing
     * setting for incoming or outgoing calls. Phase 1 checks a separate after-start setting for
     * incoming calls and reuses the outgoing setting for outgoing ones. Any other phase value
     * shows without checks. Every preference defaults to true.
     */
    public final void showWindow(String number) {
        boolean show;
        if (this.running) {
            if (!this.windowShown) {
                boolean show2 = false;
                if (this.phase == 0) {
                    if (this.incoming) {
                        if (CallChecks.incomingEnabled(this) && PrefUtils.getBoolean((Context) this, "show_info_on_incoming_calls", true)) {
                            show2 = true;
                        }
                        if (!show2) {
                            return;
                        }
                    } else if (!CallChecks.outgoingEnabled(this) || !PrefUtils.getBoolean((Context) this, "show_info_on_outgoing_calls", true)) {
                        return;
                    }
                } else if (this.phase == 1) {
                    if (this.incoming) {
                        if (CallChecks.incomingEnabled(this) && PrefUtils.getBoolean((Context) this, "show_info_after_starting_on_incoming_calls", true)) {
                            show = true;
                        } else {
                            show = false;
                        }
                        if (!show) {
                            return;
                        }
                    } else if (!CallChecks.outgoingEnabled(this) || !PrefUtils.getBoolean((Context) this, "show_info_on_outgoing_calls", true)) {
                        return;
                    }
                }
                // Both flags are set before posting, so a second call returns at once and the
                // update methods stop writing views while updatePending is set.
                this.windowShown = true;
                this.updatePending = true;
                MainThreadExecutor.get(this).execute(new TaggedTask(2, this, number));
            }
        }
    }

    // Shows the window as soon as any piece of caller data is available.
    public final void showIfReady(String number) {
        // Checked in the order region, spam, caller info, contact; the first non-empty one sends
        // the call to showWindow, which still applies its preference checks.
        CallWindowState state = this.callState;
        if (state != null && !this.windowShown && this.running) {
            RegionInfo regionInfo = state.regionInfo;
            if (regionInfo == null || regionInfo.empty) {
                SpamInfo spamInfo = state.spamInfo;
                if (spamInfo == null || spamInfo.empty) {
                    CallerInfo callerInfo = state.callerInfo;
                    if (callerInfo == null || callerInfo.empty) {
                        ContactInfo contact = state.contact;
                        if (contact == null || contact.empty) {
                            return;
                        }
                    }
                }
            }
            showWindow(number);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Commands arrive as broadcasts with this action and a command string extra.
        this.receiver = new CommandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ru.lanlaren.whosenumber.InCallWindowService");
        registerReceiver(this.receiver, filter);
    }

    @Override
    public final void onDestroy() {
        // hideWindow runs first, so running is cleared and a shown window gets its hide task
        // posted before the receiver goes away.
        hideWindow();
        CommandReceiver commandReceiver = this.receiver;
        if (commandReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered; the error is only
                // logged so destruction completes.
                unregisterReceiver(commandReceiver);
            } catch (Exception e) {
                Log.e("InCallWindowService", e.toString());
            }
        }
        super.onDestroy();
        stopSelf();
    }

    /**
     * Handles two commands. callPhaseConversation moves to phase 1 and rechecks whether the window
     * should show. hideWindow may show a contact notifier and then hides the window. A null
     * intent, a missing or empty command, and unknown commands are ignored.
     */
    public final class CommandReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            String command;
            if (intent != null && (command = intent.getStringExtra("command")) != null && !TextUtils.isEmpty(command)) {
                if (command.equals("callPhaseConversation")) {
                    // Saved before phase becomes 1, so the position lands under the ringing-phase
                    // key and not the conversation key.
                    InCallWindowService.savePosition(InCallWindowService.this);
                    InCallWindowService.this.phase = 1;
                    String callNumber = InCallWindowService.this.number;
                    boolean hasInfo = false;
                    CallWindowState state = InCallWindowService.this.callState;
                    // Only null checks here, so a result object marked empty still counts as info.
                    if (state != null && (state.regionInfo != null || state.spamInfo != null || state.callerInfo != null || state.contact != null)) {
                        hasInfo = true;
                    }
                    boolean show = true;
                    if (!InCallWindowService.this.incoming) {
                        if (!CallChecks.outgoingEnabled(InCallWindowService.this) || !PrefUtils.getBoolean((Context) InCallWindowService.this, "show_info_on_outgoing_calls", true)) {
                            show = false;
                        }
                        if (!show) {
                            InCallWindowService.this.hideWindow();
                        } else if (hasInfo) {
                            InCallWindowService.this.showWindow(callNumber);
                        }
                    } else {
                        if (!CallChecks.incomingEnabled(InCallWindowService.this) || !PrefUtils.getBoolean((Context) InCallWindowService.this, "show_info_after_starting_on_incoming_calls", true)) {
                            show = false;
                        }
                        if (!show) {
                            InCallWindowService.this.hideWindow();
                        } else {
                            InCallWindowService.this.showWindow(callNumber);
                        }
                    }
                    // Loads the phase-1 position after the save above, then posts a TaggedJob only
                    // when the window manager, root view and layout params exist.
                    InCallWindowService.this.restorePosition();
                    if (InCallWindowService.this.windowManager != null && InCallWindowService.this.rootView != null && InCallWindowService.this.layoutParams != null) {
                        MainThreadExecutor.get(InCallWindowService.this).execute(new TaggedJob(2, InCallWindowService.this));
                    }
                } else if (command.equals("hideWindow")) {
                    InCallWindowService.savePosition(InCallWindowService.this);
                    if (InCallWindowService.this.running) {
                        String number = InCallWindowService.this.number;
                        // The notifier path needs a running service, a non-empty number, the
                        // conversation phase, enabled contact lookup, and a number that
                        // NumberLists.contains does not report.
                        if (!TextUtils.isEmpty(number) && InCallWindowService.this.phase == 1 && ContactInfo.isLookupEnabled(InCallWindowService.this) && !NumberLists.contains(InCallWindowService.this, number, false)) {
                            CisClient cisServiceConnector = CisClient.getInstance(InCallWindowService.this);
                            Intent cisIntent = new Intent("ru.lanlaren.cisservice");
                            cisIntent.setPackage("ru.lanlaren.whosenumber");
                            boolean showNotifier = false;
                            String clearedNumber = NumberUtils.normalize(InCallWindowService.this, number);
                            CallsDatabase db = CallsDatabase.getInstance(InCallWindowService.this);
                            // Opened lazily. If it still isn't open, callsCount stays 0 and the request
                            // path runs.
                            if (db.database == null || !db.database.isOpen()) {
                                db.open();
                            }
                            long callsCount = 0;
                            if (db.database != null && db.database.isOpen()) {
                                // Counts stored call records for the normalized number.
                                callsCount = DatabaseUtils.queryNumEntries(db.database, "calls_records", "number = ?", new String[]{String.valueOf(clearedNumber)});
                            }
                            // Short-circuits: with 3 or more records no request is made and no
                            // notifier shows. With fewer, the notifier shows when request returns
                            // false or the intent holds no result; e.g. 2 records and a failed
                            // request show it.
                            if (callsCount < 3 && (!cisServiceConnector.request(clearedNumber, cisIntent) || !ContactInfo.hasResult(cisIntent))) {
                                showNotifier = true;
                            }
                            if (showNotifier) {
                                ContactNotifier.show(InCallWindowService.this, NumberUtils.format(InCallWindowService.this, number));
                            }
                        }
                    }
                    // Runs for every hideWindow command, after the optional notifier.
                    InCallWindowService.this.hideWindow();
                }
            }
        }
    }

    /**
     * Builds the prefix for position keys. Incoming phase 0 gives incoming_active_phase_0 or
     * incoming_sleep_phase_0, depending on active. Incoming phase 1 gives incoming_phase_1.
     * Outgoing calls give outgoing_phase_0 or outgoing_phase_1.
     */
    public final String buildPhaseKey() {
        StringBuilder sb = new StringBuilder();
        if (this.incoming) {
            sb.append("incoming");
            if (this.phase == 0) {
                sb.append('_');
                sb.append(this.active ? "active" : "sleep");
            }
        } else {
            sb.append("outgoing");
        }
        sb.append("_phase_");
        sb.append(this.phase);
        return sb.toString();
    }

    /**
     * Always clears running, number and callState, so later results are dropped and the next call
     * starts clean. Only a shown window sets updatePending and posts the hide task, and only when
     * the window manager and root view exist.
     */
    public final void hideWindow() {
        this.running = false;
        this.number = null;
        this.callState = null;
        if (this.windowShown) {
            this.windowShown = false;
            this.updatePending = true;
            if (this.windowManager != null && this.rootView != null) {
                MainThreadExecutor.get(this).execute(new h_2(3, this));
            }
        }
    }

    /**
     * Visibility is only changed when it differs.
     */
    public final void updateExtraVisibility() {
        int expected;
        if (this.extraVisible) {
            expected = View.VISIBLE;
        } else {
            expected = View.GONE;
        }
        if (this.extraView.getVisibility() != expected) {
            this.extraView.setVisibility(expected);
        }
    }

    /**
     * Picks the text by which inputs are present: region alone uses region.describe, spam alone
     * spam.describe, and both spam.describeWith(region). With neither, or an empty result, the
     * view is cleared and hidden.
     */
    public final void updateCommentView(RegionInfo region, SpamInfo spam) {
        String commentText = null;
        if (region != null && spam == null) {
            commentText = region.describe();
        } else if (spam != null && region == null) {
            commentText = spam.describe();
        } else if (!(spam == null || region == null)) {
            commentText = spam.describeWith(region);
        }
        if (TextUtils.isEmpty(commentText)) {
            this.commentView.setText(null);
            this.commentView.setVisibility(View.GONE);
            return;
        }
        this.commentView.setText(commentText);
        this.commentView.setVisibility(View.VISIBLE);
    }

    /**
     * While non-empty caller info is present this leaves contactView alone, since
     * updateCallDetails writes its title and status icon. Otherwise it shows the name, or hides
     * the view for an empty name, and clears the left icon.
     */
    public final void setContactName(String name, CallerInfo callerInfo) {
        if (!TextUtils.isEmpty(name)) {
            if (callerInfo == null || callerInfo.empty) {
                this.contactView.setVisibility(View.VISIBLE);
                this.contactView.setText(name);
            } else {
                return;
            }
        } else {
            this.contactView.setVisibility(View.GONE);
            this.contactView.setText(null);
        }
        this.contactView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Null or empty text hides the view instead of leaving a blank line; setRatingText and
     * setCarrierText follow the same rule.
     */
    public final void setRegionText(String region) {
        if (TextUtils.isEmpty(region)) {
            this.regionView.setText(null);
            this.regionView.setVisibility(View.GONE);
            return;
        }
        this.regionView.setText(region);
        this.regionView.setVisibility(View.VISIBLE);
    }

    public final void setRatingText(String rating) {
        if (TextUtils.isEmpty(rating)) {
            this.ratingView.setText(null);
            this.ratingView.setVisibility(View.GONE);
            return;
        }
        this.ratingView.setText(rating);
        this.ratingView.setVisibility(View.VISIBLE);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Every bind gets the same binder object.
        return this.binder;
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Writes caller info into the contact line, status icon and counters. Null or empty info
     * clears statusView and hides all counters without touching contactView.
     */
    public final void updateCallDetails(CallerInfo callerInfo) {
        if (callerInfo == null || callerInfo.empty) {
            this.statusView.setText(null);
            this.statusView.setVisibility(View.GONE);
        } else {
            this.contactView.setText(callerInfo.title);
            this.contactView.setVisibility(View.VISIBLE);
            // The spam flag wins over status. Otherwise a status below 0 shows no icon, 0 the
            // normal icon, 2 the spam icon, and any other value such as 1 or 3 the unknown icon.
            if (!callerInfo.spam) {
                int status = callerInfo.status;
                if (status < 0) {
                    this.contactView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else if (status == 0) {
                    this.contactView.setCompoundDrawablesWithIntrinsicBounds(this.normalIcon, null, null, null);
                } else if (status != 2) {
                    this.contactView.setCompoundDrawablesWithIntrinsicBounds(this.unknownIcon, null, null, null);
                } else {
                    this.contactView.setCompoundDrawablesWithIntrinsicBounds(this.spamIcon, null, null, null);
                }
            } else {
                this.contactView.setCompoundDrawablesWithIntrinsicBounds(this.spamIcon, null, null, null);
            }
            // Each counter is shown with its icon only when it is at least 0; e.g. calls 5 and sms
            // -1 shows the calls pair and hides the sms pair.
            if (callerInfo.hasCounters) {
                int calls = callerInfo.callsCount;
                if (calls >= 0) {
                    this.callsIcon.setVisibility(View.VISIBLE);
                    this.callsCountView.setVisibility(View.VISIBLE);
                    this.callsCountView.setText(String.valueOf(calls));
                } else {
                    this.callsIcon.setVisibility(View.GONE);
                    this.callsCountView.setVisibility(View.GONE);
                }
                int reports = callerInfo.reportsCount;
                if (reports >= 0) {
                    this.reportsIcon.setVisibility(View.VISIBLE);
                    this.reportsCountView.setVisibility(View.VISIBLE);
                    this.reportsCountView.setText(String.valueOf(reports));
                } else {
                    this.reportsIcon.setVisibility(View.GONE);
                    this.reportsCountView.setVisibility(View.GONE);
                }
                int sms = callerInfo.smsCount;
                if (sms >= 0) {
                    this.smsIcon.setVisibility(View.VISIBLE);
                    this.smsCountView.setVisibility(View.VISIBLE);
                    this.smsCountView.setText(String.valueOf(sms));
                    return;
                }
                this.smsIcon.setVisibility(View.GONE);
                this.smsCountView.setVisibility(View.GONE);
                return;
            }
        }
        // Reached when the info is empty or carries no counters; both cases hide all three pairs.
        this.callsIcon.setVisibility(View.GONE);
        this.callsCountView.setVisibility(View.GONE);
        this.reportsIcon.setVisibility(View.GONE);
        this.reportsCountView.setVisibility(View.GONE);
        this.smsIcon.setVisibility(View.GONE);
        this.smsCountView.setVisibility(View.GONE);
    }

    public final void setCarrierText(String carrier) {
        if (TextUtils.isEmpty(carrier)) {
            this.carrierView.setText(null);
            this.carrierView.setVisibility(View.GONE);
            return;
        }
        this.carrierView.setText(carrier);
        this.carrierView.setVisibility(View.VISIBLE);
    }
}
