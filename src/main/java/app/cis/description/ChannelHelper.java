/*
 * Static helpers that each forward one call to an Android platform API: notification channel
 * lights, badge and sound, deleting the "cisreview" channel, setting a configuration's color mode,
 * clipping a canvas outside a rectangle, and registering a receiver on the MNP activity. None of
 * them keeps state.
 */
package app.cis.description;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.runtime.CisReceiver;

import ru.lanlaren.acontactnext.mnp.MNPMainActivity;

public abstract class ChannelHelper {

	public static void disableLights(NotificationChannel channel) {
		channel.enableLights(false);
	}

	public static void deleteReviewChannel(NotificationManager manager) {
		manager.deleteNotificationChannel("cisreview");
	}

	public static void setColorMode(Configuration config, int type) {
		config.colorMode = type;
	}

	public static void clipOutRect(Canvas canvas, RectF rectF) {
		canvas.clipOutRect(rectF);
	}

	public static void registerReceiver(MNPMainActivity activity, CisReceiver receiver, IntentFilter filter) {
		// RECEIVER_EXPORTED allows broadcasts sent by other apps to reach this receiver, not just
		// broadcasts from this app.
		activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
	}

	public static void enableBadge(NotificationChannel channel) {
		channel.setShowBadge(true);
	}

	public static void clearSound(NotificationChannel channel) {
		// Passing null for both the sound URI and its audio attributes leaves the channel with no
		// sound.
		channel.setSound(null, null);
	}
}
