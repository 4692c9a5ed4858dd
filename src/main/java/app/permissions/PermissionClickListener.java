/*
 * Callback that receives the permission item a row was tapped for.
 */
package app.permissions;

import items.PermissionItem;

public interface PermissionClickListener {
    void onItemClicked(PermissionItem item);
}
