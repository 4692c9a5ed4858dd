/*
 * Gathers channel, builder, foreground-start and receiver-registration calls that need API 26 or
 * later, so callers keep the version branch and this class holds only the new-API calls. Two fixed
 * channel ids are shared with the rest of the app. For each channel, the get method returns the
 * registered channel, or null before it is created. The create method only builds a low-importance
 * channel object, which the caller must still register through
 * NotificationManager.createNotificationChannel.
 */
package app.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Static wrappers around platform calls that exist only from API 26 (O) on; callers check the
 * version first. Receivers registered here carry the export flag that API 33+ asks for: the
 * lookup services answer by broadcast.
 */
public final class NotificationHelper {
    /** The ongoing in-call notification. */
    public static final String SERVICE_CHANNEL_ID = "incall_service";
    /** The offline-DB download and update notifications. */
    public static final String DOWNLOAD_CHANNEL_ID = "oci_download";

    private NotificationHelper() {
    }

    public static NotificationChannel getServiceChannel(NotificationManager manager) {
        return manager.getNotificationChannel(SERVICE_CHANNEL_ID);
    }

    public static NotificationChannel createServiceChannel(String name) {
        // IMPORTANCE_LOW shows the notification without making a sound.
        return new NotificationChannel(SERVICE_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder createServiceBuilder(Context context) {
        return new Notification.Builder(context, SERVICE_CHANNEL_ID);
    }

    public static NotificationChannel getDownloadChannel(NotificationManager manager) {
        return manager.getNotificationChannel(DOWNLOAD_CHANNEL_ID);
    }

    public static NotificationChannel createDownloadChannel(String name) {
        return new NotificationChannel(DOWNLOAD_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder createDownloadBuilder(Context context) {
        return new Notification.Builder(context, DOWNLOAD_CHANNEL_ID);
    }

    public static void disableChannelVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void hideChannelBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void startServiceInForeground(Context context, Intent intent) {
        // A service started this way has to call startForeground soon after it starts, or the
        // system stops it.
        context.startForegroundService(intent);
    }

    public static Intent registerBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Returns the current sticky broadcast matching filter, or null when there is none.
        return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
