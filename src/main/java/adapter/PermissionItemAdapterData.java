package adapter;

import java.util.List;

import items.PermissionItem;

/**
 * The rows handed to PermissionItemListView.setPermissionItems.
 */
public class PermissionItemAdapterData {
    public final List<PermissionItem> items;
    public final int type;

    public PermissionItemAdapterData(List<PermissionItem> items, int type) {
        this.items = items;
        this.type = type;
    }
}
