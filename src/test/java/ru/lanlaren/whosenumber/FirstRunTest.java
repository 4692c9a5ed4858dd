/*
 * Drives the first-launch journey through Robolectric: the launcher activity must start
 * RequestAgreementsAndPermissionsActivity for a result, and the test then plays that wizard by
 * hand. It clicks the buttons, answers the system screens with faked results, grants each runtime
 * permission, and finally hands RESULT_OK or RESULT_CANCELED back to the main activity.
 * Robolectric runs no posted work and routes no results by itself, so every step is followed by
 * idle() or an explicit receiveResult/onRequestPermissionsResult call. The second test pre-sets
 * the agreements pref to enter the wizard at the permissions step, and the third checks that
 * cancelling the wizard closes the main screen.
 */
package ru.lanlaren.whosenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import ru.lanlaren.whosenumber.ui.PermissionItemListView;

import app.util.AppUtils;

/** J2: on the first run, the agreements and the permissions wizard, then back on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The main looper is paused under Robolectric, so fragment transactions, navigation and
     * listeners that the app posts only run when it is drained here; asserts made before this call
     * would see the old destination or text.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunAcceptsAgreementsStepsThroughWizardAndReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the returned activity and the starts recorded on its shadow are used: the wizard
        // start must be among them.
        Activity main = AppStartTest.launch(app);
        ShadowActivity mainShadow = shadowOf(main);
        // This pops the earliest recorded start-for-result. Request code 100 matters because the
        // result is handed back under this same intent further down, and Robolectric matches it to
        // the request by that code.
        ShadowActivity.IntentForResult wizardStart = mainShadow.getNextStartedActivityForResult();
        assertEquals(RequestAgreementsAndPermissionsActivity.class.getName(),
                wizardStart.intent.getComponent().getClassName());
        assertEquals(100, wizardStart.requestCode);

        // Robolectric records the start but never creates the target, so the wizard is built from
        // the exact intent the main screen sent.
        Activity wizard = Robolectric.buildActivity(RequestAgreementsAndPermissionsActivity.class,
                wizardStart.intent).setup().get();
        idle();
        // The controller is read once; it tracks the current destination through all later clicks,
        // so the same reference is asserted after each step.
        NavController steps = Navigation.findNavController(wizard, R.id.nav_host_fragment_agreements);
        assertEquals(R.id.navigation_agreements, steps.getCurrentDestination().getId());
        wizard.findViewById(R.id.button_accept_and_continue).performClick();
        idle();
        // The pref is written when the agreements are accepted; the second test relies on this
        // same key to skip the agreements step.
        assertTrue(AppUtils.getBooleanPref(app, "accepted_agreements", false));
        assertEquals(R.id.navigation_permissions, steps.getCurrentDestination().getId());

        ShadowActivity wizardShadow = shadowOf(wizard);
        Button next = wizard.findViewById(R.id.button_next);
        // The button reads nextContinue while requests remain and switches to nextDone once the
        // last one is answered, which is asserted after the loop.
        assertEquals(app.getString(R.string.nextContinue), next.getText().toString());

        // call screening role (9001), then the overlay permission (9002): system screens
        next.performClick();
        ShadowActivity.IntentForResult role = wizardShadow.getNextStartedActivityForResult();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, role.intent.getAction());
        // The role is marked held before the result is delivered, because the result callback is
        // the point where the wizard can observe the outcome.
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        wizardShadow.receiveResult(role.intent, Activity.RESULT_OK, null);
        next.performClick();
        ShadowActivity.IntentForResult overlay = wizardShadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // Same order as for the role: the overlay grant must already be visible when the result
        // arrives.
        ShadowSettings.setCanDrawOverlays(true);
        wizardShadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);

        // runtime permissions (9003-9006), each granted by the user
        for (String asked : new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS}) {
            next.performClick();
            ShadowActivity.PermissionsRequest request = wizardShadow.getLastRequestedPermission();
            // contains rather than equals, since one request may carry several permissions; the
            // permission name is the assertion message, so a failure names which step went wrong.
            assertTrue(asked, Arrays.asList(request.requestedPermissions).contains(asked));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // Robolectric does not call back after a permission request, so the result is
            // delivered by hand; a fresh int array is all zeros, which is PERMISSION_GRANTED for
            // every requested entry.
            wizard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            idle();
        }
        assertEquals(app.getString(R.string.nextDone), next.getText().toString());
        next.performClick();
        // The final click must finish the wizard itself with RESULT_OK, not merely change the
        // text.
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, wizardShadow.getResultCode());

        // The result is routed back under the original intent so the main activity receives it as
        // the answer to request 100.
        mainShadow.receiveResult(wizardStart.intent, Activity.RESULT_OK, null);
        idle();
        // On success the main screen stays open and shows the calls tab as its destination.
        assertFalse(main.isFinishing());
        assertEquals(R.id.navigation_calls, Navigation.findNavController(main,
                R.id.nav_host_fragment_activity_main).getCurrentDestination().getId());
    }

    @Test
    public void wizardAfterAgreementsStartsOnPermissionsAndFastRoleCancelIsFinal() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the wizard is built, so its start destination is already the permissions
        // step.
        AppUtils.setBooleanPref(app, "accepted_agreements", true);
        // Built without the main screen's intent, because only the wizard's own start logic is
        // under test here.
        Activity wizard = Robolectric.buildActivity(RequestAgreementsAndPermissionsActivity.class).setup().get();
        idle();
        assertEquals(R.id.navigation_permissions, Navigation.findNavController(wizard,
                R.id.nav_host_fragment_agreements).getCurrentDestination().getId());

        // the role dialog closes at once (under 200 ms): denied for good, the row is locked
        ShadowActivity wizardShadow = shadowOf(wizard);
        Button next = wizard.findViewById(R.id.button_next);
        next.performClick();
        ShadowActivity.IntentForResult role = wizardShadow.getNextStartedActivityForResult();
        // The virtual clock is not advanced between the click and this result, so no time elapses
        // and the cancel counts as the instant close described above.
        wizardShadow.receiveResult(role.intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppUtils.getBooleanPref(app, "callerid_and_spam_filter_app_denied_permanently", false));
        PermissionItemListView rows = wizard.findViewById(R.id.permission_item_list_view);
        // Row 0 is the call screening role row; being locked means later clicks pass it by.
        assertTrue(rows.getPermissionItemViewList().get(0).getPermissionItem().locked);
        // With the role row locked, the next click goes straight to the overlay screen instead of
        // asking for the role again.
        next.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                wizardShadow.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void leavingAgreementsUnacceptedClosesMainScreen() throws Exception {
        Activity main = AppStartTest.launch(RuntimeEnvironment.getApplication());
        ShadowActivity.IntentForResult wizardStart = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled wizard means the agreements were never accepted, and the main screen must
        // finish rather than show its tabs.
        shadowOf(main).receiveResult(wizardStart.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
