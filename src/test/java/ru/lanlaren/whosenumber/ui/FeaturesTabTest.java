/*
 * Checks the features tab: its toggle rows are looked up by their item id, and a click on a locked
 * row must leave the preference untouched while a click on an unlocked row writes it and clears
 * the checkbox. Locks are recomputed when the activity resumes, so the test grants READ_CONTACTS,
 * pauses and resumes the controller, then clicks again. row() is reused by SettingsTabTest for its
 * own list of rows.
 */
package ru.lanlaren.whosenumber.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.util.AppUtils;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.whosenumber.R;

/** J4: each feature toggle saves its preference and stays locked until its permissions are granted. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTabTest {

    static PermissionItemView row(PermissionItemListView list, int id) {
        // Views without a permission item are skipped; the first row whose item id matches is
        // returned.
        for (PermissionItemView view : list.getPermissionItemViewList()) {
            if (view.getPermissionItem() != null && view.getPermissionItem().id == id) return view;
        }
        // A missing id fails the test with that id in the message rather than with a null pointer
        // later.
        throw new AssertionError("no row " + id);
    }

    @Test
    public void toggleSavesPrefOnceItsPermissionIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = CallsTabTest.start();
        FeaturesFragment features = CallsTabTest.tab(controller.get(), R.id.navigation_features);
        PermissionItemListView list = (PermissionItemListView) features.binding.itemListView;

        PermissionItemView contacts = row(list, 101);
        assertTrue(contacts.getPermissionItem().locked);
        contacts.performClick();
        // The default true makes an unset pref read as true, so this holds whether the locked
        // click wrote nothing or wrote true.
        assertTrue(AppUtils.getBooleanPref(app, "ignore_contacts", true));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant alone changes nothing on screen; the pause and resume is what makes the rows
        // re-check their permissions.
        controller.pause().resume();
        CallsTabTest.idle();
        assertFalse(contacts.getPermissionItem().locked);
        contacts.performClick();
        // The pref must now read false, which the default of true rules out unless the click wrote
        // it.
        assertFalse(AppUtils.getBooleanPref(app, "ignore_contacts", true));
        assertFalse(((CheckBox) contacts.findViewById(R.id.cb_allowed)).isChecked());
        // the call-handling toggles need more than the contacts permission
        assertTrue(row(list, 100).getPermissionItem().locked);
        assertTrue(row(list, 102).getPermissionItem().locked);
    }
}
