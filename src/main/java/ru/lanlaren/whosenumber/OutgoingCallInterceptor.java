/*
 * Handles the platform's new-outgoing-call broadcast and starts InCallService with the startoncall
 * action, the normalized number and incoming set to false. The number from the phone-number extra
 * is normalized first and then filtered. After that, permissions and the outgoing-info preference,
 * which defaults to true, are checked.
 */
package ru.lanlaren.whosenumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.calls.CallUtils;
import app.util.AppUtils;
import numbers.NumberUtils;

/**
 * Starts InCallService for outgoing calls when the outgoing-call info is enabled and permitted.
 */
public class OutgoingCallInterceptor extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The action is compared ignoring case; null intents and other actions are ignored.
        if (intent != null && "android.intent.action.NEW_OUTGOING_CALL".equalsIgnoreCase(intent.getAction())) {
            String normalized = CallUtils.normalizeNumber(intent.getStringExtra("android.intent.extra.PHONE_NUMBER"));
            // Numbers that shouldProcess rejects are ignored.
            if (NumberUtils.shouldProcess(context, normalized)) {
                if (CallUtils.hasCallFilterPermissions(context) && AppUtils.getBooleanPref(context, "show_info_on_outgoing_calls", true)) {
                    Intent serviceIntent = new Intent(context, InCallService.class);
                    serviceIntent.setAction("ru.lanlaren.whosenumber.InCallService.startoncall");
                    serviceIntent.putExtra("number", normalized);
                    serviceIntent.putExtra("incoming", false);
                    try {
                        // From Android 8.0 a background start must use startForegroundService, and
                        // the started service must then call startForeground soon after.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(context, serviceIntent);
                        } else {
                            context.startService(serviceIntent);
                        }
                    } catch (Exception e) {
                        Log.e("OutgoingCallInterceptor", e.toString());
                    }
                }
            }
        }
    }
}
