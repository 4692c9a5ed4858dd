/*
 * Acts on a settings dialog button according to the action code given at construction, reaching
 * the SettingsFragment through the dispatcher's target.
 */
package app.permissions;

import android.content.DialogInterface;

import app.calls.CallsDatabase;
import ru.lanlaren.whosenumber.ui.SettingsFragment;
import app.ui.ActionDispatcher;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ActionDispatcher dispatcher;

    public SettingsDialogClickListener(ActionDispatcher dispatcher, int action) {
        this.action = action;
        this.dispatcher = dispatcher;

    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            // Action 0 clears the calls database whatever which is. Actions 2 and 3 refresh the
            // list only when which is 1. Actions 1 and 4 just cancel the dialog, and any other
            // code does nothing.
            case 0:
                CallsDatabase.getInstance(((SettingsFragment) this.dispatcher.target).requireContext()).clearAll();
                return;

            case 2:
                if (which != 1)
                    return;
                ((SettingsFragment) this.dispatcher.target).refreshItems(-1);
                return;

            case 3:
                if (which != 1)
                    return;
                ((SettingsFragment) this.dispatcher.target).refreshItems(-1);
                return;
            case 1:
                dialog.cancel();
                return;
            case 4:
                dialog.cancel();
                return;
        }
    }
}
