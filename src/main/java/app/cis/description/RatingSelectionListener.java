package app.cis.description;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.support.CategoryLabels;
import tasks.ScrollRunnable;

import ru.lanlaren.acontactnext.cis.CISReviewActivity;
import ru.lanlaren.whosenumber.R;

/**
 * Unified rating category selection and controller for buttons selection state.
 */

public final class RatingSelectionListener implements RadioGroup.OnCheckedChangeListener {

	public final CISReviewActivity activity;
	/**
	 * 0 handles the rating group; any other value handles the category group.
	 */
	public final int kind;

	public RatingSelectionListener( CISReviewActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged( RadioGroup group, int checkedId) {
		View categorySection;
		View scrollView;
		switch (kind) {
		// Rating category -- positive, neutral or negative
		case 0:
			categorySection = activity.findViewById(R.id.llSelectCategory);
			// The first rating reveals the category block and posts the scroll, so it runs after
			// the visibility change is processed.
			if(categorySection.getVisibility() != View.VISIBLE) {
				// Show the whole group
				categorySection.setVisibility(View.VISIBLE);
				// Scroll to the category block
				scrollView = activity.findViewById(R.id.scrollView);
				scrollView.post( new ScrollRunnable(19, scrollView) );
			}
			// Check if selected
			RadioButton selectedButton = (RadioButton) group.findViewById(checkedId);
			// Positive maps to 0, neutral to 1 and negative to 2; an unknown id keeps the previous
			// rating.
			if (selectedButton.isChecked()) {
				switch (checkedId) {
				case R.id.radioButtonRateCallPositive:
					activity.savedRating = 0;
					break;
				case R.id.radioButtonRateCallNeutral:
					activity.savedRating = 1;
					break;
				case R.id.radioButtonRateCallNegative:
					activity.savedRating = 2;
					break;
				default:
					break;
				}
			}
			break;
		// Picking a category reveals the title and comment fields, and scrolls only if one of them
		// was hidden.
		default:
			// Show title
			View llTitle = activity.findViewById(R.id.llEnterTitle);
			boolean changed = false;
			if (llTitle.getVisibility() != View.VISIBLE) {
				// Add title to input layout
				llTitle.setVisibility(View.VISIBLE);
				changed = true;
			}
			// Show comment
			View llComment = activity.findViewById(R.id.llEnterComment);
			if (llComment.getVisibility() != View.VISIBLE) {
				// Add comment to input layout
				llComment.setVisibility(View.VISIBLE);
				changed = true;
			}
			if (changed) {
				// Scroll to new layout
				scrollView = activity.findViewById(R.id.scrollView);
				scrollView.post( new ScrollRunnable(19, scrollView) );
			}
			
			// Submit becomes enabled only once a category has been chosen.
			if ( !activity.submitButton.isEnabled() ) {
				activity.submitButton.setEnabled(true);
			}
			
			// Check if selected
			RadioButton selectedCategory = (RadioButton) group.findViewById(checkedId);
			if (selectedCategory.isChecked()) {
				// Remember the selected category
				activity.savedCategory = (Integer) selectedCategory.getTag();
				// Set completion suggestion for texts
				SuggestionLoader titleLoader =
						new SuggestionLoader(activity, activity.titleInput,
								CategoryLabels.getCategoryLabel(activity, activity.savedCategory), true);
				titleLoader.execute();
				SuggestionLoader commentLoader =
						new SuggestionLoader(activity, activity.commentInput,
								CategoryLabels.getCategoryLabel(activity, activity.savedCategory), false);
				commentLoader.execute();
			}
			break;
		}
	}
}
