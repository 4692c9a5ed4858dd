package ru.lanlaren.whosenumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import callutil.QueryBuilder;

/**
 * Relays the phone state to InCallService: ringing, conversation (off-hook) and idle, which hides
 * the window and leaves the foreground. Below API 29, where no screening service runs, a ringing
 * call with a known number also starts InCallService for it.
 */
public class CallStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
            return;

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !TextUtils.isEmpty(number)) {
                Intent serviceIntent = new Intent(context, InCallService.class);
                serviceIntent.setAction("ru.lanlaren.whosenumber.InCallService.startoncall");
                serviceIntent.putExtra("number", number);
                serviceIntent.putExtra("incoming", true);
                try {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } catch (Exception e) {
                    Log.e("CallStateReceiver", e.toString());
                }
            }
            sendCommand(context, "InCallService.callPhaseRinging");
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            sendCommand(context, "InCallService.callPhaseConversation");
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            sendCommand(context, "InCallService.hideWindow");
            sendCommand(context, "InCallService.stopforeground");
        }
    }

    private static void sendCommand(Context context, String command) {
        Intent commandIntent = new Intent("ru.lanlaren.whosenumber.InCallService");
        commandIntent.setPackage("ru.lanlaren.whosenumber");
        commandIntent.putExtra("command", command);
        try {
            QueryBuilder.sendBroadcast(context, commandIntent);
        } catch (Exception e) {
            Log.e("CallStateReceiver", e.toString());
        }
    }
}
