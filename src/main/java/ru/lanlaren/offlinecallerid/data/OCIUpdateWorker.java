package ru.lanlaren.offlinecallerid.data;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
     * Removes the update notification.
     */
    @Override
    public final void onStopped()
    {

        AppUtils.cancelUpdateNotification(getApplicationContext());

    }

    @Override
    public final Result doWork()
    {
        Context localContext = getApplicationContext();
        // A run already in progress is left alone, its flag and notification included.
        if (OfflineDbManager.updateRunning) {
            return Result.failure();
        }
        try
        {
            SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(localContext);
            // A missing or non-Boolean "is_automatic" value counts as automatic, matching the
            // service's default.
            Object autoObj = getInputData().getKeyValueMap().get("is_automatic");
            boolean automatic;
            if (autoObj instanceof Boolean) {
                automatic = (Boolean) autoObj;
            } else {
                automatic = true;
            }
            if (!CallUtils.isInternetAvailable(localContext,
                    automatic && localSharedPreferences.getBoolean("oci_update_over_wifi_only", false)))
                return Result.failure();

            if (!OfflineDbManager.isExpired()) return Result.failure();

            if ((!localSharedPreferences.getBoolean("oci_update_db", DatabaseRegistry.defaultUpdateDb)) && (automatic))
                return Result.failure();

            if (localSharedPreferences.getBoolean("oci_full_update_db_request", DatabaseRegistry.defaultUpdateDbRequest)) {
                return Result.failure();
            }
            if (!localContext.getSharedPreferences("cis", 0).getBoolean("service_allowed", false))
                return Result.failure();

            // Only the "check_and_update" action does the work. Any other or missing action passes
            // every check and then returns Result.success() without updating.
            Object actionObj = getInputData().getKeyValueMap().get("action");
            String action = null;
            if ((actionObj instanceof String)) {
                action = (String)actionObj;
            }
            if ("check_and_update".equals(action))
            {
                Notification localNotification = AppUtils.buildUpdateNotification(localContext,
                        localContext.getString(R.string.oci_db_updating),
                        localContext.getString(R.string.oci_downloading_data),
                        0, 0);
                // Uses the same id, 10101, as OCIUpdateService, so both put up the same
                // notification slot.
                ForegroundInfo localForegroundInfo = Build.VERSION.SDK_INT >= 29 ? new ForegroundInfo(10101, localNotification, 1)
                        : new ForegroundInfo(10101, localNotification);

                // The foreground request is posted before the flag is set. If this throws, the
                // outer catch returns Result.success() with no update run.
                setForegroundAsync(localForegroundInfo);

                OfflineDbManager.updateRunning = true;
                int i3;
                try
                {
                    DatabaseRegistry localDatabaseRegistry = DatabaseRegistry.getInstance(localContext);
                    Options options = DatabaseRegistry.accumulativeVersion;
                    String label = null;
                    if (options != null || (options = DatabaseRegistry.stableVersion) != null) {
                        label = options.label;
                    }
                    // Unlike the service, this passes itself to both runUpdate and
                    // checkVersionChange.
                    OfflineDbManager.getInstance(localContext);
                    i3 = OfflineDbManager.checkVersionChange(
                                            localDatabaseRegistry, label,
                                            OfflineDbManager.runUpdate(localDatabaseRegistry, this, automatic),
                                            this);
                }
                finally
                {
                    OfflineDbManager.updateRunning = false;
                }
                // Result 2 triggers a "request" broadcast, limited to this app's own package.
                if (i3 == 2) {
                    Intent localIntent3 = new Intent("ru.lanlaren.oci_number_info_db_notification");
                    localIntent3.setPackage(localContext.getPackageName());
                    localIntent3.putExtra("command", "request");
                    try
                    {
                        localContext.sendBroadcast(localIntent3);
                    }
                    catch (Exception localException)
                    {
                        Log.e("OCIUpdateWorker", localException.toString());
                    }
                }
                try
                {
                    Thread.sleep(1000L);
                }
                catch (Exception localException)
                {
                }
            }
            return Result.success();
        }
        catch (Exception localException)
        {
            return Result.success();
        }
        finally
        {
            OfflineDbManager.updateRunning = false;
            AppUtils.cancelUpdateNotification(localContext);
        }
    }

}
