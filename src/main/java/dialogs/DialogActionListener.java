/*
 * Reacts to a dialog closing according to kind, reaching the owning screen through target. For
 * kinds 1 and 2, target is a CheckChangeListener whose own target is the activity; for kind 3 it
 * is the MainActivity itself.
 */
package dialogs;

import android.content.DialogInterface;

import app.cis.description.CheckChangeListener;
import app.util.AppUtils;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.acontactnext.mnp.MNPMainActivity;

/**
 * A cancelled "enable the service?" dialog: the switch goes back to the stored state. Kind 1 is
 * the CIS screen, kind 2 the MNP screen. Kind 3: the full-update dialog of MainActivity was
 * closed, which also takes the update notification away (as its buttons do).
 */
public final class DialogActionListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;

    public DialogActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 1: {
                // Unwraps two levels, first the switch's CheckChangeListener and then its target
                // activity. A target of another type throws ClassCastException.
                CISMainActivity activity = (CISMainActivity) ((CheckChangeListener) target).target;
                // Setting the checkbox back to serviceAllowed undoes the user's toggle, and
                // updateButtonStates then brings the buttons in line with the restored state.
                activity.serviceAllowedCheckBox.setChecked(activity.serviceAllowed);
                activity.updateButtonStates();
                break;
            }
            case 2: {
                MNPMainActivity activity = (MNPMainActivity) ((CheckChangeListener) target).target;
                activity.serviceAllowedBox.setChecked(activity.serviceAllowed);
                activity.updateButtons();
                break;
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Android also dismisses a dialog after cancelling it, so kind 3 acts on every way the
        // dialog closes. Kinds 1 and 2 do nothing here.
        if (kind == 3) {
            AppUtils.cancelReviewNotification((MainActivity) target);
        }
    }
}
