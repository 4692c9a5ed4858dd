package app.cis.description;

import android.content.Context;
import android.widget.CompoundButton;

import app.offlinedb.DatabaseRegistry;
import androidx.appcompat.app.AlertDialog;
import app.util.AppUtils;
import app.webparser.ReorderableAdapter;

import prefs.PreferencesEditor;
import prefs.PreferencesProvider;

import mnp.MNPDialogClickListener;

import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.acontactnext.mnp.MNPMainActivity;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

import dialogs.DialogActionListener;

/**
 * Checked change listener for the CIS and MNP service switches,
 * web service list items and the response parser view.
 */

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * The type of target depends on flag: 0 CISMainActivity, 1 MNPMainActivity, 2
	 * ReorderableAdapter, any other WSResponseParserView. A mismatch throws ClassCastException.
	 */
	public final Object target;
	public final int flag;

	public CheckChangeListener(int i, Object obj) {
		flag = i;
		target = obj;
	}

	@Override
    public void onCheckedChanged(CompoundButton button, boolean z) {
		switch (flag) {
		    case 0:
		    	CISMainActivity activity1 = (CISMainActivity) target;
				// Removes the label's line limit once the switch is touched.
				if (activity1.serviceAllowedCheckBox.getMaxLines() != Integer.MAX_VALUE) {
					activity1.serviceAllowedCheckBox.setMaxLines(Integer.MAX_VALUE);
				}
				// Enabling is not applied here; the dialog buttons decide, and cancelling the
				// dialog goes to DialogActionListener.
				if (z) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity1);
					builder.setTitle(R.string.enable_cis_service_title);
					builder.setMessage(
							activity1.getString(R.string.enable_cis_service)
							+ "\n\n"
							+ activity1.getString(R.string.enable_cis_service_hint)
							);
					builder.setPositiveButton(R.string.enable, new ServiceConfirmListener(this, 1));
					builder.setNegativeButton(R.string.cancel, new ServiceConfirmListener(this, 0));
					builder.setOnCancelListener(
							new DialogActionListener(1, this));
					builder.show();
				} else {
					// Disabling takes effect at once with no dialog: saves the flag, clears the
					// offline database, cancels the review notification and turns off full
					// updates.
					activity1.serviceAllowed = false;
					PreferencesEditor editor = PreferencesProvider.getPreferences(
							Context.MODE_PRIVATE, activity1, "cis").edit();
					editor.putBoolean("service_allowed", activity1.serviceAllowed);
					editor.commit();
					DatabaseRegistry.forContext(activity1);
					DatabaseRegistry.clear();
					activity1.updateButtonStates();
					AppUtils.cancelReviewNotification(activity1);
					AppUtils.setBooleanPref(activity1,
							"oci_full_update_db_request", false);
					AppUtils.setBooleanPref(activity1,
							"oci_full_update_db_enabled", false);
				}
			    return;
			case 1:
				MNPMainActivity activity2 = (MNPMainActivity) target;
				if (activity2.serviceAllowedBox.getMaxLines() != Integer.MAX_VALUE) {
					activity2.serviceAllowedBox.setMaxLines(Integer.MAX_VALUE);
				}
				if (z) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity2);
					builder.setTitle(R.string.enable_mnp_service_title);
					builder.setMessage(
							activity2.getString(R.string.enable_mnp_service)
							+ "\n\n"
							+ activity2.getString(R.string.enable_mnp_service_hint)
							);
					builder.setPositiveButton(R.string.enable, new MNPDialogClickListener(this, 1));
					builder.setNegativeButton(R.string.cancel, new MNPDialogClickListener(this, 0));
					builder.setOnCancelListener(
							new DialogActionListener(2, this));
					builder.show();
				} else {
					// Disabling MNP only saves the flag and refreshes the buttons; no data is
					// cleared.
					activity2.serviceAllowed = false;
					PreferencesEditor editor = PreferencesProvider.getPreferences(
							Context.MODE_PRIVATE, activity2, "mnp").edit();
					editor.putBoolean("service_allowed", activity2.serviceAllowed);
					editor.commit();
					activity2.updateButtons();
				}
			    return;
            case 2:
            	// The button tag must hold an Integer row position; order maps that position to an
            	// index in items.
            	int index = (int) button.getTag();
            	ReorderableAdapter target = (ReorderableAdapter) this.target;
				((WSInternetServicesListItem) target
						.items.get(target.order[index])).setChecked(target.editor, z);
			    return;
            default:
            	WSResponseParserView view = (WSResponseParserView) this.target;
            	// Any other flag only refreshes which editors are enabled; the checked value is
            	// not used.
            	view.updateEditorsEnabled();
            	return;
		}
	}
}
