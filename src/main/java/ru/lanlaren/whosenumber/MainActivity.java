package ru.lanlaren.whosenumber;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import app.runtime.BaseActivity;
import app.support.NotificationHelper;
import app.util.AppUtils;
import app.webservice.CaptchaAndUpdateTask;
import callutil.CommandReceiver;
import callutil.DialogClickListener;
import cis.services.CisUtils;
import databinding.ActivityMainBinding;

/**
 * The launcher screen: the calls, features and settings tabs under a bottom navigation. On the
 * first run it opens the agreements and permissions wizard (request 100).
 */
public class MainActivity extends BaseActivity {
    public static final int REQUEST_AGREEMENTS_AND_PERMISSIONS = 100;

    public ActivityMainBinding binding;

    // Read and cleared by CallsFragment, which then drops the matching lookup cache.
    public boolean ociSettingsChanged;
    public boolean cisSettingsChanged;
    public boolean mnpSettingsChanged;

    // Set by the CommandReceivers; onResume turns them into the settings-changed flags above.
    public boolean serviceResetRequested;
    public boolean operatorCacheReset;
    public boolean callerInfoCacheReset;

    // Cleared by CallCacheReceiver's delayed tasks (ActionRunnable 24-26).
    public boolean cacheCheckPending;
    public boolean actionLocked;

    private final ArrayList<CommandReceiver> commandReceivers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        binding = new ActivityMainBinding((ConstraintLayout) root,
                (BottomNavigationView) root.findViewById(R.id.nav_view));
        setContentView(root);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        NavController navController = navHostFragment.getNavController();
        // The three tabs are top-level destinations: no up arrow on any of them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_calls, R.id.navigation_features, R.id.navigation_settings).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(binding.navView, navController);

        // 0: full offline-DB update request, 1: MNP replies, 2: OCI reset, 3: CIS replies.
        registerCommandReceiver(0, "ru.lanlaren.oci_number_info_db_notification");
        registerCommandReceiver(1, "ru.lanlaren.mnpservice");
        registerCommandReceiver(2, "ru.lanlaren.ocireset");
        registerCommandReceiver(3, "ru.lanlaren.cisservice");

        if (!AppUtils.getBooleanPref(this, "accepted_agreements", false)) {
            startActivityForResult(new Intent(this, RequestAgreementsAndPermissionsActivity.class),
                    REQUEST_AGREEMENTS_AND_PERMISSIONS);
        } else if (savedInstanceState == null) {
            handleLaunchAction(getIntent());
        }
    }

    private void registerCommandReceiver(int type, String action) {
        CommandReceiver receiver = new CommandReceiver(this, type);
        NotificationHelper.registerBroadcastReceiver(this, receiver, new IntentFilter(action));
        commandReceivers.add(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchAction(intent);
    }

    /**
     * The buttons of the full offline-DB update notification answer it at once; its body and any
     * other start check the database, so a full update put off with "Later" is asked about again.
     */
    private void handleLaunchAction(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if ("oci_update_db_start".equals(action)) {
            new DialogClickListener(this, 1).onClick(null, DialogInterface.BUTTON_POSITIVE);
        } else if ("oci_update_db_later".equals(action)) {
            new DialogClickListener(this, 0).onClick(null, DialogInterface.BUTTON_NEGATIVE);
        } else {
            requestUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (serviceResetRequested) {
            serviceResetRequested = false;
            ociSettingsChanged = true;
        }
        if (operatorCacheReset) {
            operatorCacheReset = false;
            mnpSettingsChanged = true;
        }
        if (callerInfoCacheReset) {
            callerInfoCacheReset = false;
            cisSettingsChanged = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AGREEMENTS_AND_PERMISSIONS
                && !AppUtils.getBooleanPref(this, "accepted_agreements", false)) {
            // The agreements were left unaccepted: the app is not used without them.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        for (CommandReceiver receiver : commandReceivers) {
            unregisterReceiver(receiver);
        }
        commandReceivers.clear();
        super.onDestroy();
    }

    /**
     * Checks the offline database: an incremental update when it is due, else the full-update
     * dialog when one was requested.
     */
    public void requestUpdate() {
        new CaptchaAndUpdateTask(this, 1).execute();
    }

    /**
     * After the caller ID service was switched on: the calls list drops its CIS cache and the CIS
     * and MNP service sets are checked.
     */
    public void refreshServices() {
        cisSettingsChanged = true;
        CisUtils.checkCisSettings(this);
    }
}
