/*
 * Applies a chosen MNP service set. It clears the check flag, copies the set's XML over the stored
 * preferences, forces a reload and then cancels the dialog.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import app.util.AppUtils;
import prefs.PreferencesProvider;
import ru.lanlaren.whosenumber.myApplication;

/**
 * "Add" (isInstalling: the full MNP service set) or "install" (the default set) in the MNP
 * service-set dialog: copies that set over mnp.xml, makes the preferences reload it and clears the
 * check flag. The dialog is then cancelled, so its CancelListener refreshes the settings rows.
 */
public final class MnpPositiveListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final boolean isInstalling;

    public MnpPositiveListener(Context context, boolean isInstalling) {
        this.context = context;
        this.isInstalling = isInstalling;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is cleared before the copy, so the startup check stops asking even if a later
        // step throws.
        AppUtils.setBooleanPref(context, "mnp_settings_check_correction19", false);
        // The second argument is the inverse of isInstalling: false for the full set and true for
        // the default set.
        myApplication.copyMnpXml(context, !isInstalling);
        // Opening with MODE_MULTI_PROCESS re-reads the file that was replaced on disk.
        PreferencesProvider.getPreferences(Context.MODE_MULTI_PROCESS, context, "mnp").getAll();
        // The dialog is cancelled only after the preferences have been reloaded, so its listener
        // reads the new set.
        dialog.cancel();
    }
}
