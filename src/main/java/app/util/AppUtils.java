/*
 * Static helpers used across the app: boolean settings in the default preferences, the path of a
 * named preferences file, a file checksum, a contact lookup, file-name cleanup and two
 * notifications. Both notifications are built the same way. On API 26 and later, the code looks up
 * the channel, creates it once if it is missing and builds on it. Older versions use the builder
 * without a channel. Each notification has a fixed id constant, so posting it again replaces the
 * one shown, and its cancel method removes it by the same id.
 */
package app.util;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

import app.support.NotificationHelper;
import ru.lanlaren.whosenumber.R;

/**
 * Preference, file and contact helpers shared by the screens and services.
 */
public final class AppUtils {
    /** The offline-DB progress notification, shared by OCIUpdateWorker and OCIUpdateService. */
    public static final int UPDATE_NOTIFICATION_ID = 10101;

    private AppUtils() {
    }

    @SuppressWarnings("deprecation")
    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    @SuppressWarnings("deprecation")
    public static void setBooleanPref(Context context, String key, boolean value) {
        // commit writes the file synchronously before returning; its boolean result is dropped.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    /** Where the SharedPreferences file of that name lives: dataDir/shared_prefs/fileName. */
    public static String getPrefsPath(Context context, String fileName) {
        // Only builds the path; the file need not exist.
        return new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"), fileName).getPath();
    }

    /** The CRC32 of a file's bytes, or 0 when it can't be read. */
    public static long computeCrc32(File file) {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of file. Each pass adds only the n bytes
            // actually read, so a short last block is counted exactly.
            while ((n = in.read(buffer)) > 0)
                crc.update(buffer, 0, n);
        } catch (IOException e) {
            // A missing file, an unreadable one or one that fails partway gives 0 rather than an
            // exception.
            return 0L;
        }
        return crc.getValue();
    }

    /**
     * True when the number belongs to a contact. With honourSetting, a switched-off
     * "ignore_contacts" setting makes every number count as unknown.
     */
    public static boolean isNumberInContacts(Context context, String number, boolean honourSetting) {
        // A null or empty number, or no READ_CONTACTS permission, returns false before any query.
        if (TextUtils.isEmpty(number)
                || context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return false;
        // The setting defaults to true, so only a stored false ends here. Without honourSetting
        // the setting is never read.
        if (honourSetting && !getBooleanPref(context, "ignore_contacts", true))
            return false;
        // The number is URI-encoded so that characters such as '+' or '#' stay inside one path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            // Only _ID is requested, because any row means a match. A null cursor counts as not
            // found.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            // Any failure, such as a SecurityException from the provider, is logged and treated as
            // not in contacts.
            Log.e("AppUtils", "isNumberInContacts: " + e);
            return false;
        }
    }

    /** The offline-DB update progress notification; max 0 shows an indeterminate bar. */
    public static Notification buildUpdateNotification(Context context, String title, String text, int progress, int max) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = NotificationHelper.getDownloadChannel(manager);
            // The channel is created only once. Later calls find it and keep any settings the user
            // has changed since.
            if (channel == null) {
                channel = NotificationHelper.createDownloadChannel(context.getString(R.string.oci_download_updates));
                NotificationHelper.disableChannelVibration(channel);
                NotificationHelper.hideChannelBadge(channel);
                // A null sound keeps the channel silent.
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }
            builder = NotificationHelper.createDownloadBuilder(context);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_baseline_cloud_download_24);
        builder.setOngoing(true);
        // The title is parsed as HTML, so it may carry markup such as bold tags.
        builder.setContentTitle(Html.fromHtml(title));
        // Example: text "Loading", progress 3 and max 10 give "Loading (3/10)"; with max 0 the
        // text stays "Loading".
        builder.setContentText(max > 0 ? text + " (" + progress + "/" + max + ")" : text);
        // A max of 0 or less turns on the indeterminate flag, and progress is then ignored.
        builder.setProgress(max, progress, max <= 0);
        builder.setCategory(Notification.CATEGORY_PROGRESS);
        // Only the first post under this id alerts; later progress posts replace it quietly.
        builder.setOnlyAlertOnce(true);
        return builder.build();
    }

    public static void cancelUpdateNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(UPDATE_NOTIFICATION_ID);
    }

    /** The name with every character unfit for a file name replaced by '_', cut to maxLength. */
    public static String sanitizeFileName(int maxLength, String name) {
        if (name == null)
            return "";
        // Every character except Unicode letters, digits, '.', '_', '+' and '-' becomes '_'.
        // Example: "a b/c.txt" becomes "a_b_c.txt".
        String safe = name.replaceAll("[^\\p{L}\\p{N}._+-]", "_");
        // A negative maxLength means no limit. Example: maxLength 3 turns "abcdef" into "abc", and
        // maxLength 0 gives "".
        return maxLength >= 0 && safe.length() > maxLength ? safe.substring(0, maxLength) : safe;
    }

    /** The one prompt slot: the review prompt after a call and the full-update request share it. */
    public static final int REVIEW_NOTIFICATION_ID = 10102;

    /** Asks the user, after a call with an unknown number, to review it; a tap opens CISReviewActivity. */
    public static void showReviewNotification(Context context, String number) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // "cisreview" is created on first use with default importance, so unlike the download
            // channel it can make a sound.
            if (manager.getNotificationChannel("cisreview") == null)
                manager.createNotificationChannel(new NotificationChannel("cisreview",
                        context.getString(R.string.review_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "cisreview");
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent().setClassName(context, "ru.lanlaren.acontactnext.cis.CISReviewActivity");
        intent.putExtra("number", number);
        // NEW_TASK lets the activity start from a context that is not an activity. CLEAR_TOP
        // removes activities above an existing CISReviewActivity in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setSmallIcon(android.R.drawable.star_on);
        builder.setContentTitle(context.getString(R.string.review_notification_title, number));
        builder.setContentText(context.getString(R.string.review_notification_text));
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // replaces its number extra, so a tap opens the latest number. FLAG_IMMUTABLE sets the
        // mutability that API 31 and later require.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Tapping the notification also removes it.
        builder.setAutoCancel(true);
        manager.notify(REVIEW_NOTIFICATION_ID, builder.build());
    }

    public static void cancelReviewNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(REVIEW_NOTIFICATION_ID);
    }
}
