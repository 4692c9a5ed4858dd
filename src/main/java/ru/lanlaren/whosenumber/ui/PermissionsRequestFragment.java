/*
 * Runs a setup screen that lists the roles and permissions the app asks for and keeps each row in
 * step with the system's current state. onCreateView inflates the layout and builds the binding.
 * onViewCreated reads each grant state and each "denied for good" state, builds a PermissionItem
 * list and hands it to the list view together with requestCallback. Results from system dialogs
 * come back through onActivityResult or onRequestPermissionsResult, which set the item's
 * "processed" preference and refresh that row through updatePermissionItems, and onResume
 * refreshes every row. showSettingsHint shows a snackbar of manual steps and posts an
 * AppSettingsLauncher to run three seconds later.
 */
package ru.lanlaren.whosenumber.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ActionDispatcher;

import adapter.PermissionItemAdapterData;

import androidx.fragment.app.Fragment;

import databinding.PermissionsBinding;

import app.calls.CallUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.snackbar.Snackbar;

import items.PermissionItem;

import app.permissions.AppSettingsLauncher;
import app.permissions.PermissionFlowClickListener;

import ru.lanlaren.whosenumber.R;

import app.util.AppUtils;

import databinding.ViewFinder;

public class PermissionsRequestFragment extends Fragment {
    /**
     * Request codes matched in the two result callbacks: the role and overlay codes arrive in
     * onActivityResult, the other four in onRequestPermissionsResult, and each case refreshes one
     * item id, 0 through 5 in this same order.
     */
    private final int REQUEST_ROLE_DEFAULT_ID = 9001;
    private final int REQUEST_ROLE_OVERLAY_ID = 9002;
    private final int REQUEST_PERMISSION_READ_PHONE_STATE_ID = 9003;
    private final int REQUEST_PERMISSION_PROCESS_OUTGOING_CALLS_ID = 9004;
    private final int REQUEST_PERMISSION_READ_CONTACTS_ID = 9005;
    private final int REQUEST_PERMISSION_POST_NOTIFICATIONS_ID = 9006;
    /**
     * Set in onCreateView and cleared in onDestroyView; updatePermissionItems returns early while
     * it is null, but showSettingsHint reads it directly, so that method needs a live view.
     */
    public PermissionsBinding binding;
    /**
     * Passed to the permission list view along with the items, so the rows report back through it.
     */
    public final ActionDispatcher requestCallback =
                new ActionDispatcher(10, this);
    /**
     * Reset to false on every onResume and set to true each time showSettingsHint runs.
     */
    public boolean snackbarShown = false;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        //init Finish/Next button
        Button nextButton = (Button) binding.nextButton;
        nextButton.setOnClickListener(new PermissionFlowClickListener(this));

        //retrieve permissions states
        boolean roleGranted =
                CallUtils.isCallScreeningRoleHeld(requireContext());
        boolean drawOverlaysPermissionGranted =
                CallUtils.canDrawOverlays(requireContext());
        boolean readPhoneStatePermissionGranted =
                CallUtils.hasPhoneStatePermissions(requireContext());
        boolean processOutgoingCallPermissionGranted =
                CallUtils.hasCallLogPermission(requireContext());
        boolean readContactsPermissionGranted = CallUtils.hasReadContactsPermission(requireContext());
        boolean postNotificationsPermissionGranted = CallUtils.hasNotificationPermission(requireContext());

        // The role has no system "denied for good" check here; it relies on a preference that
        // onActivityResult sets when a cancel comes back within 200 ms of the request.
        boolean roleDeniedPermanently =
                AppUtils.getBooleanPref(requireContext(),
                        "callerid_and_spam_filter_app_denied_permanently",
                        false);
        // Each check gets its item's pref key, the same key that is set to true once that item's
        // result arrives.
        boolean readPhoneStateDenied =
                CallUtils.arePhonePermissionsDeniedForGood(requireActivity(), "read_phone_state_processed");
        boolean processOutgoingCallDenied =
                CallUtils.areCallLogPermissionsDeniedForGood(requireActivity(), "process_outgoing_calls_processed");
        boolean readContactsDenied =
                CallUtils.isPermissionDeniedForGood(
                        requireActivity(), Manifest.permission.READ_CONTACTS, "read_contacts_processed");
        boolean postNotificationDenied =
                CallUtils.isNotificationPermissionDeniedForGood(requireActivity(), "post_notifications_processed");

