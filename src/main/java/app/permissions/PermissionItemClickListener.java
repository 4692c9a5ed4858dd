/*
 * Forwards a tap on a permission row to the row view's item listener, but only when both a
 * listener and an item are set and the item is not locked.
 */
package app.permissions;

import android.view.View;

import ru.lanlaren.whosenumber.ui.PermissionItemView;

public final class PermissionItemClickListener implements View.OnClickListener {

    public final PermissionItemView itemView;

    public PermissionItemClickListener(PermissionItemView v) {
        itemView = v;
    }

    @Override
    public void onClick(View v) {

        if (this.itemView.clickListener != null && this.itemView.permissionItem != null && !this.itemView.permissionItem.locked) {
            this.itemView.clickListener.onItemClicked(this.itemView.permissionItem);
        }
    }
}
