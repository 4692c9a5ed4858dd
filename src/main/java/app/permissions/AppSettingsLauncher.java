/*
 * Opens a system settings screen for the fragment when run: either this app's own details page or
 * the default-apps screen, chosen by useAppDetails. It first clears the fragment's snackbarShown
 * flag, and any exception from starting the activity is logged rather than thrown.
 */
package app.permissions;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import ru.lanlaren.whosenumber.ui.PermissionsRequestFragment;

public final class AppSettingsLauncher implements Runnable {
    public final PermissionsRequestFragment fragment;
    public final boolean useAppDetails;

    public AppSettingsLauncher(PermissionsRequestFragment fragment, boolean useAppDetails) {
        this.fragment = fragment;
        this.useAppDetails = useAppDetails;
    }

    @Override
    public final void run() {
        fragment.snackbarShown = false;

        Intent intent = new Intent(this.useAppDetails ?
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                : Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        if (this.useAppDetails) {
            // The details screen is told which app to show through a package URI built from this
            // app's package name; the default-apps screen gets no data.
            intent.setData(Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
        }
        try {
            fragment.startActivity(intent);
        } catch (Exception e) {
            Log.e("PermissionsRequestFragment", "startAppDetailsSettings exception=" + e.toString());
        }
    }
}
