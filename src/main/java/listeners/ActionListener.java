/*
 * A dialog button listener whose only action is to cancel its dialog, whatever its kind or owner.
 */
package listeners;

import android.content.DialogInterface;

/**
 * Dialog button that only closes its dialog: kind 2 is the cancel button of the add-number
 * dialog, kind 4 the chained cancel of the services dialog opened after a set change (it is
 * called with a null dialog when the set is installed).
 */
public final class ActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public ActionListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The null check lets the listener be called directly without a dialog, which then does
        // nothing. Using cancel lets the dialog's cancel listener run.
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
