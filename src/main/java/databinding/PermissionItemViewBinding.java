/*
 * Holds the views inside one permission row, with the PermissionItemView itself as the root. The
 * row's views are the checkbox, the item and section layouts, the section title and the two text
 * views.
 */
package databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lanlaren.whosenumber.ui.PermissionItemView;

/**
 * View binding of permission_item_view.
 */
public final class PermissionItemViewBinding {
    public final PermissionItemView root;
    public final View checkBox;
    public final View itemLayout;
    public final View sectionLayout;
    /**
     * Only the section title keeps its TextView type, so it can be written to without a cast.
     */
    public final TextView sectionTitle;
    public final View descriptionText;
    public final View titleText;

    /**
     * The LinearLayout and TextView arguments come in same-typed groups, so swapped arguments
     * compile silently. They must be passed in field order.
     */
    public PermissionItemViewBinding(PermissionItemView root, CheckBox checkBox, LinearLayout itemLayout,
                                     LinearLayout sectionLayout, TextView sectionTitle,
                                     TextView descriptionText, TextView titleText) {
        this.root = root;
        this.checkBox = checkBox;
        this.itemLayout = itemLayout;
        this.sectionLayout = sectionLayout;
        this.sectionTitle = sectionTitle;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }
}
