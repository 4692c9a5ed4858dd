/*
 * Handles broadcasts for the in-call service; the mode set at construction picks what one instance
 * decodes: 0 review details (CallInfo), 1 number-portability data (MNPDescription), 2 call-record
 * summaries (CallRecord), 3 caller info (CisDescription), and any other value reads commands from
 * the "command" extra. A reply is accepted only if its number equals the number echoed in the
 * reply and is still in the service's matching pending set. It is removed first, so a duplicate is
 * ignored. Accepted data updates the overlay and the shared CallInfoState, then refreshes the
 * notification. Modes 0 and 3 may also complete block checks, and 1 and 3 may ask for the data
 * again.
 */
package callutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.calldb.CisRecordStore;
import callinfo.CallInfo;
import callrecord.CallRecord;
import app.calls.CallUtils;
import app.cis.description.CisDescription;
import app.calls.CallsDatabase;
import androidx.core.content.ContextCompat;
import mnp.MNPDescription;
import cis.services.CisUtils;
import numbers.NumberUtils;
import app.offlinedb.DatabaseRegistry;
import ru.lanlaren.whosenumber.InCallService;
import app.util.AppUtils;

public final class InCallEventReceiver extends BroadcastReceiver {

    /**
     * Picks the branch of onReceive and never changes, so one receiver instance serves one reply
     * type.
     */
    public final int mode;
    public final InCallService service;

