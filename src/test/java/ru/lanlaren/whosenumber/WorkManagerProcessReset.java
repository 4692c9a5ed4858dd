/*
 * Resets process-wide singletons before each test's application is created, because Robolectric
 * keeps static fields between tests while the app expects a fresh process. Every class and field
 * is reached by name through reflection on the context class loader, so these statics are nulled
 * without a compile-time reference to them. WorkManager's two instances and the constraint
 * trackers are private and are opened with setAccessible; the offline-DB fields are public. Any
 * missing class or field aborts setup with an IllegalStateException rather than letting the test
 * run on stale state.
 */
package ru.lanlaren.whosenumber;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test set-up (not app code): every Robolectric test starts the app as a new process would, but
 * the sandbox keeps static fields between tests. WorkManager keeps its instance in statics, and
 * myApplication.onCreate initializes it once per process, so they are cleared before each test's
 * application is created, as are the app's own per-process offline-DB statics. Registered in
 * META-INF/services.
 */
public final class WorkManagerProcessReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            // The true argument runs the class's static initializers before the fields are
            // touched.
            Class<?> impl = Class.forName("androidx.work.impl.WorkManagerImpl", true,
                    Thread.currentThread().getContextClassLoader());
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = impl.getDeclaredField(name);
                field.setAccessible(true);
                // A null receiver sets the static field; with both instances cleared, the next
                // initialization in myApplication.onCreate can run as it would in a new process.
                field.set(null, null);
            }
            // the constraint trackers (network state, ...) watch the previous test's context
            Field trackers = Class.forName("androidx.work.impl.constraints.trackers.Trackers", true,
                    Thread.currentThread().getContextClassLoader()).getDeclaredField("sInstance");
            trackers.setAccessible(true);
            trackers.set(null, null);
            // the offline-DB folders and updater state of the previous test's application
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (String name : new String[] {"ocidbDir", "stableDir", "accumulativeDir"})
                Class.forName("cis.services.CisUtils", true, loader).getField(name).set(null, null);
            Class<?> manager = Class.forName("app.offlinedb.OfflineDbManager", true, loader);
            manager.getField("instance").set(null, null);
            // Cleared to false so a new test does not inherit an update marked as running by the
            // previous one.
            manager.getField("updateRunning").set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
