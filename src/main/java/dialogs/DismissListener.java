/*
 * Turns a dialog button press into a cancel of that dialog.
 */
package dialogs;

import android.content.DialogInterface;

/**
 * The "later"/"cancel" button of the CIS (kind 0) and MNP (kind 1) service-set dialogs: it cancels
 * the dialog, so its CancelListener runs. The check flag stays set, so the startup check asks again.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel is used rather than dismiss, so the dialog's OnCancelListener runs as well as any
        // dismiss listener.
        dialog.cancel();
    }
}
