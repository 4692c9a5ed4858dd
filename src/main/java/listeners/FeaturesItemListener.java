/*
 * Handles taps on the toggle rows of the features screen.
 */
package listeners;

import app.permissions.PermissionClickListener;
import app.util.AppUtils;
import items.PermissionItem;
import ru.lanlaren.whosenumber.ui.FeaturesFragment;

/**
 * Features rows: a tap on an enabled row flips its toggle, stores it in the default preferences
 * under the row's key and redraws that row.
 */
public final class FeaturesItemListener implements PermissionClickListener {
    public final FeaturesFragment fragment;

    public FeaturesItemListener(FeaturesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClicked(PermissionItem item) {
        // A tap on a disabled row changes nothing: no flip, no store and no redraw.
        if (item.enabled) {
            item.checked = !item.checked;
            // The new state is stored before the redraw, so the row shows the value that was
            // saved.
            AppUtils.setBooleanPref(fragment.requireContext(), item.prefKey, item.checked);
            // Only the row with this id is redrawn, not the whole list.
            fragment.updateItemStates(item.id);
        }
    }
}
