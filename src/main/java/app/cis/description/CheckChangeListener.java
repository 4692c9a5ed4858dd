/*
 * Reacts to checked-state changes from four kinds of widget, chosen by kind, and acts on the
 * matching target. For the CIS and MNP service switches, turning the switch on only opens a
 * confirmation dialog. The dialog's button and cancel listeners receive this object and read
 * target from it to finish the change. Turning the switch off disables the service at once and
 * stores that in preferences. Kind 2 writes a list item's checked flag through a
 * ReorderableAdapter. Any other kind refreshes a WSResponseParserView.
 */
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
	 * The type of target depends on kind: 0 CISMainActivity, 1 MNPMainActivity, 2
	 * ReorderableAdapter, any other WSResponseParserView. A mismatch throws ClassCastException.
	 */
	public final Object target;
	/**
	 * Selects the branch in onCheckedChanged and fixes which class target must be.
	 */
	public final int kind;

	public CheckChangeListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (kind) {
		    case 0:
		    	CISMainActivity cisActivity = (CISMainActivity) target;
				// Lifts any line limit on the switch label, so its text is shown in full after the
				// first toggle.
				if (cisActivity.serviceAllowedCheckBox.getMaxLines() != Integer.MAX_VALUE) {
					cisActivity.serviceAllowedCheckBox.setMaxLines(Integer.MAX_VALUE);
				}
				// Enabling is not applied here. ServiceConfirmListener with 1 (Enable) or 0
				// (Cancel) sets serviceAllowed and the switch later.
				if (isChecked) {
					AlertDialog.Builder builder = new AlertDialog.Builder(cisActivity);
					builder.setTitle(R.string.enable_cis_service_title);
					builder.setMessage(
							cisActivity.getString(R.string.enable_cis_service)
							+ "\n\n"
							+ cisActivity.getString(R.string.enable_cis_service_hint)
							);
					builder.setPositiveButton(R.string.enable, new ServiceConfirmListener(this, 1));
					builder.setNegativeButton(R.string.cancel, new ServiceConfirmListener(this, 0));
					// Dismissing the dialog without pressing a button goes to DialogActionListener
					// with code 1 rather than to either button listener.
					builder.setOnCancelListener(
							new DialogActionListener(1, this));
					builder.show();
				} else {
					// Disabling needs no confirmation. The in-memory flag changes first, so the
					// value written under "service_allowed" in the "cis" preferences is false.
					cisActivity.serviceAllowed = false;
					PreferencesEditor editor = PreferencesProvider.getPreferences(
							Context.MODE_PRIVATE, cisActivity, "cis").edit();
					editor.putBoolean("service_allowed", cisActivity.serviceAllowed);
					editor.commit();
					// forContext is called before clear, so the registry is bound to this activity
					// when it is cleared.
					DatabaseRegistry.forContext(cisActivity);
					DatabaseRegistry.clear();
					// Runs after the preference write, so the buttons reflect the stored state.
					// Afterwards the review notification is cancelled and both full-update flags
					// are reset to false.
					cisActivity.updateButtonStates();
					AppUtils.cancelReviewNotification(cisActivity);
					AppUtils.setBooleanPref(cisActivity,
							"oci_full_update_db_request", false);
					AppUtils.setBooleanPref(cisActivity,
							"oci_full_update_db_enabled", false);
				}
			    return;
			case 1:
				MNPMainActivity mnpActivity = (MNPMainActivity) target;
				if (mnpActivity.serviceAllowedBox.getMaxLines() != Integer.MAX_VALUE) {
					mnpActivity.serviceAllowedBox.setMaxLines(Integer.MAX_VALUE);
				}
				if (isChecked) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mnpActivity);
					builder.setTitle(R.string.enable_mnp_service_title);
					builder.setMessage(
							mnpActivity.getString(R.string.enable_mnp_service)
							+ "\n\n"
							+ mnpActivity.getString(R.string.enable_mnp_service_hint)
							);
					// The MNP dialog mirrors the CIS one, using MNPDialogClickListener with 1 for
					// Enable and 0 for Cancel, and code 2 for a dismissal.
					builder.setPositiveButton(R.string.enable, new MNPDialogClickListener(this, 1));
					builder.setNegativeButton(R.string.cancel, new MNPDialogClickListener(this, 0));
					builder.setOnCancelListener(
							new DialogActionListener(2, this));
					builder.show();
				} else {
					// The MNP off path only stores the flag in the "mnp" preferences and refreshes
					// the buttons. No database or notification cleanup is done.
					mnpActivity.serviceAllowed = false;
					PreferencesEditor editor = PreferencesProvider.getPreferences(
							Context.MODE_PRIVATE, mnpActivity, "mnp").edit();
					editor.putBoolean("service_allowed", mnpActivity.serviceAllowed);
					editor.commit();
					mnpActivity.updateButtons();
				}
			    return;
            case 2:
            	// The button's tag must hold an Integer display position. A missing tag fails on
            	// unboxing. order maps that position to an index in items. For example, with order
            	// {2,0,1}, tag 0 updates items.get(2).
            	int index = (int) button.getTag();
            	ReorderableAdapter adapter = (ReorderableAdapter) this.target;
				((WSInternetServicesListItem) adapter
						.items.get(adapter.order[index])).setChecked(adapter.editor, isChecked);
			    return;
            default:
            	WSResponseParserView view = (WSResponseParserView) this.target;
            	// Any other kind only refreshes which editors are enabled; the checked value is
            	// not used.
            	view.updateEditorsEnabled();
            	return;
		}
	}
}
