/*
 * Dialog button handler that cancels its dialog; mode 0 and every other mode do the same.
 */
package app.permissions;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

	public final int mode;

	public CancelClickListener(int mode) {
		this.mode = mode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0: {
			dialog.cancel();
			break;
		}
		default: dialog.cancel();
		}
	}

}
