/*
 * Handles the confirm button of three dialogs, with mode choosing what owner and target must be.
 * Mode 0 expects an AddNumberClickListener and a TextInputLayout, and adds the typed number to the
 * calls database. Mode 1 expects an ActionDispatcher targeting a SettingsFragment and an EditText,
 * and saves the local regions list. Any other mode expects the same dispatcher and a
 * PermissionItem, and enables the caller ID service. A mismatched owner or target fails with a
 * ClassCastException when the button is clicked.
 */
package app.permissions;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import app.calls.CallsDatabase;
import app.ui.ActionDispatcher;
import items.PermissionItem;
import numbers.NumberUtils;
import app.calls.CallUtils;
import prefs.PreferencesEditor;
import prefs.PreferencesProvider;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.ui.CallsFragment;
import ru.lanlaren.whosenumber.ui.SettingsFragment;
import com.google.android.material.snackbar.Snackbar;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

	public final int mode;
	public final Object owner;
	public final Object target;

	/**
	 * The argument order (owner, mode, target) differs from the field order, so callers must pass
	 * the mode second.
	 */
	public ConfirmClickListener(Object owner, int mode, Object target) {
		super();
		this.mode = mode;
		this.owner = owner;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0: {
			String input = ((TextInputLayout)target).getEditText().getText().toString();
			// The number is normalized before validation, so the same cleaned string is both
			// checked and stored.
			String phoneNumber = CallUtils.normalizeNumber(input);
			boolean recognized = NumberUtils.isValidNumber(((AddNumberClickListener)owner).fragment.getContext(), phoneNumber);
			CallsFragment fragment = ((AddNumberClickListener)owner).fragment;
			if (recognized) {
				Context context = fragment.getContext();
				CallsDatabase callsDatabase = CallsDatabase.getInstance(context);
				int callType = 5;
				// The manually added entry is timestamped with the current time.
				long currentDate = System.currentTimeMillis();
				callsDatabase.insertCall(phoneNumber, callType, currentDate);
				// The refresh makes the new entry appear in the list.
				fragment.refreshCallLog();
			}
			else {
				// An unsupported number is not stored; a snackbar on the root layout explains why
				// instead.
				LinearLayout appView = (LinearLayout)fragment.binding.root;
				String title = fragment.getString(R.string.unsupported_number);
				String message = "<h2>" + title + "</h2><br>" + fragment.getString(R.string.unsupported_number_description);
				Spanned text = Html.fromHtml(message);
				Snackbar snackbarUnknownNumber = Snackbar.make(appView, text, Snackbar.LENGTH_LONG);
				TextView textView = (TextView)snackbarUnknownNumber.getView().findViewById(R.id.snackbar_text);
				// Lifting the line limit keeps the multi-line HTML message from being cut off.
				textView.setMaxLines(Integer.MAX_VALUE);
				snackbarUnknownNumber.show();
			}
			break;
		}
		case 1: {
			// part of the dialog for editing local region codes
			Context context = ((SettingsFragment)((ActionDispatcher)owner).target).getContext();
			Editable editable = ((EditText)target).getText();
			String regionNames = editable.toString();
			// Without a context nothing is saved, but the cached regions are still cleared and the
			// items refreshed.
			if (context != null) {
				PreferencesEditor editor = PreferencesProvider.getPreferences(context).edit();
				editor.putString("own_regions_list", regionNames);
				editor.commit();
			}
			// make list of local regions be re-read on following requests for them
			NumberUtils.ownRegions = null;
			// refresh settings items
			((SettingsFragment)((ActionDispatcher)owner).target).refreshItems(-1);
			break;
		}
		default: {
			((PermissionItem)target).enabled = true;
			// The item is marked enabled and the "service_allowed" flag is stored in the "cis"
			// preferences before the settings list is redrawn.
			PreferencesEditor editor = PreferencesProvider.getPreferences(0, ((SettingsFragment)((ActionDispatcher)owner).target).getContext(), "cis").edit();
			editor.putBoolean("service_allowed", true);
			editor.commit();
			((SettingsFragment)((ActionDispatcher)owner).target).refreshItems(-1);
			// Services are refreshed only when CallUtils reports the app ready.
			if (CallUtils.isReady(((SettingsFragment)((ActionDispatcher)owner).target).getContext())) {
				((MainActivity)((SettingsFragment)((ActionDispatcher)owner).target).getActivity()).refreshServices();
			}
		}
		}
	}

}
