/*
 * Dialog cancel listener whose onCancel does nothing at all.
 */
package app.permissions;

import android.content.DialogInterface;

public final class EmptyCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
