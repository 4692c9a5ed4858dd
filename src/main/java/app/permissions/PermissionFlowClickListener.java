/*
 * Moves a permission setup flow forward by one step per click, checking the steps in a fixed
 * order. The order is: call screening role on Android 10 and later, drawing over other apps, phone
 * state, outgoing call permissions on Android 9 and later, contacts, then notifications. A step is
 * skipped when its "processed" preference is set, when the permission or role is already held, or
 * when it counts as denied for good. The first step that remains is requested and the click ends
 * there. When every step is skipped, the activity gets RESULT_OK.
 */
package app.permissions;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import app.calls.CallUtils;
import ru.lanlaren.whosenumber.ui.PermissionsRequestFragment;
import app.util.AppUtils;

public final class PermissionFlowClickListener implements View.OnClickListener {
    public final PermissionsRequestFragment fragment;

    public PermissionFlowClickListener(PermissionsRequestFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        int sdk = Build.VERSION.SDK_INT;
        // The call screening step is also skipped when its "denied permanently" preference is set,
        // which is a flag separate from its processed flag.
        if (sdk >= Build.VERSION_CODES.Q && !AppUtils.getBooleanPref(fragment.requireContext(), "callerid_and_spam_filter_app_processed", false) &&
                !CallUtils.isCallScreeningRoleHeld(fragment.requireContext()) &&
                !AppUtils.getBooleanPref(fragment.requireContext(), "callerid_and_spam_filter_app_denied_permanently", false)) {
            CallUtils.requestCallScreeningRole(fragment);
            return;
        }
        if (!AppUtils.getBooleanPref(fragment.requireContext(), "overlay_display_permission_processed", false) && !CallUtils.canDrawOverlays(fragment.requireContext())) {
            CallUtils.requestOverlayPermission(fragment);
            return;
        }
        if (!AppUtils.getBooleanPref(fragment.requireContext(), "read_phone_state_processed", false)
                && !CallUtils.hasPhoneStatePermissions(fragment.requireContext())
                && !CallUtils.arePhonePermissionsDeniedForGood(fragment.requireActivity(), "read_phone_state_processed")) {
            CallUtils.requestCallPermissions(fragment);
            return;
        }
        if (sdk >= Build.VERSION_CODES.P
                && !AppUtils.getBooleanPref(fragment.requireContext(), "process_outgoing_calls_processed", false)
                && !CallUtils.hasOutgoingCallPermissions(fragment.requireContext())
                && !CallUtils.areCallLogPermissionsDeniedForGood(fragment.requireActivity(), "process_outgoing_calls_processed")) {
            CallUtils.requestOutgoingCallPermissions(fragment);
            return;
        }


        // Contacts and notifications are requested directly from the fragment with codes 9005 and
        // 9006, which the fragment's permission result callback receives.
        if (!AppUtils.getBooleanPref(fragment.requireContext(), "read_contacts_processed", false)
                && !CallUtils.hasReadContactsPermission(fragment.requireContext())
                && !CallUtils.isPermissionDeniedForGood(fragment.requireActivity(), Manifest.permission.READ_CONTACTS, "read_contacts_processed")) {
            fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 9005);
            return;
        }

        if (!AppUtils.getBooleanPref(fragment.requireContext(), "post_notifications_processed", false)
                && !CallUtils.hasNotificationPermission(fragment.requireContext())
                && !CallUtils.isNotificationPermissionDeniedForGood(fragment.requireActivity(), "post_notifications_processed")) {
            fragment.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 9006);
            return;
        }

        // All steps are done, and the activity then closes.
        fragment.requireActivity().setResult(Activity.RESULT_OK);
        fragment.requireActivity().finish();


    }
}
