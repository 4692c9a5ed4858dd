/*
 * Applies the user's answer to the dialog that CheckChangeListener opens when the CIS switch is
 * turned on. On Enable, it sets and persists serviceAllowed, syncs the switch and buttons, and
 * then starts an offline database update when the network allows and one is needed. A toast
 * reports the result. On Cancel, it resets the switch to the stored serviceAllowed value and
 * refreshes the buttons. parent.target must be a CISMainActivity.
 */
package app.cis.description;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.offlinedb.DatabaseRegistry;
import app.offlinedb.OfflineDbManager;

import cis.services.CisUtils;

import prefs.PreferencesEditor;
import prefs.PreferencesProvider;

import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.whosenumber.R;

import toast.ToastUtils;

/** Handles the answer of the dialog that enables the CIS service */
public final class ServiceConfirmListener implements DialogInterface.OnClickListener {

	public final CheckChangeListener parent;
	/**
	 * Nonzero selects the Enable path and zero the Cancel path. CheckChangeListener passes 1 and
	 * 0.
	 */
	public final int confirmed;

	public ServiceConfirmListener(CheckChangeListener parent, int confirmed) {
		this.parent = parent;
		this.confirmed = confirmed;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every branch assigns messageId before the toast is shown.
		int messageId;
		if (confirmed != 0) {
			((CISMainActivity) parent.target).serviceAllowed = true;
			PreferencesEditor allowedEditor = PreferencesProvider.getPreferences(
					Context.MODE_PRIVATE, ((CISMainActivity) parent.target), "cis").edit();
			allowedEditor.putBoolean("service_allowed",
					((CISMainActivity) parent.target).serviceAllowed);
			// commit writes synchronously, so the preference holds true before the switch and
			// buttons are updated.
			allowedEditor.commit();
			((CISMainActivity) parent.target).serviceAllowedCheckBox
			.setChecked(((CISMainActivity) parent.target).serviceAllowed);
			((CISMainActivity) parent.target).updateButtonStates();
			// Both checks must pass. A connection alone is not enough, and the reachability test
			// uses ping only when the activity's usePingForInternetCheck is set.
			if ( CisUtils.isNetworkConnected(
					((CISMainActivity) parent.target)) && CisUtils.isNetworkAvailable(
							((CISMainActivity) parent.target), ((CISMainActivity) parent.target).usePingForInternetCheck) ) {
				// If an update is already running, no second one is started and the user is told
				// to wait.
				if (!OfflineDbManager.updateRunning) {
					// An update starts only when the stored database is expired. Otherwise the
					// toast explains that it was updated less than an hour ago.
					if (OfflineDbManager.isExpired()) {
						DatabaseRegistry.startUpdate(
								((CISMainActivity) parent.target).getApplicationContext(), true);
						messageId = R.string.checking_for_updates;
					} else {
						messageId = R.string.oci_db_error_updated_less_hour_ago;
					}
				} else {
					messageId = R.string.wait_message;
				}
			} else {
				messageId = R.string.internet_connection_error;
			}
			// One toast covers all four outcomes. Its text is the messageId picked above.
			ToastUtils.makeText(
					((CISMainActivity) parent.target), messageId, Toast.LENGTH_LONG)
			.show();
		} else {
			((CISMainActivity) this.parent.target)
			.serviceAllowedCheckBox.setChecked(
					((CISMainActivity) this.parent.target).serviceAllowed);
			((CISMainActivity) this.parent.target).updateButtonStates();
		}
	}

}
