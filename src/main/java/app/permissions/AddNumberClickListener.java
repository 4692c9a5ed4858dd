package app.permissions;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AlertDialog;
import listeners.ActionListener;
import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.ui.CallsFragment;

/**
 * The listener for clicking on the button for adding a new phone number to the call log
 */
public final class AddNumberClickListener implements View.OnClickListener {

	public final CallsFragment fragment;

	public AddNumberClickListener(CallsFragment frag) {
		fragment = frag;
	}

	@Override
	public void onClick(View v) {
		// create a new dialog builder
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext());
		// inflate the view with the input field
		LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
		View dialogView = inflater.inflate(R.layout.dialogs_input_edit_text, null);
		TextInputLayout textInputLayout = dialogView.findViewById(R.id.dialogInputLayout);
		textInputLayout.setHint(fragment.getString(R.string.phone_number));
		EditText editText = textInputLayout.getEditText();
		// The field starts empty on every open.
		editText.setText("");
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		dialogBuilder.setView(dialogView);
		// add buttons and their listeners
		dialogBuilder.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, 0, textInputLayout));
		ActionListener listener = new ActionListener(2, this);
		dialogBuilder.setNegativeButton(R.string.cancel, listener);
		// show the dialog
		dialogBuilder.show();
	}

}
