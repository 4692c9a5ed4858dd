package ru.lanlaren.offlinecallerid.data;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.AppUtils;

import i2.t_2;

import j2.j_2;

import java.util.UUID;

import o0.k1_2;

import ru.lanlaren.whosenumber.R;

import app.offlinedb.OfflineDbManager;
import app.offlinedb.DatabaseRegistry;

import y1.g_2;
import y1.h_2;
import y1.i_2;
import y1.m_2;
import y1.o_2;
import y1.p_2;

import app.calls2.CallUtils;

import messages.Options;

/**
 * WorkManager counterpart of OCIUpdateService, with the same checks in the same order. Skipped
 * runs return m_2. Finished runs and runs that throw both return o_2(g_2.c).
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
    public final void b()
    {

        AppUtils.cancelUpdateNotification(a);

    }

    @Override
    public final p_2 f()
    {
        WorkerParameters localWorkerParameters = b;
        Context localContext = a;
        try
        {
            if (OfflineDbManager.updateRunning) {
                return new m_2();
            }
            SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(localContext);
            // A missing or non-Boolean "is_automatic" value counts as automatic, matching the
            // service's default.
            Object autoObj = localWorkerParameters.b.a.get("is_automatic");
            boolean automatic;
            if (autoObj instanceof Boolean) {
                automatic = (Boolean) autoObj;
            } else {
                automatic = true;
            }
            if (!CallUtils.isInternetAvailable(localContext,
                    automatic && localSharedPreferences.getBoolean("oci_update_over_wifi_only", false)))
                return new m_2();

            if (!OfflineDbManager.isExpired()) return new m_2();

            if ((!localSharedPreferences.getBoolean("oci_update_db", DatabaseRegistry.defaultUpdateDb)) && (automatic))
                return new m_2();

            if (localSharedPreferences.getBoolean("oci_update_db_request", DatabaseRegistry.defaultUpdateDbRequest)) {
                return new m_2();
            }
            if (!localContext.getSharedPreferences("cis", 0).getBoolean("service_allowed", false))
                return new m_2();

            // Only the "check_and_update" action does the work. Any other or missing action passes
            // every check and then returns o_2(g_2.c) without updating.
            Object actionObj = localWorkerParameters.b.a.get("action");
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
                h_2 localForegroundInfo = Build.VERSION.SDK_INT >= 29 ? new h_2(10101, 1, localNotification)
                        : new h_2(10101, 0, localNotification);

                // Hand the notification to the worker's foreground updater on its background executor
                WorkerParameters localWorkerParameters4 = b;
                i_2 localForegroundUpdater = localWorkerParameters4.f;
                UUID localUUID = localWorkerParameters4.a;
                t_2 delegate = (t_2)localForegroundUpdater;
                Context localContext2 = a;
                j_2 localFuture = new j_2();
                k1_2 localForegroundRunnable = new k1_2(delegate, localFuture, localUUID,
                        localForegroundInfo, localContext2, 1);
                // The foreground request is posted before the flag is set. If this throws, the
                // outer catch returns o_2(g_2.c) with no update run.
                delegate.a.a(localForegroundRunnable);

                OfflineDbManager.updateRunning = true;
                int i3;
                try
                {
                    DatabaseRegistry localDatabaseRegistry = DatabaseRegistry.getInstance(localContext);
                    Options options = DatabaseRegistry.selectedOptions;
                    String label = null;
                    if (options != null || (options = DatabaseRegistry.defaultOptions) != null) {
                        label = options.label;
                    }
                    // Unlike the service, this passes itself to both checkForUpdate and
                    // runInBackgroundsCalls.
                    i3 =
                            OfflineDbManager
                                    .getInstance(
                                            localContext)
                                    .runInBackgroundsCalls(
                                            localDatabaseRegistry, label,
                                            OfflineDbManager.checkForUpdate(localDatabaseRegistry, this, automatic),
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
            return new o_2(g_2.c);
        }
        catch (Exception localException)
        {
            return new o_2(g_2.c);
        }
        finally
        {
            OfflineDbManager.updateRunning = false;
            AppUtils.cancelUpdateNotification(localContext);
        }
    }

}