        //generate permissions items data
        ArrayList<PermissionItem> permissionItems = new ArrayList<>();
        // Gives display order; items can be skipped by API level, so sort values stay contiguous
        // while ids stay fixed. On API 28 the role item is skipped, so overlay gets 0, phone 1,
        // call log 2 and contacts 3.
        int itemSort = 0;
        // Arguments are pref key, id (the value the refresh switch and request handlers use),
        // title, rationale, name ids for the settings hint, then !granted and granted in the same
        // order updateState uses, the locked flag and the sort value; this row exists only on
        // Android 10 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            permissionItems.add(new PermissionItem("callerid_and_spam_filter_app_processed", 0,
                R.string.permission_caller_id_app_title,
                R.string.permission_caller_id_app_rationale,
                new int[]{R.string.permission_caller_id_app_title}, !roleGranted, roleGranted,
                    roleDeniedPermanently, itemSort++)
        );
        // The overlay row has no name array, so showSettingsHint shows no snackbar for it but
        // still schedules the settings launch; it is never locked here or in
        // updatePermissionItems.
        permissionItems.add(new PermissionItem("overlay_display_permission_processed", 1,
                        R.string.permission_display_over_other_apps_title,
                        R.string.permission_display_over_other_apps_rationale,
                        null, !drawOverlaysPermissionGranted, drawOverlaysPermissionGranted, false, itemSort++)
        );
        permissionItems.add(new PermissionItem("read_phone_state_processed", 2,
                        R.string.manage_phone_calls,
                        R.string.permission_display_over_other_apps_rationale,
                        new int[]{R.string.phone}, !readPhoneStatePermissionGranted,
                readPhoneStatePermissionGranted, readPhoneStateDenied, itemSort++)
        );
        // Call-log row only on Android 9 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            permissionItems.add(new PermissionItem("process_outgoing_calls_processed", 3,
                            R.string.access_to_phone_calllog,
                            R.string.permission_display_over_other_apps_rationale,
                            new int[]{R.string.call_logs},
                            !processOutgoingCallPermissionGranted, processOutgoingCallPermissionGranted,
                            processOutgoingCallDenied, itemSort++)
            );
        permissionItems.add(new PermissionItem("read_contacts_processed", 4,
                            R.string.permission_read_contacts_title,
                            R.string.permission_read_contacts_rationale,
                            new int[]{R.string.permission_read_contacts_permissions_group},
                            !readContactsPermissionGranted, readContactsPermissionGranted,
                            readContactsDenied, itemSort++)
        );
        // Notification row only on Android 13 and up, where posting notifications is a runtime
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            permissionItems.add(new PermissionItem("post_notifications_processed", 5,
                            R.string.show_notification,
                            R.string.permission_display_over_other_apps_rationale,
                            new int[]{R.string.notifications},
                            !postNotificationsPermissionGranted, postNotificationsPermissionGranted,
                            postNotificationDenied, itemSort)
        );

        //init permission items adapter
        PermissionItemListView permissionItemListView = (PermissionItemListView) binding.permissionItemListView;
        // updatePermissionItems later reads the created rows back through
        // getPermissionItemViewList.
        permissionItemListView.setPermissionItems(new PermissionItemAdapterData(permissionItems),
                requestCallback);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ROLE_DEFAULT_ID:
                // Marked processed whatever the result, so the pending-item pass in
                // updatePermissionItems stops treating the role as open.
                AppUtils.setBooleanPref(requireContext(),
                        "callerid_and_spam_filter_app_processed", true);

                if (resultCode == Activity.RESULT_OK)
                    updatePermissionItems(0);
                else if (resultCode == Activity.RESULT_CANCELED) {
                    // An immediate cancel means the role request is denied permanently
                    long timeSinceLastRequest = System.currentTimeMillis() - CallUtils.lastRoleRequestTime;
                    // A request at time t cancelled at t+150 ms gives 150 < 200 and locks the
                    // role; a cancel at t+2000 ms is taken as an ordinary refusal, leaves the
                    // preference alone and does no refresh in this branch.
                    if (timeSinceLastRequest < 200) {
                        AppUtils.setBooleanPref(requireContext(),
                                "callerid_and_spam_filter_app_denied_permanently", true);
                        updatePermissionItems(0);
                    }
                }
                break;
            case REQUEST_ROLE_OVERLAY_ID:
                // The result code is ignored; the refresh reads the overlay state from
                // canDrawOverlays instead.
                AppUtils.setBooleanPref(requireContext(),
                        "overlay_display_permission_processed", true);
                updatePermissionItems(1);
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // grantResults is not inspected; each case marks its key processed and refreshes one row,
        // which queries the system again for the outcome.
        switch (requestCode) {
            case REQUEST_PERMISSION_READ_PHONE_STATE_ID:
                AppUtils.setBooleanPref(requireContext(), "read_phone_state_processed", true);
                updatePermissionItems(2);
                break;
            case REQUEST_PERMISSION_PROCESS_OUTGOING_CALLS_ID:
                AppUtils.setBooleanPref(requireContext(), "process_outgoing_calls_processed", true);
                updatePermissionItems(3);
                break;
            case REQUEST_PERMISSION_READ_CONTACTS_ID:
                AppUtils.setBooleanPref(requireContext(), "read_contacts_processed", true);
                updatePermissionItems(4);
                break;
            case REQUEST_PERMISSION_POST_NOTIFICATIONS_ID:
                AppUtils.setBooleanPref(requireContext(), "post_notifications_processed", true);
                updatePermissionItems(5);
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment framework adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_permissions_request, container, false);
        // id reported when a required view is missing
        int missingId = R.id.button_next;
        // Each found view advances missingId before the next lookup, so a throw names the first
        // view that is missing. If the button and list exist but the thank-you text does not,
        // missingId is tv_thank_you_for_installing when the exception is thrown.
        Button nextButton = (Button) ViewFinder.findChildViewById(view, R.id.button_next);
        if (nextButton != null) {
            missingId = R.id.permission_item_list_view;
            PermissionItemListView permissionItemListView = (PermissionItemListView) ViewFinder.findChildViewById(view,
                    R.id.permission_item_list_view);
            if (permissionItemListView != null) {
                missingId = R.id.tv_thank_you_for_installing;
                TextView tvThankYouForInstalling = (TextView) ViewFinder.findChildViewById(view,
                        R.id.tv_thank_you_for_installing);
                if (tvThankYouForInstalling != null) {
                    missingId = R.id.tv_to_continue_please_provide;
                    TextView tvToContinuePleaseProvide = (TextView) ViewFinder.findChildViewById(view,
                            R.id.tv_to_continue_please_provide);
                    if (tvToContinuePleaseProvide != null) {
                        // The layout's root must be a LinearLayout for this cast to succeed.
                        binding = new PermissionsBinding((LinearLayout) view, nextButton, permissionItemListView,
                                tvThankYouForInstalling, tvToContinuePleaseProvide);

                        // The thank-you string is a format string that takes the app name as its
                        // argument.
                        tvThankYouForInstalling.setText(
                                getResources().getString(R.string.thank_you_for_installing, getString(R.string.app_name))
                        );

                        return binding.getRoot();
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name for the error message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cleared so that a hint can be shown again after coming back, for example from settings,
        // then every row is refreshed with -1.
        snackbarShown = false;
        updatePermissionItems(-1);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding makes later refresh calls return early instead of touching
        // destroyed views.
        binding = null;
    }

    /**
     * Refreshes the item states and the text of the next button
     */
    public final void updatePermissionItems(int startItem) {
        if (binding == null || binding.permissionItemListView == null)
            return;

        PermissionItemListView permissionItemListView = (PermissionItemListView) binding.permissionItemListView;
        List<PermissionItemView> permissionItemViewList =
                permissionItemListView.getPermissionItemViewList();
        if (permissionItemViewList == null)
            return;

        // Stays true unless the second pass finds a pending item.
        boolean allCompleted = true;

        for (PermissionItemView permissionItemView : permissionItemViewList) {
            if (permissionItemView.getPermissionItem() != null) {
                // -1 refreshes every row; any other value refreshes only the row whose item id
                // matches, so 3 updates only the call-log row.
                boolean display = startItem == -1 ||
                        startItem == permissionItemView.getPermissionItem().id;
                if (display) {
                    // Both default to false, so the overlay row (id 1) is never marked locked.
                    boolean permissionGranted = false, permissionLocked = false;
                    switch (permissionItemView.getPermissionItem().id) {
                        case 0:
                            permissionGranted =
                                    CallUtils.isCallScreeningRoleHeld(requireContext());
                            permissionLocked =
                                    AppUtils.getBooleanPref(requireContext(),
                                            "callerid_and_spam_filter_app_denied_permanently",
                                            false);
                            break;
                        case 1:
                            permissionGranted =
                                    CallUtils.canDrawOverlays(requireContext());
                            break;
                        case 2:
                            permissionGranted =
                                    CallUtils.hasPhoneStatePermissions(requireContext());
                            permissionLocked =
                                    CallUtils.arePhonePermissionsDeniedForGood(requireActivity(), "read_phone_state_processed");
                            break;
                        case 3:
                            permissionGranted =
                                    CallUtils.hasCallLogPermission(requireContext());
                            permissionLocked =
                                    CallUtils.areCallLogPermissionsDeniedForGood(requireActivity(), "process_outgoing_calls_processed");
                            break;
                        case 4:
                            permissionGranted = CallUtils.hasReadContactsPermission(requireContext());
                            permissionLocked =
                                    CallUtils.isPermissionDeniedForGood(
                                            requireActivity(), Manifest.permission.READ_CONTACTS, "read_contacts_processed");
                            break;
                        case 5:
                            permissionGranted = CallUtils.hasNotificationPermission(requireContext());
                            permissionLocked =
                                    CallUtils.isNotificationPermissionDeniedForGood(requireActivity(), "post_notifications_processed");
                            break;
                        default:
                            // Inside the switch, continue moves on to the next row, so an unknown
                            // id skips updateState.
                            continue;
                    }
                    permissionItemView.updateState(
                            !permissionGranted, permissionGranted, permissionLocked
                    );
                }
            }
        }

        // Second pass looks for the first row whose item is not yet processed, locked or hidden,
        // gives it the frame background and stops; a row without an item counts as done. If the
        // role is processed but overlay is not, the overlay row is framed and the button reads
        // continue.
        for (PermissionItemView permissionItemView : permissionItemViewList) {
            boolean permissionAccepted = permissionItemView.getPermissionItem() == null || AppUtils.getBooleanPref(requireContext(), permissionItemView.getPermissionItem().prefKey, false);

            if (permissionAccepted || permissionItemView.getPermissionItem().locked || permissionItemView.getPermissionItem().hidden)
                continue;

            // A failure to load the drawable is only logged; the row still counts as pending.
            try {
                permissionItemView.setBackground(
                        permissionItemView.getResources().getDrawable(
                                R.drawable.list_item_frame
                        )
                );
            } catch (Exception e) {
                Log.e("PermissionItemView", e.toString());
            }

            allCompleted = false;
            break;
        }

        Button nextButton = (Button) binding.nextButton;
        // Done text only when the second pass found no pending row.
        nextButton.setText(allCompleted ? R.string.nextDone : R.string.nextContinue);
    }

    /**
     * Builds an HTML list of the item's permission names for a snackbar, then schedules an
     * AppSettingsLauncher; the role (id 0) and every other id differ only in the heading, the
     * bullet format and the launcher's boolean argument.
     */
    public static void showSettingsHint(PermissionsRequestFragment fragment, PermissionItem permissionItem) {
        if (permissionItem.id == 0) {
            //default caller ID app role
            if (permissionItem.permissionNameIds != null) {
                StringBuilder text = new StringBuilder();
                // One h1 heading and one bullet per name, in the form "app name -> name".
                text.append("<h1>").append(fragment.getString(R.string.set_as_default_app)).append("</h1>");
                for (int rationaleId : permissionItem.permissionNameIds)
                    text.append("<h2>").append("\u2022 ")
                            .append(fragment.getString(R.string.app_name)).append(" -> ")
                            .append(fragment.getString(rationaleId)).append("</h2>");

                Snackbar snackbar = Snackbar.make(fragment.binding.getRoot(),
                        Html.fromHtml(text.toString()), Snackbar.LENGTH_LONG);

                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                // No line limit, so a list with many bullets is not cut short.
                snackbarText.setMaxLines(Integer.MAX_VALUE);

                snackbar.show();
            }

            // The flag and the delayed launch happen even with no name array, so such an item goes
            // to settings without a snackbar.
            fragment.snackbarShown = true;
            // The launcher runs 3000 ms after posting, giving the snackbar time on screen first.
            fragment.binding.getRoot().postDelayed(
                    new AppSettingsLauncher(fragment, false), 3000
            );
        } else {
            if (permissionItem.permissionNameIds != null) {
                StringBuilder text = new StringBuilder();
                // Other items use a plain bullet per permission name under a manual-allow heading.
                text.append("<h1>").append(fragment.getString(R.string.allow_permission_manually)).append("</h1>");
                for (int permission : permissionItem.permissionNameIds) {
                    String nameResourceString = fragment.getString(permission);
                    text.append("<h2>").append("\u2022 ").append(nameResourceString).append("</h2>");
                }

                Snackbar snackbar = Snackbar.make(fragment.binding.getRoot(), Html.fromHtml(text.toString()), Snackbar.LENGTH_LONG);
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                // Same unlimited line count as the role branch.
                snackbarText.setMaxLines(Integer.MAX_VALUE);

                snackbar.show();
            }

            // Same flag and 3000 ms delay as the role branch, but the launcher is created with
            // true instead of false.
            fragment.snackbarShown = true;
            fragment.binding.getRoot().postDelayed(
                    new AppSettingsLauncher(fragment, true), 3000
            );
        }
    }
}
