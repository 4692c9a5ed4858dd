/*
 * Checks what the Application does at start, then starts the launcher activity the way the home
 * screen does. Prefs files seeded from raw resources must match them byte for byte, and the geo
 * service must be allowed. One periodic update worker must be scheduled with its interval, network
 * constraint and input. launch resolves the manifest's launcher activity and builds it, and the
 * test then switches each bottom tab and checks the navigation destination.
 */
package ru.lanlaren.whosenumber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import org.robolectric.RuntimeEnvironment;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.AppUtils;

/** J1: the app starts as Android starts it: Application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the activity the manifest names as launcher, as the home screen does. */
    @SuppressWarnings("unchecked")
    static Activity launch(Context context) throws Exception {
        // setPackage limits the lookup to this app, so resolveActivity returns its own launcher
        // entry and no other app's.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class is loaded by the name the manifest gives, which is why the cast is unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling after setup runs the work the activity posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static byte[] raw(Context context, int id) throws Exception {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // transferTo copies the whole stream, and try-with-resources closes it even if the
            // copy fails.
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void startSeedsPrefsSchedulesUpdateAndOpensTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof myApplication);
        // A byte-for-byte match means each prefs file is the raw resource copied as it is, not
        // written again through SharedPreferences.
        assertArrayEquals(raw(app, R.raw.cis_default),
                Files.readAllBytes(new File(AppUtils.getPrefsPath(app, "cis.xml")).toPath()));
        assertArrayEquals(raw(app, R.raw.mnp_default),
                Files.readAllBytes(new File(AppUtils.getPrefsPath(app, "mnp.xml")).toPath()));
        assertTrue(app.getSharedPreferences("geo", Context.MODE_PRIVATE).getBoolean("service_allowed", false));

        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ociUpdateWorker").get();
        assertEquals(1, work.size());
        String id = work.get(0).getId().toString();
        // The WorkSpec is read on a separate thread because Room refuses queries on the main
        // thread by default.
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(() ->
                WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
        assertEquals("ru.lanlaren.offlinecallerid.data.OCIUpdateWorker", spec.workerClassName);
        // The interval of 3600000 ms is one hour.
        assertEquals(3600000L, spec.intervalDuration);
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        assertEquals("check_and_update", spec.input.getString("action"));
        assertTrue(spec.input.getBoolean("is_automatic", false));

        // The agreements flag is set before launch, and with it the launcher shows the calls
        // destination.
        AppUtils.setBooleanPref(app, "accepted_agreements", true);
        Activity main = launch(app);
        assertTrue(main instanceof MainActivity);
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment_activity_main);
        assertEquals(R.id.navigation_calls, nav.getCurrentDestination().getId());
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        // The loop ends on calls, so each tab is left and entered again. Idling after each
        // selection lets the navigation finish before the destination is read.
        for (int tab : new int[] {R.id.navigation_features, R.id.navigation_settings, R.id.navigation_calls}) {
            tabs.setSelectedItemId(tab);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, nav.getCurrentDestination().getId());
        }
    }
}