    public InCallEventReceiver(InCallService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0: {
                Bundle reply = intent.getExtras();
                // Without extras there is nothing to decode and the broadcast is dropped.
                if (reply != null) {
                    CallInfo details = new CallInfo(reply);

                    // The number must be present, equal the expected number echoed back, and still
                    // be pending in ociNumbers; late or foreign replies fail here.
                    if (details.number != null
                            && details.number.equals(details.expectedNumber)
                            && service.ociNumbers.contains(details.number)) {
                        // Removing the number before any UI work makes a second identical reply
                        // fail the contains check above.
                        service.ociNumbers.remove(details.number);
                        String number = details.number;

                        // Overlay and notification updates need a live session and overlay
                        // permission, but the block-check completion below runs either way.
                        if (service.callSession != null && CallUtils.canDrawOverlays(service)) {
                            // The overlay receives every accepted result, including empty ones;
                            // only non-empty ones reach the shared state.
                            service.callSession.onDetailsLoaded(number, details);
                            if (!details.empty) {
                                CallInfoState info = service.callInfo;
                                if (info != null) {
                                    info.reviewDetails = details;
                                    // With no caller info, or only empty caller info, the review
                                    // details are applied without any time comparison.
                                    if (info.callerInfo == null || info.callerInfo.isEmpty) {
                                        info.applyDetails();
                                        InCallService.showNotification(service, InCallService.getIconResource(service.callInfo),
                                                InCallService.buildTitle(service.callInfo), InCallService.buildDetailsText(service.callInfo));
                                    } else {
                                        // Reference time, as in CallInfoOverlay: the result's own
                                        // timestamp, else the offline-DB update time when a
                                        // database is loaded, else -1, meaning no limit.
                                        long timeout;
                                        if (details.hasTimestamp()) {
                                            // info is service.callInfo and its reviewDetails was
                                            // just set to details, so this is the reply's own
                                            // timestamp.
                                            timeout = service.callInfo.reviewDetails.timestamp;
                                        } else {
                                            if (DatabaseRegistry.isAvailable()) {
                                                timeout = DatabaseRegistry.lastUpdateTime;
                                            } else {
                                                timeout = -1;
                                            }
                                        }

                                        // The details win only when the caller info is not newer
                                        // than the reference time. For example, caller info
                                        // requested at 1000 with a reference of 1500 is replaced,
                                        // while caller info requested at 2000 is kept and the
                                        // notification is left unchanged.
                                        if (timeout == -1 || service.callInfo.callerInfo.requestTime <= timeout) {
                                            service.callInfo.applyDetails();
                                            InCallService.showNotification(service, InCallService.getIconResource(service.callInfo),
                                                    InCallService.buildTitle(service.callInfo), InCallService.buildDetailsText(service.callInfo));
                                        }
                                    }
                                }
                            }
                        }

                        // Runs only while blocking by rating is on and an OCI check is waiting;
                        // completeRequest clears service.ociCheck, so later replies skip this.
                        if (service.blockByRating && service.ociCheck != null) {
                            try {
                                // A block needs a valid, non-empty result that either carries the
                                // reply's should_block flag (needRerequest) or has resultCode 2.
                                // blockByRating already holds here.
                                boolean block = details.dataValid && !details.empty && (details.needRerequest || service.blockByRating && details.resultCode == 2);
                                // Passing null means allow and 1 means block; ResponseCallback
                                // then shows or blocks the call.
                                service.ociCheck.completeRequest(!block ? null : 1);
                            } catch (Exception ex) {
                                // A failing completion is logged so the rest of the broadcast
                                // handling is unaffected.
                                Log.e("InCallService", ex.toString());
                            }
                        }
                    }
                }

                break;
            }
            case 1: {
                Bundle reply = intent.getExtras();
                if (reply != null) {
                    MNPDescription mnpInfo = new MNPDescription(reply);

                    // For this reply type the echo field is callId, and the pending set is
                    // notifiedNumbers.
                    if (mnpInfo.number != null
                            && mnpInfo.number.equals(mnpInfo.callId)
                            && service.notifiedNumbers.contains(mnpInfo.number)) {
                        service.notifiedNumbers.remove(mnpInfo.number);
                        String number = mnpInfo.number;

                        if (service.callSession != null && CallUtils.canDrawOverlays(service)) {
                            CallInfoOverlay overlay = service.callSession;

                            // showIfAllowed runs for every accepted reply, but show and the state
                            // update run only when data is present.
                            overlay.showIfAllowed(number);
                            if (!mnpInfo.noData) {
                                overlay.show(number);
                                // The state is created lazily, so the rating can be stored even
                                // before any other reply has arrived.
                                if (overlay.state == null) {
                                    overlay.state = new CallInfoState();
                                }

                                overlay.state.ratingDetails = mnpInfo;
                                // The summary is redrawn only when the overlay is on screen and
                                // not busy; the stored summary, which may be null, is passed along
                                // with the new rating.
                                if (overlay.isShown && !overlay.isBusy)
                                    overlay.updateSummary(overlay.state.summaryDetails, mnpInfo);
                            }

                            if (!mnpInfo.noData && service.callInfo != null) {
                                service.callInfo.ratingDetails = mnpInfo;
                                InCallService.showNotification(service, InCallService.getIconResource(service.callInfo),
                                        InCallService.buildTitle(service.callInfo), InCallService.buildDetailsText(service.callInfo));
                            }
                        }

                        // The data is asked for again only while the service is in the foreground.
                        if (service.foreground) {
                            if (mnpInfo.dataValid) {
                                // A cached response older than 86400000 ms (24 hours) is asked for
                                // again; requested 25 hours ago it is, requested 23 hours ago
                                // nothing happens.
                                if (mnpInfo.responseCached
                                        && System.currentTimeMillis() - mnpInfo.requestTime > 86400000L) {
                                    boolean network = CisUtils.isNetworkAvailable(context, false);
                                    // When online the request goes out at once; when offline,
                                    // DelayedNotifyTask tries again after 1000 ms and checks the
                                    // network itself.
                                    if (network) {
                                        this.service.showCallerInfo(context, CisUtils.isNetworkAvailable(context, false), context.getPackageName(), mnpInfo.number,
                                                mnpInfo.callId, mnpInfo.tag, true);
                                    } else {
                                        Handler handler = new Handler();
                                        Runnable task = new DelayedNotifyTask(this, mnpInfo, context, 0);
                                        handler.postDelayed(task, 1000L);
                                    }
                                }
                            } else if (!mnpInfo.internetAvailable) {
                                Handler handler = new Handler();
                                Runnable task = new DelayedNotifyTask(this, mnpInfo, context, 1);
                                handler.postDelayed(task, 1000L);
                            }
                        }
                    }
                }

                break;
            }
            case 2: {
                Bundle reply = intent.getExtras();
                if (reply != null) {
                    CallRecord callRecord = new CallRecord(reply);

                    // Here the echo field is expectedNumber and the pending set is geoNumbers.
                    if (callRecord.number != null
                            && callRecord.number.equals(callRecord.expectedNumber)
                            && service.geoNumbers.contains(callRecord.number)) {
                        service.geoNumbers.remove(callRecord.number);
                        String number = callRecord.number;

                        if (service.callSession != null && CallUtils.canDrawOverlays(service)) {
                            CallInfoOverlay session = service.callSession;
                            session.showIfAllowed(number);
                            // A reply with noData still triggers showIfAllowed but leaves the
                            // stored state and the notification unchanged.
                            if (!callRecord.noData) {
                                session.show(number);
                                if (session.state == null) {
                                    session.state = new CallInfoState();
                                }

                                session.state.summaryDetails = callRecord;
                                if (session.isShown) {
                                    if (!session.isBusy) {
                                        // Mirrors mode 1: the new summary is drawn together with
                                        // whatever rating is already stored.
                                        session.updateSummary(callRecord, session.state.ratingDetails);
                                    }
                                }
                            }

                            if (!callRecord.noData && service.callInfo != null) {
                                service.callInfo.summaryDetails = callRecord;
                                InCallService.showNotification(service, InCallService.getIconResource(service.callInfo),
                                        InCallService.buildTitle(service.callInfo), InCallService.buildDetailsText(service.callInfo));
                            }
                        }
                    }
                }

                break;
            }
            case 3: {
                Bundle reply = intent.getExtras();
                if (reply != null) {
                    CisDescription cisDescription = new CisDescription(reply);

                    // Here the echo field is callId and the pending set is cisNumbers.
                    if (cisDescription.number != null
                            && cisDescription.number.equals(cisDescription.callId)
                            && service.cisNumbers.contains(cisDescription.number)) {
                        service.cisNumbers.remove(cisDescription.number);
                        String number= cisDescription.number;

                        if (service.callSession != null && CallUtils.canDrawOverlays(service)) {
                            // The overlay receives every accepted result, even an empty one.
                            service.callSession.onNumberInfo(number, cisDescription);
                            if (!cisDescription.isEmpty && service.callInfo != null) {
                                service.callInfo.callerInfo = cisDescription;
                                // Tells applyInfo whether the stored review details should win
                                // over this caller info.
                                boolean preferReview = false;

                                // A user review never gives way to the review details.
                                if (!cisDescription.isUserReview()) {
                                    CallInfo reviewDetails = service.callInfo.reviewDetails;
                                    if (reviewDetails != null && !reviewDetails.empty) {
                                        long timeout;
                                        if (reviewDetails.hasTimestamp()) {
                                            timeout = service.callInfo.reviewDetails.timestamp;
                                        } else {
                                            if (DatabaseRegistry.isAvailable()) {
                                                timeout = DatabaseRegistry.lastUpdateTime;
                                            } else {
                                                timeout = -1;
                                            }
                                        }

                                        // Caller info requested strictly before the reference time
                                        // gives way, for example 1000 against 1500; with no
                                        // reference (-1) the caller info always wins.
                                        if (timeout != -1 && cisDescription.requestTime < timeout) {
                                            preferReview = true;
                                        }
                                    }
                                }

                                service.callInfo.applyInfo(service, preferReview);
                                InCallService.showNotification(service, InCallService.getIconResource(service.callInfo),
                                        InCallService.buildTitle(service.callInfo), InCallService.buildDetailsText(service.callInfo));
                            }
                        }

                        boolean endCall = false;

                        // Valid, non-empty data with resultRating 2 makes the check block the
                        // call; if completion throws, endCall returns to false.
                        if (service.blockByRating && service.cisCheck != null) {
                            try {
                                endCall = cisDescription.dataValid && cisDescription.resultRating == 2 && !cisDescription.isEmpty;
                                service.cisCheck.completeRequest(!endCall ? null : 1);
                            } catch (Exception ex) {
                                Log.e("InCallService", ex.toString());
                                endCall = false;
                            }
                        }

                        // The labeled block lets a failing endCall skip the early return, so the
                        // re-request logic below still runs.
                        endCallCheck:
                        {
                            // Fallback when no screening check is waiting: a call rated 2 is ended
                            // directly, but only if its number is in pendingNumbers.
                            if (!endCall && service.blockByRating && service.cisCheck == null) {
                                if (cisDescription.dataValid && cisDescription.resultRating == 2 && !cisDescription.isEmpty) {
                                    if (service.pendingNumbers.contains(cisDescription.number)) {
                                        try {
                                            endCall = CallUtils.endCall(context);
                                        } catch (Exception ex) {
                                            Log.e("InCallService", ex.toString());
                                            break endCallCheck;
                                        }
                                    }
                                }
                            }

                            // Once the call is blocked or ended, the re-request logic is skipped.
                            if (endCall) {
                                return;
                            }
                        }

                        // Asking again is limited to the foreground and is skipped for user
                        // reviews.
                        if (service.foreground && !cisDescription.isUserReview()) {
                            if (cisDescription.dataValid) {
                                // Cached data is asked for again if it is flagged needRerequest or
                                // older than 3600000 ms (one hour); 90 minutes old qualifies.
                                if (cisDescription.responseCashed
                                        && (cisDescription.needRerequest
                                        || System.currentTimeMillis() - cisDescription.requestTime > 3600000L)) {
                                    boolean network = CisUtils.isNetworkAvailable(context, false);
                                    if (network) {
                                        // Forced request with countDown 10 and no CallInfo, the
                                        // same values DelayedCallTask uses after its delay.
                                        this.service.scheduleRetry(context, cisDescription.callId, cisDescription.number, true, 10, null);
                                    } else {
                                        Handler handler = new Handler();
                                        Runnable task = new DelayedCallTask(this, cisDescription, context, 0);
                                        handler.postDelayed(task, 1000L);
                                    }
                                }
                            } else if (!cisDescription.inetAvailable) {
                                Handler handler = new Handler();
                                Runnable task = new DelayedCallTask(this, cisDescription, context, 1);
                                handler.postDelayed(task, 1000L);
                            }
                        }
                    }
                }

                break;
            }
            default: {
                // Only this branch checks the intent for null.
                if (intent != null) {
                    String command = intent.getStringExtra("command");

                    if (!TextUtils.isEmpty(command)) {
                        switch (command) {
                            case "InCallService.stopforeground": {
                                // The stopforeground command is the one CallResponseReceiver
                                // broadcasts; startforeground reverses it.
                                service.applyForegroundState(false);
                                break;
                            }
                            case "InCallService.startforeground": {
                                service.applyForegroundState(true);
                                break;
                            }
                            case "InCallService.callPhaseRinging": {
                                // When ringing starts, the service's delayedTask is cancelled, but
                                // only while an overlay session exists.
                                if (service.callSession != null) {
                                    service.handler.removeCallbacks(service.delayedTask);
                                }

                                break;
                            }
                            case "InCallService.callPhaseConversation": {
                                CallInfoOverlay session = service.callSession;
                                if (session != null) {
                                    // Phase 1 marks the conversation; hideWindow asks for a review
                                    // only after this phase is reached.
                                    session.phase = 1;
                                    String number = session.currentNumber;
                                    // True once any of the four result kinds has been stored; only
                                    // the outgoing-call path reads it.
                                    boolean hasDetails = session.state != null
                                            && (session.state.summaryDetails != null
                                            || session.state.ratingDetails != null
                                            || session.state.reviewDetails != null
                                            || session.state.callerInfo != null);
                                    // For incoming calls the overlay stays after answering only
                                    // with phone-state and overlay permission and the pref
                                    // (default true), otherwise it is reset.
                                    if (session.isIncoming) {
                                        if (!CallUtils.hasPhoneStateAndOverlay(session.context)
                                                || !AppUtils.getBooleanPref(session.context, "show_info_after_starting_on_incoming_calls", true)) {
                                            session.reset();
                                        } else {
                                            session.show(number);
                                        }
                                    } else if (!CallUtils.hasCallFilterPermissions(session.context)
                                            || !AppUtils.getBooleanPref(session.context, "show_info_on_outgoing_calls", true)) {
                                        session.reset();
                                    } else if (hasDetails) {
                                        session.show(number);
                                    }

                                    // The position is restored even after a reset; the relayout is
                                    // posted to the main thread only when the window, view and
                                    // params all exist, because OverlayUpdateTask mode 1 uses all
                                    // three.
                                    session.restorePosition();
                                    if (session.windowManager != null && session.rootView != null && session.layoutParams != null) {
                                        ContextCompat.getMainExecutor(session.context)
                                                .execute(new OverlayUpdateTask(session, 1));
                                    }

                                    service.handler.removeCallbacks(service.delayedTask);
                                }

                                break;
                            }
                            case "InCallService.hideWindow": {
                                CallInfoOverlay session = service.callSession;
                                if (session != null) {
                                    String number = session.currentNumber;
                                    // A review is suggested only for an enabled session with a
                                    // number that reached conversation, where the service is
                                    // allowed, the number is not a contact, and the call was
                                    // incoming or the number is valid.
                                    if (session.isEnabled
                                            && !TextUtils.isEmpty(number)
                                            && session.phase == 1
                                            && CisDescription.isServiceAllowed(session.context)
                                            && !AppUtils.isNumberInContacts(session.context, number, false)
                                            && (session.isIncoming
                                            || NumberUtils.isValidNumber(session.context, number))) {
                                        CisRecordStore store = CisRecordStore.getInstance(session.context);
                                        Intent cisIntent = new Intent("ru.lanlaren.cisservice");
                                        cisIntent.setPackage("ru.lanlaren.whosenumber");
                                        String normalizedNumber = NumberUtils.normalizeNumber(session.context, number);
                                        CallsDatabase database = CallsDatabase.getInstance(session.context);
                                        // A closed database is reopened once; if it is still
                                        // closed, the count is 0, so the record check does not
                                        // block the prompt.
                                        if (database.database == null || !database.database.isOpen()) {
                                            database.reopen();
                                        }

                                        long callsCount;
                                        if (database.database != null && database.database.isOpen()) {
                                            callsCount = DatabaseUtils.queryNumEntries(database.database, "calls_records", "number = ?",
                                                    new String[]{normalizedNumber});
                                        } else {
                                            callsCount = 0;
                                        }

                                        // The prompt appears when fewer than 3 calls are recorded
                                        // and the store cannot fill a user-review intent; 2
                                        // records and no stored review show it, 3 records never
                                        // do.
                                        if (callsCount < 3L
                                                && (!store.fillIntent(cisIntent, normalizedNumber) || !CisDescription.isUserReviewIntent(cisIntent))) {
                                            String numberFormatted = NumberUtils.formatNumber(session.context, number);
                                            AppUtils.showReviewNotification(session.context, numberFormatted);
                                        }
                                    }

                                    // Reset and release run for any existing session, whether or
                                    // not a prompt was shown.
                                    session.reset();
                                    service.releaseSession();
                                }

                                break;
                            }
                            default:
                                break;
                        }
                    }
                }

                break;
            }
        }
    }
}
