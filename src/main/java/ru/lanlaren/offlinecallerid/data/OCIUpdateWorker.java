/*
 * Runs the offline database update as a WorkManager job, reading is_automatic and action from its
 * input data instead of from an intent. A check_and_update run posts a foreground notification
 * through setForegroundAsync and sets the static OfflineDbManager.updateRunning flag it shares
 * with OCIUpdateService. It then runs the update and version check and may broadcast a request.
 * Past the first guard, the outer finally clears the flag and cancels the update notification on
 * every path, and onStopped cancels the notification when WorkManager stops the job.
 */
package ru.lanlaren.offlinecallerid.data;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.AppUtils;

import ru.lanlaren.whosenumber.R;

import app.offlinedb.OfflineDbManager;
import app.offlinedb.DatabaseRegistry;

import app.calls.CallUtils;

import messages.Options;

/**
 * WorkManager counterpart of OCIUpdateService, with the same checks in the same order. Skipped
 * runs return Result.failure(). Finished runs and runs that throw both return Result.success().
 */
public class OCIUpdateWorker extends Worker
{
    public OCIUpdateWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    /**
     * Only the notification is cancelled here; the updateRunning flag is left to the finally
     * blocks in doWork.
     */
    @Override
    public final void onStopped()
    {

        AppUtils.cancelUpdateNotification(getApplicationContext());

    }

    @Override
    public final Result doWork()
    {
        Context context = getApplicationContext();
        // A run already in progress is left alone, its flag and notification included.
        if (OfflineDbManager.updateRunning) {
            return Result.failure();
        }
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The raw map is read so that a missing key and a non-Boolean value both count as
            // automatic; for example, the string "false" still yields true.
            Object automaticValue = getInputData().getKeyValueMap().get("is_automatic");
            boolean automatic;
            if (automaticValue instanceof Boolean) {
                automatic = (Boolean) automaticValue;
            } else {
                automatic = true;
            }
            // As in the service, Wi-Fi-only is requested only when the run is automatic and the
            // preference is on.
            if (!CallUtils.isInternetAvailable(context,
                    automatic && prefs.getBoolean("oci_update_over_wifi_only", false)))
                return Result.failure();

            if (!OfflineDbManager.isExpired()) return Result.failure();

            // A disabled update preference stops automatic runs but lets manual ones continue.
            if ((!prefs.getBoolean("oci_update_db", DatabaseRegistry.defaultUpdateDb)) && (automatic))
                return Result.failure();

            if (prefs.getBoolean("oci_full_update_db_request", DatabaseRegistry.defaultUpdateDbRequest)) {
                return Result.failure();
            }
            // A missing service_allowed key reads as false and fails the run.
            if (!context.getSharedPreferences("cis", Context.MODE_PRIVATE).getBoolean("service_allowed", false))
                return Result.failure();

            // Only the "check_and_update" action does the work. Any other or missing action passes
            // every check and then returns Result.success() without updating.
            Object actionValue = getInputData().getKeyValueMap().get("action");
            String action = null;
            if ((actionValue instanceof String)) {
                action = (String)actionValue;
            }
            if ("check_and_update".equals(action))
            {
                Notification notification = AppUtils.buildUpdateNotification(context,
                        context.getString(R.string.oci_db_updating),
                        context.getString(R.string.oci_downloading_data),
                        0, 0);
                // On Android Q and later the notification is declared as data-sync foreground
                // work; older versions use the constructor without a service type.
                ForegroundInfo foregroundInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new ForegroundInfo(AppUtils.UPDATE_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                        : new ForegroundInfo(AppUtils.UPDATE_NOTIFICATION_ID, notification);

                // The foreground request is posted before the flag is set. If this throws, the
                // outer catch returns Result.success() with no update run.
                setForegroundAsync(foregroundInfo);

                // The inner finally clears the flag as soon as the update ends or throws; a throw
                // then reaches the outer catch and becomes success.
                OfflineDbManager.updateRunning = true;
                int result;
                try
                {
                    DatabaseRegistry registry = DatabaseRegistry.getInstance(context);
                    Options version = DatabaseRegistry.accumulativeVersion;
                    String label = null;
                    // The assignment inside the condition falls back to the stable version, so
                    // label is the accumulative label, else the stable label, else null.
                    if (version != null || (version = DatabaseRegistry.stableVersion) != null) {
                        label = version.label;
                    }
                    // Unlike the service, this passes itself to both runUpdate and
                    // checkVersionChange.
                    OfflineDbManager.getInstance(context);
                    // runUpdate is evaluated first with this worker and the automatic flag, and
                    // its result feeds checkVersionChange with the starting label.
                    result = OfflineDbManager.checkVersionChange(
                                            registry, label,
                                            OfflineDbManager.runUpdate(registry, this, automatic),
                                            this);
                }
                finally
                {
                    OfflineDbManager.updateRunning = false;
                }
                // Only a result of 2 sends the broadcast, which setPackage keeps inside this app;
                // a failed send is logged.
                if (result == 2) {
                    Intent request = new Intent("ru.lanlaren.oci_number_info_db_notification");
                    request.setPackage(context.getPackageName());
                    request.putExtra("command", "request");
                    try
                    {
                        context.sendBroadcast(request);
                    }
                    catch (Exception e)
                    {
                        Log.e("OCIUpdateWorker", e.toString());
                    }
                }
                try
                {
                    // Waits one second before the outer finally cancels the notification; an
                    // interruption is ignored.
                    Thread.sleep(1000L);
                }
                catch (Exception e)
                {
                }
            }
            return Result.success();
        }
        catch (Exception e)
        {
            return Result.success();
        }
        finally
        {
            // Every return inside the try passes through here, including the early failures, so
            // those also clear the flag and cancel the notification.
            OfflineDbManager.updateRunning = false;
            AppUtils.cancelUpdateNotification(context);
        }
    }

}
