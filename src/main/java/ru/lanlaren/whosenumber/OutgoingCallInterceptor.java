package ru.lanlaren.whosenumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.activity.m_2;
import androidx.appcompat.widget.c0_2;

import checks.CallChecks;
import checks.NumberCheck;
import checks.NumberLists;

/**
 * Starts InCallService for outgoing calls when the service is enabled. If restricted to lists, the
 * number must be in them.
 */
public class OutgoingCallInterceptor extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && "android.intent.action.NEW_OUTGOING_CALL".equalsIgnoreCase(intent.getAction())) {
            String normalized = m_2.d(intent.getStringExtra("android.intent.extra.PHONE_NUMBER"));
            // Numbers failing NumberCheck are ignored.
            if (NumberCheck.isValid(normalized)) {
                boolean restricted = CallChecks.restrictedToLists(context);
                if (CallChecks.serviceEnabled(context) && (!restricted || NumberLists.contains(context, normalized, false))) {
                    Intent serviceIntent = new Intent(context, InCallService.class);
                    serviceIntent.setAction("ru.lanlaren.whosenumber.InCallService.startoncall");
                    serviceIntent.putExtra("number", normalized);
                    serviceIntent.putExtra("incoming", false);
                    try {
                        // Starting services from the background is restricted from API 26, hence
                        // the separate branch. Any start failure is only logged.
                        if (Build.VERSION.SDK_INT >= 26) {
                            c0_2.e(context, serviceIntent);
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
