// Inlined MultiDex and WorkManager internals cut from myApplication.java when it was pointed at
// MultiDex.install and WorkManager's public API. Kept for reference; out of the build (out-of-build.txt).

import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.calls.CallUtils;

import f1.a_2;

import h2.q_2;

import j3.e_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import w3.n_2;
import w3.r_2;

import y1.a0_2;
import y1.b0_2;
import y1.d_2;
import y1.g_2;
import y1.z_2;

import z1.g0_2;
import z1.y_2;


        HashSet installedApk = a_2.a;
        Log.i("MultiDex", "Installing application");
        // When this flag is set, the log reports native multidex support and no patching is done.
        if (a_2.b) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
        } else {
            try {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException ex) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            ex);
                    applicationInfo = null;
                }
                // A null ApplicationInfo means a test Context, so patching is skipped rather than
                // failing the start.
                if (applicationInfo == null) {
                    Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                    return;
                }
                a_2.b(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir));
            } catch (Exception ex) {
                Log.e("MultiDex", "MultiDex installation failure", ex);
                // Any other patching failure is rethrown, which aborts application start.
                throw new RuntimeException("MultiDex installation failed (" + ex.getMessage() + ").");
            }
            Log.i("MultiDex", "install done");
        }

        e_2 configurationBuilder = new e_2();
        y1.a_2 configuration = new y1.a_2(configurationBuilder);
        // Under the g0_2.q lock, a call with both g0_2.o and g0_2.p already set is rejected.
        // Otherwise g0_2.p is created at most once and g0_2.o is pointed at it.
        synchronized (g0_2.q) {
            g0_2 delegatedInstance = g0_2.o;
            if (delegatedInstance != null && g0_2.p != null) {
                throw new IllegalStateException("WorkManager is already initialized.  Did you try to initialize it manually without disabling WorkManagerInitializer? See WorkManager#initialize(Context, Configuration) or the class level Javadoc for more information.");
            }
            if (delegatedInstance == null) {
                Context applicationContext = appContext.getApplicationContext();
                if (g0_2.p == null) {
                    g0_2.p = CallUtils.createWorkManager(applicationContext, configuration);
                }
                g0_2.o = g0_2.p;
            }
        }

        LinkedHashSet contentUriTriggers = new LinkedHashSet<>();
        // Content URI triggers are used only from API 24 on; the trigger set built here starts
        // empty.
        Set triggers = Build.VERSION.SDK_INT >= 24 ? n_2.p0(contentUriTriggers) : r_2.c;
        final d_2 workConstraints = new d_2(2, false, false, false, false, -1L, -1L, triggers);
        TimeUnit repeatIntervalUnit = TimeUnit.HOURS;
        final b0_2 periodicBuidler = new z_2(OCIUpdateWorker.class);
        q_2 workSpec = periodicBuidler.b;
        // minimal period for a job. The minimum PERIODIC period for a job is 15 minutes.
        long flexInterval = repeatIntervalUnit.toMillis(1);
        long minInterval = 900000L;
        String workSpecTag = q_2.x;
        if (flexInterval < 900000L) {
            y1.r_2.d().g(workSpecTag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        long repeatInterval;
        if (flexInterval < 900000L) {
            repeatInterval = 900000L;
        } else {
            repeatInterval = flexInterval;
        }
        if (flexInterval < 900000L) {
            flexInterval = 900000L;
        }
        if (repeatInterval < 900000L) {
            y1.r_2.d().g(workSpecTag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        // The interval is clamped to at least 900000 ms (15 min). With one hour it stays 3600000.
        workSpec.h = repeatInterval >= 900000L ? repeatInterval : minInterval;
        // flex interval length. The minimum flex period for a job is 5 minutes.
        if (flexInterval < 300000L) {
            y1.r_2.d().g(workSpecTag, "Flex duration lesser than minimum allowed value; Changed to 300000");
        }
        if (flexInterval > workSpec.h) {
            y1.r_2.d().g(workSpecTag, "Flex duration greater than interval duration; Changed to " + repeatInterval);
        }
        long maxFlexInterval = workSpec.h;
        // workSpec.h is at least 900000 here, so this branch cannot throw.
        if (300000L > maxFlexInterval) {
            String message = "Cannot coerce value to an empty range: maximum " + maxFlexInterval + " is less than minimum 300000.";
            throw new IllegalArgumentException(message);
        }
        // Flex is clamped into [300000, workSpec.h]. For one hour the flex is 3600000, which
        // equals the interval.
        if (flexInterval < 300000L) {
            flexInterval = 300000L;
        } else if (flexInterval > maxFlexInterval) {
            flexInterval = maxFlexInterval;
        }
        workSpec.i = flexInterval;

        HashMap inputValues = new HashMap<>();
        inputValues.put("action", "check_and_update");
        inputValues.put("is_automatic", Boolean.TRUE);
        g_2 inputData = new g_2(inputValues);
        g_2.b(inputData);
        periodicBuidler.b.e = inputData;
        periodicBuidler.b.j = workConstraints;
        a0_2 workRequest = (a0_2) periodicBuidler.a();

        g0_2 workManager = g0_2.O(DatabaseRegistry.appContext);

        new y_2(workManager, "ociUpdateWorker", 1, Collections.singletonList(workRequest)).r();
