/*
 * Application subclass that prepares the process at start-up: it installs MultiDex, copies three
 * XML preference files from raw resources into the preferences directory when they are absent,
 * configures DatabaseRegistry, and schedules an hourly background update job that needs a network
 * connection. Each copy streams a raw resource into the path built by AppUtils.getPrefsPath, so on
 * a first launch the files exist before other code reads them. copyCisXml and copyMnpXml are
 * static, so other code can overwrite the same files later with either the default or the
 * alternate resource. WorkManager is started with DatabaseRegistry.appContext, which is read only
 * after DatabaseRegistry.initialize() has run.
 */
package ru.lanlaren.whosenumber;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import app.offlinedb.DatabaseRegistry;

import ru.lanlaren.offlinecallerid.data.OCIUpdateWorker;

import app.util.AppUtils;

public class myApplication extends Application {
    @Override
    public final void attachBaseContext(Context context) {
        // MultiDex.install is called after super.attachBaseContext, so the base context is in
        // place, and before onCreate, so later code can use classes from the extra dex files.
        super.attachBaseContext(context);
        Log.e("myApplication", "attachBaseContext");
        // установка MultiDex
        MultiDex.install(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.e("myApplication", "onCreate");

        // Each preference file is copied only when it is missing, so a file already on disk
        // survives restarts, including one written later through copyCisXml(context, false). The
        // true argument selects the default raw resource.
        String prefsPath = AppUtils.getPrefsPath(this, "cis.xml");
        File prefsFile = new File(prefsPath);
        if (!prefsFile.exists()) {
            copyCisXml(this, true);
        }
        prefsPath = AppUtils.getPrefsPath(this, "mnp.xml");
        prefsFile = new File(prefsPath);
        if (!prefsFile.exists()) {
            copyMnpXml(this, true);
        }
        prefsPath = AppUtils.getPrefsPath(this, "geo.xml");
        prefsFile = new File(prefsPath);
        if (!prefsFile.exists()) {
            // Geo data has only one bundled resource, so there is no default/alternate choice. Any
            // exception is caught and ignored, so a failed copy does not stop application
            // start-up.
            try {
                prefsPath = AppUtils.getPrefsPath(this, "geo.xml");
                prefsFile = new File(prefsPath);

                if (!prefsFile.getParentFile().exists()) {
                    prefsFile.getParentFile().mkdirs();
                }
                if (prefsFile.exists()) {
                    prefsFile.delete();
                }
                InputStream inputStream = getResources().openRawResource(R.raw.geo);
                FileOutputStream fileOutputStream = new FileOutputStream(prefsFile);
                // Copies in chunks of 1024 bytes. read returns -1 at end of stream, and only len
                // bytes of the last chunk are written; for example, a 2500-byte resource is
                // written as 1024, 1024 and 452 bytes.
                byte buf[] = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, len);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            } catch (Exception ex) {
            }
        }

        // The registry's public flags are set right after initialize(). The scheduling below takes
        // its context from DatabaseRegistry.appContext.
        DatabaseRegistry.initialize(getApplicationContext());
        DatabaseRegistry.appPackage = "ru.lanlaren.whosenumber";
        DatabaseRegistry.verbose = true;
        DatabaseRegistry.debug = false;

        // инициализация WorkManager
        Context appContext = DatabaseRegistry.appContext;
        // Default configuration, with no custom worker factory or executor.
        Configuration configuration = new Configuration.Builder().build();
        // The manifest removes the default WorkManagerInitializer, so this is the only
        // initialization; a second one throws IllegalStateException.
        WorkManager.initialize(appContext, configuration);

        // создаём WorkRequest
        Constraints workConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        // Interval and flex are both one hour.
        PeriodicWorkRequest.Builder periodicBuilder =
                new PeriodicWorkRequest.Builder(OCIUpdateWorker.class, 1, TimeUnit.HOURS);
        // The worker receives the action name and a flag that marks the run as automatic.
        Data inputData = new Data.Builder()
                .putString("action", "check_and_update")
                .putBoolean("is_automatic", true)
                .build();
        periodicBuilder.setInputData(inputData);
        periodicBuilder.setConstraints(workConstraints);
        PeriodicWorkRequest workRequest = periodicBuilder.build();
        // enqueue the work request
        WorkManager workManager = WorkManager.getInstance(DatabaseRegistry.appContext);
        // REPLACE cancels any work already queued under this unique name and enqueues the new
        // request. As a result, only one periodic update job exists, and its hourly timer restarts
        // at each application start.
        workManager.enqueueUniquePeriodicWork("ociUpdateWorker", ExistingPeriodicWorkPolicy.REPLACE, workRequest);
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        Log.e("myApplication", "onTerminate");
    }

    /**
     * Overwrites cis.xml with the bundled default (defaultOne true) or the other CIS resource
     * (false). It creates the parent directory if needed, deletes any existing file, and then
     * streams the resource in. Exceptions are swallowed, so the caller gets no signal of failure.
     */
    public static void copyCisXml(Context context, boolean defaultOne) {
        try {
            String prefsPath = AppUtils.getPrefsPath(context, "cis.xml");
            File prefsFile = new File(prefsPath);
            if (!prefsFile.getParentFile().exists()) {
                prefsFile.getParentFile().mkdirs();
            }
            if (prefsFile.exists()) {
                prefsFile.delete();
            }
            InputStream inputStream;
            if (defaultOne) {
                inputStream = context.getResources().openRawResource(R.raw.cis_default);
            } else {
                inputStream = context.getResources().openRawResource(R.raw.cis);
            }
            FileOutputStream fileOutputStream = new FileOutputStream(prefsFile);
            byte buf[] = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Follows the same steps as copyCisXml, but for mnp.xml and the two MNP raw resources;
     * exceptions are likewise swallowed.
     */
    public static void copyMnpXml(Context context, boolean defaultOne) {
        try {
            String prefsPath = AppUtils.getPrefsPath(context, "mnp.xml");
            File prefsFile = new File(prefsPath);
            if (!prefsFile.getParentFile().exists()) {
                prefsFile.getParentFile().mkdirs();
            }
            if (prefsFile.exists()) {
                prefsFile.delete();
            }
            InputStream inputStream;
            if (defaultOne) {
                inputStream = context.getResources().openRawResource(R.raw.mnp_default);
            } else {
                inputStream = context.getResources().openRawResource(R.raw.mnp);
            }
            FileOutputStream fileOutputStream = new FileOutputStream(prefsFile);
            byte buf[] = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
        } catch (Exception ex) {
        }
    }
}
