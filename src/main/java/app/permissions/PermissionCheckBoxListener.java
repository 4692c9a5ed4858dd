package app.permissions;

import android.view.View;
import android.widget.CheckBox;

import ru.lanlaren.whosenumber.ui.PermissionItemView;

public final class PermissionCheckBoxListener implements View.OnClickListener {

    public final PermissionItemView itemView;

    public PermissionCheckBoxListener(PermissionItemView v) {
        itemView = v;

    }


    @Override
    public void onClick(View v) {
        // Whatever the listener does, the box is then set back to the item's checked value,
        // undoing the toggle from the tap.
        if (this.itemView.clickListener != null && this.itemView.permissionItem != null && !this.itemView.permissionItem.locked) {
            this.itemView.clickListener.onItemClicked(this.itemView.permissionItem);
        }
        if (this.itemView.permissionItem != null) {
            ((CheckBox) this.itemView.binding.checkBox).setChecked(this.itemView.permissionItem.checked);
        }


    }
}
