/*
 * Refreshes a lookup screen's buttons after every edit of its number field.
 */
package input;

import android.text.Editable;
import android.text.TextWatcher;

import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.acontactnext.mnp.MNPMainActivity;

/**
 * Number field of a lookup screen: each edit refreshes the screen's buttons, so the lookup button
 * is enabled only for a non-empty number. Kind 2 is the CIS screen, kind 3 the MNP screen.
 */
public final class InputWatcher implements TextWatcher {

    public final Object activity;
    public final int kind;

    public InputWatcher(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only afterTextChanged acts, once per edit, after the new text is in place. Any kind other
     * than 2 is treated as the MNP screen, and the activity must match the kind or the cast throws
     * ClassCastException.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (kind == 2)
            ((CISMainActivity) activity).updateButtonStates();
        else
            ((MNPMainActivity) activity).updateButtons();
    }
}
