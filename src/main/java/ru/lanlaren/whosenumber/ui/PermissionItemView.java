/*
 * One row of the permission list, bound to a PermissionItem and a click listener assigned by
 * PermissionItemListView. onFinishInflate resolves the child views into binding and wires row and
 * checkbox clicks. The update methods write new flags into the item and then mirror them onto the
 * checkbox and text views. The item object is the same reference held in the adapter's list, so
 * changes made here are seen through that list.
 */
package ru.lanlaren.whosenumber.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import items.PermissionItem;

import app.permissions.PermissionCheckBoxListener;
import app.permissions.PermissionItemClickListener;
import app.permissions.PermissionClickListener;

import databinding.ViewFinder;

import databinding.PermissionItemViewBinding;

import ru.lanlaren.whosenumber.R;

public class PermissionItemView extends LinearLayout {
    public PermissionItemViewBinding binding;
    public PermissionItem permissionItem;
    public PermissionClickListener clickListener;

    public PermissionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateVisibility(boolean enabled,
                                 boolean visible) {
        // Keeps the item's current checked and locked values and changes only enabled, then
        // applies visibility.
        updateState(enabled, permissionItem.checked, permissionItem.locked);
        this.permissionItem.visible = visible;
        setVisibility(visible ? VISIBLE : GONE);

    }

    /**
     * Writes the flags into the item first, then the views. Text and checkbox are enabled only
     * when enabled is true and locked is false, so enabled true with locked true still disables
     * them.
     */
    public void updateState(boolean enabled, boolean checked, boolean locked) {
        this.permissionItem.enabled = enabled;
        this.permissionItem.checked = checked;
        this.permissionItem.locked = locked;
        ((CheckBox) binding.checkBox).setChecked(checked);
        ((TextView) binding.titleText).setEnabled(permissionItem.enabled && !permissionItem.locked);
        ((TextView) binding.descriptionText).setEnabled(permissionItem.enabled && !permissionItem.locked);
        ((CheckBox) binding.checkBox).setEnabled(permissionItem.enabled && !permissionItem.locked);
        // Removes any background drawable this row had.
        setBackground(null);
    }

    public void updateStateAndTitle(boolean enabled,
                                    boolean checked,
                                    boolean locked,
                                    String customSummary) {
        updateState(enabled, checked, locked);
        // A null summary is stored as well and restores the summaryRes text, which clears an
        // earlier custom summary.
        this.permissionItem.customSummary = customSummary;
        if (customSummary != null) {
            ((TextView) binding.descriptionText).setText(customSummary);
        } else {
            ((TextView) binding.descriptionText).setText(permissionItem.summaryRes);
        }
    }

    public PermissionItem getPermissionItem() {
        return permissionItem;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // id always names the next view to look up, so a failed lookup reports the first missing
        // id in the order checkbox, item layout, section layout, section title, description,
        // title.
        int id = R.id.cb_allowed;
        CheckBox checkBox = (CheckBox) ViewFinder.findChildViewById(this, R.id.cb_allowed);
        if (checkBox != null) {
            id = R.id.ll_item;
            LinearLayout llItem = (LinearLayout) ViewFinder.findChildViewById(this, R.id.ll_item);
            if (llItem != null) {
                id = R.id.ll_section;
                LinearLayout llSection = (LinearLayout) ViewFinder.findChildViewById(this, R.id.ll_section);
                if (llSection != null) {
                    id = R.id.section_title;
                    TextView sectionTitle = (TextView) ViewFinder.findChildViewById(this, R.id.section_title);
                    if (sectionTitle != null) {
                        id = R.id.tv_description;
                        TextView tvDescription = (TextView) ViewFinder.findChildViewById(this, R.id.tv_description);
                        if (tvDescription != null) {
                            id = R.id.tv_title;
                            TextView tvTitle = (TextView) ViewFinder.findChildViewById(this, R.id.tv_title);
                            if (tvTitle != null) {
                                binding = new PermissionItemViewBinding(this, checkBox, llItem, llSection, sectionTitle, tvDescription, tvTitle);
                                // The whole row and the checkbox get separate listeners, each
                                // receiving this view.
                                setOnClickListener(new PermissionItemClickListener(this));
                                ((CheckBox) binding.checkBox).setOnClickListener(new PermissionCheckBoxListener(this));
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null.
        String missingId = this.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
