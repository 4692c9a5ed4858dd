/*
 * Handles the clear-all confirmation of either cache screen. The constructor used fixes the
 * screen, and kind 0 alone clears the cache; any other kind just closes the dialog.
 */
package dialogs;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.cis.cisactivities.CISDBActivity;
import ru.lanlaren.acontactnext.mnp.mnpactivities.MNPDBActivity;

/**
 * Buttons of the CIS cache "clear all" dialog: 0 empties the cache (own reviews stay) and reloads the list, 1 cancels.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final CISDBActivity activity;
    public final MNPDBActivity mnpActivity;
    public final int kind;

    public DialogClickListener(CISDBActivity activity, int kind) {
        this.activity = activity;
        this.mnpActivity = null;
        this.kind = kind;
    }

    // The same buttons of the MNP cache screen: 0 empties the MNP cache and reloads the list.
    public DialogClickListener(MNPDBActivity activity, int kind) {
        this.activity = null;
        this.mnpActivity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The MNP branch is taken whenever an MNP activity was given, and it returns early so that
        // the CIS field, which is null then, is never read.
        if (mnpActivity != null) {
            if (kind == 0) {
                mnpActivity.cacheManager.clearAll();
                // The list is rebuilt from the store after the clear rather than emptied by hand,
                // so the view shows exactly what the store still holds.
                mnpActivity.itemListView.showItems(mnpActivity.cacheManager.queryAllRecords(), mnpActivity.listener);
                // Invalidating the options menu makes the activity rebuild its menu for the
                // emptied cache.
                mnpActivity.invalidateOptionsMenu();
            }
            // For any kind other than 0, this only closes the dialog.
            dialog.dismiss();
            return;
        }
        if (kind == 0) {
            // Own reviews are not cache: they stay.
            activity.cache.deleteNonUserReviews();
            // The rows are reloaded from the store after the delete, so only the records that
            // remain are shown.
            activity.listView.bindItems(activity.cache.loadRecords(false), activity.itemListener);
            activity.invalidateOptionsMenu();
        }
        dialog.dismiss();
    }
}
