/*
 * Wraps a list of permission rows in one final reference for handing to a list view.
 */
package adapter;

import java.util.List;

import items.PermissionItem;

/**
 * The rows handed to PermissionItemListView.setPermissionItems.
 */
public class PermissionItemAdapterData {
    public final List<PermissionItem> items;

    public PermissionItemAdapterData(List<PermissionItem> items) {
        this.items = items;
    }
}
