/*
 * Builds and refreshes a screen of call-related feature switches, each tied to the permissions it
 * needs. onCreateView inflates the layout and stores the list view in binding. onViewCreated then
 * checks the current grants and builds one PermissionItem per feature, carrying its stored
 * preference value and a running sort index; it hands these, with itemListener, to
 * PermissionItemListView. onResume calls updateItemStates(-1) to re-check grants for every row, so
 * the rows reflect permissions changed while the screen was away. onDestroyView clears binding,
 * and updateItemStates does nothing while binding is null.
 */
package ru.lanlaren.whosenumber.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import adapter.PermissionItemAdapterData;

import items.PermissionItem;

import cis.services.CisUtils;

import app.util.AppUtils;

import databinding.FeaturesFragmentBinding;
import databinding.ViewFinder;

import java.util.ArrayList;
import java.util.List;

import prefs.PreferencesProvider;

import listeners.FeaturesItemListener;

import ru.lanlaren.whosenumber.R;

import app.calls.CallUtils;

import androidx.fragment.app.Fragment;

public class FeaturesFragment extends Fragment {
    public static final int NO_SELECTION = 0;

    public FeaturesFragmentBinding binding;
    /**
     * Receives this fragment and is handed to the list view in onViewCreated as the click listener
     * for every row.
     */
    public final FeaturesItemListener itemListener = new FeaturesItemListener(this);


