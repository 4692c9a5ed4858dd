/*
 * One class serves both dialog buttons, telling them apart by the kind given at construction.
 */
package webservice;

import android.app.Activity;
import android.content.DialogInterface;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;

/**
 * Buttons of the delete-service dialog: kind 1 deletes the service's keys and returns result 4 to
 * the list, kind 0 only closes the dialog.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener
{
    public final int                      kind;
    public final WSAddEditServiceActivity activity;

    public DialogButtonListener(final WSAddEditServiceActivity activity, final int kind)
    {
        this.kind     = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
        // The dialog is dismissed for every kind before anything else, so the delete path never
        // leaves it open over a finishing activity.
        dialogInterface.dismiss();
        if (kind == 1) {
            activity.servicesListItem.DeleteItem();
            // RESULT_FIRST_USER is 1, so RESULT_FIRST_USER + 3 is 4. This is set before finish so
            // the caller receives it.
            activity.setResult(Activity.RESULT_FIRST_USER + 3);
            activity.finish();
        }
    }
}
