/*
 * Stops the startup service-set check for one set by clearing that set's flag, then closes the
 * dialog.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import app.util.AppUtils;

/**
 * The "never" button of the startup service-set check: clears the check flag of the CIS (kind 0)
 * or MNP (kind 1) set, so the dialog is not shown again.
 */
public final class NeverListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final int kind;

    public NeverListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any kind other than 0 clears the MNP flag, so only 0 selects CIS. The MNP key is the
        // same one that MnpPositiveListener clears.
        AppUtils.setBooleanPref(context, kind == 0 ? "cis_settings_check_correction35" : "mnp_settings_check_correction19", false);
        // dismiss is used, not cancel, so no cancel listener runs.
        dialog.dismiss();
    }
}
