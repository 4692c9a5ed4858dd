/*
 * Handles button clicks for the review activity's dialogs. index is set per dialog button and
 * selects the action, and every branch closes the dialog first.
 */
package app.cis.description;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.cis.CISReviewActivity;

/** Click listener for the dialogs of the review activity */
public final class ReviewExitListener implements DialogInterface.OnClickListener {

	public final CISReviewActivity activity;
	public final int index;

	public ReviewExitListener(CISReviewActivity activity, int index) {
		this.index = index;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 0, 2 and 4 only close the dialog. 1 also finishes the activity. 3 starts a CisReviewTask
		// with 1, and every other value starts one with 0.
		switch (index) {
		case 0:
			dialog.cancel();
			break;
		case 1:
			dialog.cancel();
			activity.finish();
			break;
		case 2:
			dialog.cancel();
			break;
		case 3:
			dialog.cancel();
			CisReviewTask sendTask = new CisReviewTask(activity, 1);
			sendTask.execute();
			break;
		case 4:
			dialog.cancel();
			break;
		default:
			dialog.cancel();
			CisReviewTask deleteTask = new CisReviewTask(activity, 0);
			deleteTask.execute();
			break;
		}
	}
}
