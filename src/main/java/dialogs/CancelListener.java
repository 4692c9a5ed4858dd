/*
 * Turns the cancel of a dialog into a click on a wrapped click listener.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Cancel of the CIS (kind 0) or MNP (kind 1) service-set dialog. A dialog opened from settings
 * hands its listener which = 1, so the settings rows are refreshed.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final DialogInterface.OnClickListener listener;
    public final Context context;
    public final int kind;

    public CancelListener(DialogInterface.OnClickListener listener, Context context, int kind) {
        this.listener = listener;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no listener the cancel has no effect. Otherwise the cancelled dialog itself is
        // handed on as the click's dialog.
        if (listener != null)
            listener.onClick(dialog, 1);
    }
}
