/*
 * Runs one offline database update per intent on the IntentService worker thread, behind a chain
 * of guards where the first that fails ends the call. The guards check the static
 * OfflineDbManager.updateRunning flag, connectivity, database expiry, the update preferences and
 * service_allowed in the cis preferences. A check_and_update intent that passes them runs in the
 * foreground while OfflineDbManager.runUpdate and checkVersionChange work. A result of 2 then
 * broadcasts a request command to this app's own package.
 */
package ru.lanlaren.offlinecallerid.data;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ru.lanlaren.whosenumber.R;

import app.offlinedb.OfflineDbManager;
import app.offlinedb.DatabaseRegistry;

import app.calls.CallUtils;

import app.util.AppUtils;

public class OCIUpdateService extends IntentService
{
  public OCIUpdateService()
  {
    super("OCIUpdateService");
  }

  @Override
  public final void onHandleIntent(Intent intent)
  {
    // A null intent or a null action ends the call with no work.
    if (intent == null || intent.getAction() == null) {
      return;
    }

    // This static flag is also set by OCIUpdateWorker, so a run already in progress from either
    // path skips this one.
    if (OfflineDbManager.updateRunning) {
      return;
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    // A missing extra counts as automatic.
    boolean automatic = intent.getBooleanExtra("is_automatic", true);

    // The Wi-Fi-only preference applies only to automatic runs: with automatic false, or with the
    // preference off, the second argument is false.
    if (!CallUtils.isInternetAvailable(this, (automatic) && (prefs.getBoolean("oci_update_over_wifi_only", false)))) {
      return;
    }

    if (!OfflineDbManager.isExpired()) {
      return;
    }

    // A disabled update preference blocks automatic runs only; a manual run carries on.
    if ((!prefs.getBoolean("oci_update_db", DatabaseRegistry.defaultUpdateDb)) && (automatic)) {
      return;
    }

    // While "oci_full_update_db_request" is set, no update runs here, not even a manual one.
    if (prefs.getBoolean("oci_full_update_db_request", DatabaseRegistry.defaultUpdateDbRequest)) {
      return;
    }

    // service_allowed lives in the separate cis preferences file and defaults to false, so an
    // absent key blocks the update.
    boolean isServiceAllowed = getSharedPreferences("cis", MODE_PRIVATE).getBoolean("service_allowed", false);

    if (!isServiceAllowed) {
      return;
    }

    if ("check_and_update".equals(intent.getAction())) {
      Notification notification = AppUtils.buildUpdateNotification(getApplicationContext(), getApplicationContext().getString(R.string.oci_db_updating), getApplicationContext().getString(R.string.oci_downloading_data), 0, 0);

      // The foreground notification is posted before the flag is set and the update starts.
      startForeground(AppUtils.UPDATE_NOTIFICATION_ID, notification);

      // The finally clears the flag and removes the notification even if the update throws; the
      // exception then leaves onHandleIntent uncaught.
      OfflineDbManager.updateRunning = true;
      int result;
      try
      {
        DatabaseRegistry registry = DatabaseRegistry.getInstance(this);
        // Starting label: the accumulative version's label, else the stable version's label, else
        // null.
        String startedVersion = DatabaseRegistry.accumulativeVersion == null ? DatabaseRegistry.stableVersion == null ? null : DatabaseRegistry.stableVersion.label : DatabaseRegistry.accumulativeVersion.label;

        OfflineDbManager.getInstance(this);
        // runUpdate is evaluated first as an argument, with null and the automatic flag; its
        // result and the starting label then go to checkVersionChange.
        result = OfflineDbManager.checkVersionChange(registry,
                        startedVersion,
                        OfflineDbManager.runUpdate(registry,
                                null, automatic), null);
      }
      finally
      {
        OfflineDbManager.updateRunning = false;

        stopForeground(true);
      }
      // Only a result of 2 sends the broadcast.
      if (result == 2) {
        Intent request = new Intent("ru.lanlaren.oci_number_info_db_notification");

        // setPackage limits delivery to receivers in this app.
        request.setPackage(getApplicationContext().getPackageName());

        request.putExtra("command", "request");
        // A failed broadcast is only logged, and the service returns normally.
        try{
          getApplicationContext().sendBroadcast(request);
        }
        catch (Exception e) {
          Log.e("OCIUpdateService", e.toString());
        }
      }
    }
  }
}
