/*
 * Handles dialog button clicks for the services list screen, with the action picked by mode, and
 * cancels the dialog first in every mode. Mode 0 calls startAddEditActivity with the list's new ID
 * and position; mode 2 starts a document picker whose result returns to the activity with request
 * code 104; mode 1 and any other value only cancel.
 */
package app.webservice;

import android.content.DialogInterface;
import android.content.Intent;

import ru.lanlaren.acontactnext.webservices.activities.WSServicesListActivity;

public final class ServicesListClickListener implements DialogInterface.OnClickListener {
    public final WSServicesListActivity activity;
    public final int mode;

    public ServicesListClickListener(WSServicesListActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                dialogInterface.cancel();
                WSServicesListActivity.startAddEditActivity(activity, activity.servicesList.getNewID(), activity.servicesList.getNewPosition(), true);
                return;
            case 1:
                dialogInterface.cancel();
                return;
            case 2: {
                dialogInterface.cancel();
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/xml", "application/xml"});
                activity.startActivityForResult(intent, 104);
                return;
            }
            default:
                dialogInterface.cancel();
                return;
        }
    }
}
