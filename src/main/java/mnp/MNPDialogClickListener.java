/*
 * Handles a button press in a dialog that confirms service permission, acting on the
 * MNPMainActivity reached through checkChangeListener.target. The constructor's position, not the
 * dialog's which argument, picks the branch. Position 0 resets the checkbox to the current
 * serviceAllowed value, undoing the user's tick. Every other position sets serviceAllowed true,
 * saves it under service_allowed in the "mnp" preferences that MNPDescription.isServiceAllowed
 * reads, and then syncs the checkbox and buttons.
 */
package mnp;

import android.content.Context;
import android.content.DialogInterface;

import app.cis.description.CheckChangeListener;

import prefs.PreferencesEditor;

import prefs.PreferencesProvider;

import ru.lanlaren.acontactnext.mnp.MNPMainActivity;

public final class MNPDialogClickListener implements DialogInterface.OnClickListener {
	public MNPDialogClickListener(
			CheckChangeListener checkChangeListener,
			int position
	) {
		this.position = position;
		this.checkChangeListener = checkChangeListener;
	}

	public final int position;

	public final CheckChangeListener checkChangeListener;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Each branch casts target, so a target that is not an MNPMainActivity throws
		// ClassCastException.
		switch (position) {
			case 0 -> {
				((MNPMainActivity) checkChangeListener.target)
						.serviceAllowedBox.setChecked(
						((MNPMainActivity) checkChangeListener.target)
								.serviceAllowed
				);
				((MNPMainActivity) checkChangeListener.target)
						.updateButtons();
			}
			default -> {
				((MNPMainActivity) checkChangeListener.target)
						.serviceAllowed = true;
				PreferencesEditor mainPrefsEditor = PreferencesProvider.getPreferences(
						Context.MODE_PRIVATE,
						((MNPMainActivity) checkChangeListener.target),
						"mnp"
				).edit();
				mainPrefsEditor.putBoolean(
						"service_allowed",
						((MNPMainActivity) checkChangeListener.target)
								.serviceAllowed
				);
				mainPrefsEditor.commit();
				((MNPMainActivity) checkChangeListener.target)
						.serviceAllowedBox.setChecked(
						((MNPMainActivity) checkChangeListener.target)
								.serviceAllowed
				);
				((MNPMainActivity) checkChangeListener.target)
						.updateButtons();
			}
		}
	}
}
