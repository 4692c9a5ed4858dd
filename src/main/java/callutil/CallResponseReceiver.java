/*
 * Takes a broadcast carrying a screening verdict for one incoming call and answers that call
 * through the screening service. The "number" extra picks the Call.Details that the service saved
 * in its incomingCalls map. The entry is removed before answering, so a repeat broadcast finds
 * nothing. A block verdict builds a response that disallows, rejects and hides the notification,
 * while no verdict leaves the builder empty and the call goes through. Afterwards it may tell the
 * in-call service to leave the foreground, and it stops that service once no calls are left
 * waiting.
 */
package callutil;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import ru.lanlaren.whosenumber.CallScreeningServiceImpl;

public final class CallResponseReceiver extends BroadcastReceiver {
    /**
     * Screening service that holds the incomingCalls map of calls awaiting a verdict and that
     * sends the final response for each.
     */
    public final CallScreeningServiceImpl service;

    public CallResponseReceiver(CallScreeningServiceImpl service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent, or a missing or empty command below, returns before the pending map is
        // touched.
        if (intent == null)
            return;

        String commandName = intent.getStringExtra("command");

        if (TextUtils.isEmpty(commandName))
            return;

        switch (commandName) {
            // This is the only command handled; any other command string falls through the switch
            // and does nothing.
            case "onCallResponse": {
                String callNumber = intent.getStringExtra("number");
                // A missing shouldBlock extra counts as false, so the call is allowed.
                boolean reject = intent.getBooleanExtra("shouldBlock", false);
                Call.Details details = service.incomingCalls.get(callNumber);

                // An unknown or already answered number only logs, so no response, stop broadcast
                // or service shutdown happens for it.
                if (details == null) {
                    Log.e("CallScreeningServiceImpl", "onReceive call details is null");
                } else {
                    service.incomingCalls.remove(callNumber);

                    // With no flags set, the built response lets the call ring normally.
                    CallScreeningService.CallResponse.Builder builder = CallScreenUtils.newCallResponseBuilder();

                    if (reject) {
                        builder = CallScreenUtils.withDisallowCall(builder);
                        builder = CallScreenUtils.withRejectCall(builder);
                        // Its result is not reassigned because this helper returns void and sets
                        // the flag on the builder in place.
                        CallScreenUtils.withSkipNotification(builder);
                    }

                    // A failing respondToCall is only logged, so the stop broadcast and the
                    // shutdown check below still run.
                    try {
                        CallScreenUtils.respondToCall(service, details, builder.build());
                    } catch (Exception ex) {
                        Log.e("CallScreeningServiceImpl", "onReceive respondToCall exception=" + ex.getMessage());
                    }

                    // The stop request is sent when the call is rejected, and also whenever
                    // the phone-state permission is not granted.
                    if (reject || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Limited to this app's package, and its command string is the one
                        // InCallEventReceiver's command branch maps to
                        // applyForegroundState(false).
                        Intent stopIntent = new Intent("ru.lanlaren.whosenumber.InCallService");
                        stopIntent.setPackage("ru.lanlaren.whosenumber");
                        stopIntent.putExtra("command", "InCallService.stopforeground");

                        try {
                            context.sendBroadcast(stopIntent);
                        } catch (Exception ex) {
                            Log.e("CallScreeningServiceImpl", ex.toString());
                        }
                    }

                    // The in-call service is stopped only once the last waiting call has been
                    // answered; while others wait, it keeps running.
                    if (service.incomingCalls.size() == 0)
                        service.stopInCallService();
                }
            }
        }
    }
}
