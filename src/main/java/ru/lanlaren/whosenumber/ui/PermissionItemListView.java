/*
 * A vertical container that turns a list of PermissionItem objects into inflated
 * PermissionItemView rows and keeps those rows for later state updates. The row layout comes from
 * a styled attribute, falling back to permission_item_view. The inflater is obtained in
 * onFinishInflate, so setPermissionItems relies on this view having finished inflating. Each call
 * to setPermissionItems discards the previous rows and rebuilds them in sorted order, treating id
 * -2 as a section header and every other id as a switch row.
 */
package ru.lanlaren.whosenumber.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import callutil.ResourceIds;

import adapter.PermissionItemAdapterData;

import items.PermissionItem;

import app.permissions.PermissionClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.lanlaren.whosenumber.R;

public class PermissionItemListView extends LinearLayout
{
    public LayoutInflater inflater;
    /**
     * Holds the PermissionItemView rows added by setPermissionItems, in display order; null until
     * that method first runs, and hidden items have no entry.
     */
    public ArrayList permissionItemViewList;
    public int itemLayoutId;


    public PermissionItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemLayoutId = R.layout.permission_item_view;
        // Index 0 of ResourceIds.layoutIds is read as the row layout; when the attribute is absent
        // the default permission_item_view is used.
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.layoutIds);
        itemLayoutId = a.getResourceId(0, R.layout.permission_item_view);
        a.recycle();
    }


    public void setPermissionItems(PermissionItemAdapterData permissionItemAdapterData,
                                   PermissionClickListener clickListener) {
        // The list and child views are reset before the empty check, so passing no items clears
        // the screen and leaves an empty, non-null row list.
        permissionItemViewList = new ArrayList<>();
        removeAllViews();
        if (permissionItemAdapterData.items == null || permissionItemAdapterData.items.size() == 0) {
            return;
        }

        // Sorts the caller's list in place by PermissionItem's own ordering, so the adapter data
        // is in display order afterwards.
        Collections.sort(permissionItemAdapterData.items);
        boolean needTopPadding = false;
        for (PermissionItem pi : permissionItemAdapterData.items) {
            // Hidden items get no view at all, while items whose visible flag is false are
            // inflated but set to GONE.
            if (pi == null || pi.hidden) {
                continue;
            }
            // Inflated without a parent; addView below attaches it.
            PermissionItemView permissionItemView = (PermissionItemView) inflater.inflate(itemLayoutId, null, false);
            permissionItemView.permissionItem = pi;
            if (clickListener != null) {
                permissionItemView.clickListener = clickListener;
            }
            permissionItemView.setVisibility(pi.visible ? View.VISIBLE : View.GONE);
            int titleRes = pi.titleRes;
            // id -2 marks a section header
            if (pi.id == -2) {
                ((LinearLayout) permissionItemView.binding.itemLayout).setVisibility(View.GONE);
                ((LinearLayout) permissionItemView.binding.sectionLayout).setVisibility(View.VISIBLE);
                permissionItemView.binding.sectionTitle.setText(titleRes);
            } else {
                ((LinearLayout) permissionItemView.binding.sectionLayout).setVisibility(View.GONE);
                ((LinearLayout) permissionItemView.binding.itemLayout).setVisibility(View.VISIBLE);
                // A custom title or summary string takes precedence over the resource id.
                if (pi.customTitle != null) {
                    ((TextView) permissionItemView.binding.titleText).setText(pi.customTitle);
                } else {
                    ((TextView) permissionItemView.binding.titleText).setText(titleRes);
                }
                if (pi.customSummary != null) {
                    ((TextView) permissionItemView.binding.descriptionText).setText(pi.customSummary);
                } else {
                    ((TextView) permissionItemView.binding.descriptionText).setText(pi.summaryRes);
                }
                ((CheckBox) permissionItemView.binding.checkBox).setChecked(pi.checked);
                ((TextView) permissionItemView.binding.titleText).setEnabled(pi.enabled && !pi.locked);
                ((TextView) permissionItemView.binding.descriptionText).setEnabled(pi.enabled && !pi.locked);
                ((CheckBox) permissionItemView.binding.checkBox).setEnabled(pi.enabled && !pi.locked);
                ((CheckBox) permissionItemView.binding.checkBox).setVisibility(pi.checkBoxVisible ? View.VISIBLE : View.GONE);
            }
            // A row right after a section header gets zero top padding. E.g. for header, A, B only
            // A loses its top padding, since the flag is cleared once used.
            if (needTopPadding) {
                permissionItemView.setPadding(
                        permissionItemView.getPaddingLeft(), 0,
                        permissionItemView.getPaddingRight(), permissionItemView.getPaddingBottom());
                needTopPadding = false;
            }
            addView(permissionItemView);
            permissionItemViewList.add(permissionItemView);

            // The flag is set after adding, so it affects the next row rather than the header
            // itself.
            if (pi.id == -2) {
                needTopPadding = true;
            }
        }
    }

    /**
     * Returns the field itself, not a copy; FeaturesFragment iterates it to refresh rows.
     */
    public List<PermissionItemView> getPermissionItemViewList() {
        return permissionItemViewList;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
