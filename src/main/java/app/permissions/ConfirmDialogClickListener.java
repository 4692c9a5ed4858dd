/*
 * Handles a confirmation dialog button in one of two modes, chosen by the constructor used. The
 * item-and-dispatcher form stores the choice on the item, saves it as "service_allowed" in the
 * "mnp" preferences and refreshes the settings list. The context form copies the CIS XML, sets the
 * reload flag and cleans database records according to whether the service is allowed and the
 * enabled flag. It then either forwards to a chained listener, opens the CIS services dialog, or
 * cancels the dialog.
 */
package app.permissions;

import android.content.Context;
import android.content.DialogInterface;

import listeners.ActionListener;
import cis.services.CisUtils;
import items.PermissionItem;
import app.cis.description.CisDescription;
import prefs.PreferencesEditor;
import prefs.PreferencesProvider;
import ru.lanlaren.whosenumber.myApplication;
import ru.lanlaren.whosenumber.ui.SettingsFragment;
import app.ui.ActionDispatcher;
import app.util.AppUtils;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final boolean enabled;
    public final Object listener;

    /**
     * Mode 0 needs a dispatcher whose target is a SettingsFragment, or the casts in onClick fail.
     */
    public ConfirmDialogClickListener(ActionDispatcher dispatcher, PermissionItem item, boolean enabled) {
        mode = 0;
        listener = dispatcher;
        target = item;
        this.enabled = enabled;
    }

    public ConfirmDialogClickListener(Context context, boolean enabled, DialogInterface.OnClickListener listener) {
        mode = 1;

        target = context;
        this.enabled = enabled;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.mode) {
            case 0: {
                PermissionItem item = (PermissionItem) this.target;
                item.checked = this.enabled;
                ActionDispatcher dispatcher = (ActionDispatcher) this.listener;
                PreferencesEditor editor = PreferencesProvider.getPreferences(Context.MODE_PRIVATE, ((SettingsFragment) dispatcher.target).requireContext(), "mnp").edit();
                editor.putBoolean("service_allowed", this.enabled);
                editor.commit();

                ((SettingsFragment) dispatcher.target).refreshItems(-1);
                return;
            }
            default:
                Context ctx = (Context) this.target;

                // When the service is not allowed, the enabled flag and the chained listener are
                // ignored: the XML is copied with true, reloading is switched off and the dialog
                // is closed.
                if (!CisDescription.isServiceAllowed(ctx)) {
                    AppUtils.setBooleanPref(ctx, "cis_settings_check_correction35", false);
                    myApplication.copyCisXml(ctx, true);
                    CisUtils.setReloadFlag(ctx, false);
                    CisUtils.cleanupDbRecords(ctx);

                    dialog.cancel();
                    return;
                }

                if (enabled) {
                    if (listener == null) {
                        AppUtils.setBooleanPref(ctx, "cis_settings_check_correction35", false);
                    }
                }

                myApplication.copyCisXml(ctx, !enabled);
                CisUtils.setReloadFlag(ctx, enabled);
                CisUtils.cleanupDbRecords(ctx);

                // The chained listener gets a null dialog and which 1, and this branch returns
                // before cancel, so this dialog is not closed here.
                if (this.listener != null) {
                    ((DialogInterface.OnClickListener) listener).onClick(null, 1);
                    return;
                }

                // Disabling with no chained listener reopens the CIS services dialog, passing this
                // listener inside an ActionListener built with 4, and also skips cancel.
                if (!this.enabled) {
                    CisUtils.showCisServicesDialog(ctx, true, new ActionListener(4, this));
                    return;
                }

                break;
        }
        dialog.cancel();

    }
}
