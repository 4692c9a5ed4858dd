/*
 * Picks the first screen of the agreement and permission wizard from a saved preference before
 * handing the navigation graph to the controller.
 */
package ru.lanlaren.whosenumber;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import app.runtime.BaseActivity;
import app.util.AppUtils;

/**
 * First run and "permissions setup": AgreementsFragment, then PermissionsRequestFragment
 * (navigation_permissions) in one NavController. The wizard's last step sets RESULT_OK and
 * finishes.
 */
public class RequestAgreementsAndPermissionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_agreements_and_permissions);

        // The cast needs the fragment with this id to be a NavHostFragment; if the layout lacks
        // it, the null result fails on getNavController.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_agreements);
        NavController navController = navHostFragment.getNavController();
        // The graph is inflated and edited before setGraph, so the controller opens on the chosen
        // start screen. With the preference missing or false, the agreements screen stays first.
        NavGraph graph = navController.getNavInflater().inflate(R.xml.agreements_navigation);
        // Once the agreements are accepted, the wizard starts on the permissions.
        if (AppUtils.getBooleanPref(this, "accepted_agreements", false)) {
            graph.setStartDestination(R.id.navigation_permissions);
        }
        navController.setGraph(graph);
    }
}