    @Override
    public void onStart () {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 selects every row: grants are re-read each time the fragment returns to the
        // foreground, while each row keeps its current checked value.
        updateItemStates(-1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each grant flag is read once here and shared by items that need the same permissions:
        // 106 and 107 both use allCallPermissionsGranted, and 102 and 103 both use
        // showInfoOnIncomingIsGranted.
        boolean callsHandlingIsGranted = CallUtils.hasCallHandlingPermissions(getContext());
        boolean allCallPermissionsGranted = CallUtils.hasAllCallPermissions(getContext());
        boolean readContactsIsGranted = CallUtils.hasReadContactsPermission(getContext());
        boolean showInfoOnIncomingIsGranted = CallUtils.hasPhoneStateAndOverlay(getContext());
        boolean showInfoOnOutgoingIsGranted = CallUtils.hasCallFilterPermissions(getContext());
        List<PermissionItem> permissionItems = new ArrayList<>();

        // Running position given to each item, raised after every add. When 107 is skipped the
        // later items shift down, e.g. 101 gets 2 instead of 3.
        int currentItemSort = 0;
        // Arguments: preference key, the numeric id that updateItemStates switches on, title and
        // summary strings, and a string array chosen by API level (Q and up, P, or older). Then
        // come the grant flag, the stored preference (false by default here), the negated grant
        // flag and the sort index. The last three mirror what updateItemStates later passes for
        // the same id.
        permissionItems.add(new PermissionItem(
                "oci_block_by_rating",
                100,
                R.string.oci_block_by_rating_title,
                R.string.oci_block_by_rating_summary,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        new int[]{
                                R.string.permission_caller_id_app_title,
                                R.string.show_notification} :
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                                new int[]{
                                        R.string.manage_phone_calls,
                                        R.string.access_to_phone_calllog} :
                                new int[]{R.string.manage_phone_calls}
                        ),
                callsHandlingIsGranted,
                AppUtils.getBooleanPref(getContext(), "oci_block_by_rating",
                        false),
                !callsHandlingIsGranted,
                currentItemSort));
        currentItemSort++;
        // Same shape as the entry above, but the array also lists read-contacts access and the
        // grant uses allCallPermissionsGranted, the check updateItemStates repeats for id 106.
        permissionItems.add(new PermissionItem(
                "oci_block_everything_except_contacts",
                106,
                R.string.block_everything_except_contacts,
                R.string.block_all_incoming_calls_except_calls_from_contact_numbers,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        new int[]{
                                R.string.permission_caller_id_app_title,
                                R.string.permission_read_contacts_title,
                                R.string.show_notification} :
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                                new int[] {
                                        R.string.manage_phone_calls,
                                        R.string.access_to_phone_calllog,
                                        R.string.permission_read_contacts_title} :
                                new int[] {
                                        R.string.manage_phone_calls,
                                        R.string.permission_read_contacts_title}
                        ),
                allCallPermissionsGranted,
                AppUtils.getBooleanPref(getContext(), "oci_block_everything_except_contacts",
                        false),
                !allCallPermissionsGranted,
                currentItemSort));
        currentItemSort++;
        Context context = getContext();
        // Without a context no region list is read, so the empty fallback leaves out the regions
        // entry; a stored empty string does the same.
        String ownRegionsListString = context != null ? PreferencesProvider.getPreferences(context).
                getString("own_regions_list", "") : "";
        // Id 107 is added only when own_regions_list is non-empty. Otherwise no row exists for it,
        // and updateItemStates finds nothing to refresh for that id.
        if (!TextUtils.isEmpty(ownRegionsListString)) {
            permissionItems.add(new PermissionItem(
                    "oci_block_everything_except_own_regions",
                    107,
                    R.string.block_all_calls_from_foreign_regions_title,
                    R.string.block_all_calls_from_foreign_regions_summary,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                            new int[]{
                                    R.string.permission_caller_id_app_title,
                                    R.string.permission_read_contacts_title,
                                    R.string.show_notification} :
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                                    new int[]{
                                            R.string.manage_phone_calls,
                                            R.string.access_to_phone_calllog,
                                            R.string.permission_read_contacts_title} :
                                    new int[]{
                                            R.string.manage_phone_calls,
                                            R.string.permission_read_contacts_title}
                            ),
                    allCallPermissionsGranted,
                    AppUtils.getBooleanPref(getContext(), "oci_block_everything_except_own_regions",
                            false),
                    !allCallPermissionsGranted,
                    currentItemSort));
            currentItemSort++;
        }
        // Needs only read-contacts access; unlike the blocking entries, its preference defaults to
        // true.
        permissionItems.add(new PermissionItem(
                "ignore_contacts",
                101,
                R.string.ignore_contacts_title,
                R.string.ignore_contacts_summary,
                new int[]{R.string.permission_read_contacts_title},
                readContactsIsGranted,
                AppUtils.getBooleanPref(getContext(), "ignore_contacts", true),
                !readContactsIsGranted,
                currentItemSort));
        currentItemSort++;
        // 102 and 103 share the same array and grant flag; on P and newer the array adds call log
        // access and notifications.
        permissionItems.add(new PermissionItem(
                "show_info_on_incoming_calls",
                102,
                R.string.show_info_on_incoming_calls_title,
                R.string.show_info_on_incoming_calls_summary,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                        new int[] {
                                R.string.access_to_phone_calllog,
                                R.string.manage_phone_calls,
                                R.string.permission_display_over_other_apps_title,
                                R.string.show_notification} :
                        new int[] {
                                R.string.manage_phone_calls,
                                R.string.permission_display_over_other_apps_title},
                showInfoOnIncomingIsGranted,
                AppUtils.getBooleanPref(getContext(), "show_info_on_incoming_calls",
                        true)
                , !showInfoOnIncomingIsGranted,
                currentItemSort));
        currentItemSort++;
        permissionItems.add(new PermissionItem(
                "show_info_after_starting_on_incoming_calls",
                103,
                R.string.show_info_after_starting_on_incoming_calls_title,
                R.string.show_info_after_starting_on_incoming_calls_summary,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                        new int[]{
                                R.string.access_to_phone_calllog,
                                R.string.manage_phone_calls,
                                R.string.permission_display_over_other_apps_title,
                                R.string.show_notification} :
                        new int[]{
                                R.string.manage_phone_calls,
                                R.string.permission_display_over_other_apps_title},
                showInfoOnIncomingIsGranted,
                AppUtils.getBooleanPref(getContext(), "show_info_after_starting_on_incoming_calls",
                        true),
                !showInfoOnIncomingIsGranted,
                currentItemSort));
        currentItemSort++;
        // Id 104 is the only show-info entry judged by hasCallFilterPermissions. As the last item,
        // it is not followed by a currentItemSort increment.
        permissionItems.add(new PermissionItem(
                "show_info_on_outgoing_calls",
                104,
                R.string.show_info_on_outgoing_calls_title,
                R.string.show_info_on_outgoing_calls_summary,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                        new int[]{
                                R.string.access_to_phone_calllog,
                                R.string.manage_phone_calls,
                                R.string.permission_display_over_other_apps_title,
                                R.string.show_notification} :
                        new int[]{
                                R.string.manage_phone_calls,
                                R.string.permission_display_over_other_apps_title},
                showInfoOnOutgoingIsGranted,
                AppUtils.getBooleanPref(getContext(), "show_info_on_outgoing_calls",
                        true),
                !showInfoOnOutgoingIsGranted,
                currentItemSort));
        ((PermissionItemListView)binding.itemListView).setPermissionItems(
                new PermissionItemAdapterData(permissionItems), itemListener);

        // The settings check runs only when the stored agreement flag is true and call screening
        // is possible for this context.
        if (AppUtils.getBooleanPref(getContext(), "accepted_agreements", false) &&
                CallUtils.canScreenCalls(getContext())) {
            CisUtils.checkCisSettings(getContext());
        }
    }

    /**
     * Update item state
     * @param permissionId - Permission item id or -1 for all items
     */
    public void updateItemStates(int permissionId) {
        // binding is null before onCreateView and after onDestroyView, so calls at those times
        // return without touching any view.
        if (null == binding || null == binding.itemListView) {
            return;
        }
        List<PermissionItemView> permissionItemViewList = ((PermissionItemListView)binding.itemListView).getPermissionItemViewList();
        // The list view's row list stays null until setPermissionItems has run.
        if (null == permissionItemViewList) {
            return;
        }

        for (PermissionItemView permissionItemView : permissionItemViewList) {
            // Rows without an item are skipped. With a specific id only the matching row is
            // refreshed, while -1 lets every row through.
            if (null == permissionItemView.getPermissionItem() ||
                    permissionId != -1 &&
                            permissionId != permissionItemView.getPermissionItem().id) {
                continue;
            }
            // Each id maps to the same permission check onViewCreated used when building it; ids
            // outside these seven are left unchanged.
            switch (permissionItemView.getPermissionItem().id) {
                case 101:
                case 102:
                case 103:
                case 104:
                    if (permissionItemView.getPermissionItem().id == 101) {
                        boolean isGranted = CallUtils.hasReadContactsPermission(getContext());
                        // The row keeps its current checked value; only enabled and locked follow
                        // the fresh grant, and here they are always opposites.
                        permissionItemView.updateState(isGranted,
                                permissionItemView.getPermissionItem().checked,
                                !isGranted);
                    } else {
                        // 104 uses the call filter check, while 102 and 103 share the phone state
                        // and overlay check.
                        boolean isGranted = permissionItemView.getPermissionItem().id == 104 ?
                                CallUtils.hasCallFilterPermissions(getContext()) :
                                CallUtils.hasPhoneStateAndOverlay(getContext());
                        permissionItemView.updateState(isGranted,
                                permissionItemView.getPermissionItem().checked,
                                !isGranted);
                    }
                    break;
                case 100:
                case 106:
                case 107:
                    if (permissionItemView.getPermissionItem().id == 100) {
                        boolean isGranted = CallUtils.hasCallHandlingPermissions(getContext());
                        permissionItemView.updateState(isGranted,
                                permissionItemView.getPermissionItem().checked,
                                !isGranted);
                    } else {
                        // 106 and 107 both need the full set of call permissions.
                        boolean isGranted = CallUtils.hasAllCallPermissions(getContext());
                        permissionItemView.updateState(isGranted,
                                permissionItemView.getPermissionItem().checked,
                                !isGranted);
                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_features, container, false);

        // A missing list view fails at once with the resource name of the id in the message,
        // rather than leaving binding without it.
        PermissionItemListView itemListView = (PermissionItemListView) ViewFinder.findChildViewById(view,
                R.id.settings_item_list_view);
        if (itemListView == null) {
            String missingId = view.getResources().getResourceName(R.id.settings_item_list_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The inflated root must be a LinearLayout, since it is both the binding root and the
        // returned view.
        LinearLayout layout = (LinearLayout) view;
        binding = new FeaturesFragmentBinding(layout, itemListView);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
