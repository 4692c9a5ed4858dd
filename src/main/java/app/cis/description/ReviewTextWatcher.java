package app.cis.description;

import android.text.Editable;
import android.text.TextWatcher;

import ru.lanlaren.acontactnext.cis.CISReviewActivity;

/** Stores the review title or comment as it is typed */
public final class ReviewTextWatcher implements TextWatcher {

	public final CISReviewActivity activity;
	/**
	 * 0 stores the text into savedTitle; any other value stores it into savedComment.
	 */
	public final int index;

	public ReviewTextWatcher(CISReviewActivity activity, int index) {
		this.index = index;
		this.activity = activity;
	}

	/**
	 * Saves the whole text after every edit, so the activity always holds the latest value.
	 */
	public void afterTextChanged(Editable s) {
		if ( index == 0 ) {
			// Save entered title locally
			activity.savedTitle = s.toString();
		} else {
			// Save entered comment locally
			activity.savedComment = s.toString();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
