/*
 * Lets the user type a phone number and start a lookup for it, and opens the service list and
 * database screens. onCreate binds the views and reads the ping preference and the stored "service
 * allowed" flag. It then attaches a text watcher and a checkbox listener and calls
 * updateButtonStates so the controls match that flag. onClick shows the typed number and, once
 * ready is set, starts the service with the current connectivity. statusReceiver listens for the
 * "ru.lanlaren.cisservice" broadcast only between onResume and onPause.
 */
package ru.lanlaren.acontactnext.cis;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cis.services.CisUtils;

import app.ui.ActionDispatcher;

import app.cis.description.CheckChangeListener;
import app.cis.description.CisDescription;
import app.cis.description.LongClickCopier;

import app.runtime.CisReceiver;
import app.runtime.BaseActivity;

import prefs.PreferencesProvider;

import input.InputWatcher;

import service.ServiceChecker;

import app.support.NotificationHelper;

import ru.lanlaren.acontactnext.cis.cisactivities.CISDBActivity;
import ru.lanlaren.acontactnext.webservices.activities.WSServicesListActivity;
import ru.lanlaren.whosenumber.R;

public class CISMainActivity extends BaseActivity {

    /**
     * Built once in the constructor, so the same instance is registered in onResume and
     * unregistered in onPause.
     */
    public final CisReceiver statusReceiver;
    public boolean receiverRegistered;
    public View phoneNumberLayout;
    public TextView phoneNumberText;
    public Button callButton;
    public EditText numberInput;
    public TextView resultText;
    public Button editServicesButton;
    public Button dbManagerButton;
    /**
     * Set true only after every view is bound in onCreate; onClick starts a request only when it
     * is true.
     */
    public boolean ready;
    /**
     * Loaded from CisDescription.isServiceAllowed in onCreate; updateButtonStates enables or
     * disables the input and buttons from it.
     */
    public boolean serviceAllowed;
    public CheckBox serviceAllowedCheckBox;
    /**
     * Passed to CisUtils.isNetworkAvailable as its second argument; read once in onCreate, with
     * false as the default.
     */
    public boolean usePingForInternetCheck;
    public boolean keyboardOpen;
    public TextView hintText;

    public CISMainActivity() {
        statusReceiver = new CisReceiver(2,this);
        receiverRegistered = false;
    }

    /**
     * The number line is made visible on the first tap and stays so; the keyboard is closed before
     * the request starts.
     */
    public void onClick(View view) {
        if(phoneNumberLayout.getVisibility() != View.VISIBLE) {
            phoneNumberLayout.setVisibility(View.VISIBLE);
        }

        View focused = getCurrentFocus();
        if(focused != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
        // The hidden soft-input state keeps the keyboard from popping
        // back up after focus was cleared above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        String number = numberInput.getText().toString();
        phoneNumberText.setText(number);
        if(ready) {
            String source = "CISMainActivity";
            boolean online;
            // Because && short-circuits, the availability check (possibly a ping) runs only when a
            // network connection exists; otherwise online is false.
            if(CisUtils.isNetworkConnected(this) && CisUtils.isNetworkAvailable(this, usePingForInternetCheck)) {
                online = true;
            } else {
                online = false;
            }
            // The same typed number goes into two argument positions; a false return shows
            // request_failed, and anything else shows executing_request.
            if(!CisDescription.startCisService(this, source, online, getPackageName(), number, number, true, null)) {
                resultText.setText(R.string.request_failed);
            } else {
                resultText.setText(R.string.executing_request);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cisactivity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cis_title);
        ServiceChecker.check(this, new ActionDispatcher(6, this));
        usePingForInternetCheck = PreferencesProvider.getPreferences(this).getBoolean("use_ping_command_for_check_internet", false);
        hintText = findViewById(R.id.hintText);
        phoneNumberLayout = findViewById(R.id.phonenumberlayout);
        phoneNumberText = findViewById(R.id.phonenumber);
        callButton = findViewById(R.id.button1);
        numberInput = findViewById(R.id.number);
        editServicesButton = findViewById(R.id.editServicesButton);
        dbManagerButton = findViewById(R.id.dbManagerButton);
        resultText = findViewById(R.id.result);
        // The listener is given this activity and 0 as its arguments.
        resultText.setOnLongClickListener(new LongClickCopier(this, 0));
        // Set before the listeners are attached, so a click after onCreate can start a request.
        ready = true;
        serviceAllowed = CisDescription.isServiceAllowed(this);
        serviceAllowedCheckBox = findViewById(R.id.cbServiceAllowed);
        // The checkbox starts from the stored flag and changes are handed to CheckChangeListener.
        serviceAllowedCheckBox.setChecked(serviceAllowed);
        serviceAllowedCheckBox.setOnCheckedChangeListener(new CheckChangeListener(0, this));
        ((TextView)findViewById(R.id.version)).setText((new StringBuilder()).append(getString(R.string.cis_title)).append(", v").append("0.11").toString());
        ((TextView)findViewById(R.id.protocol)).setText((new StringBuilder()).append(getString(R.string.protocol)).append(" v").append(2).toString());
        numberInput.addTextChangedListener(new InputWatcher(this, 2));
        // Runs last, so the enabled state reflects serviceAllowed and the current input text.
        updateButtonStates();
    }

    public void onDBManagerButtonClick(View view) {
        Intent intent = (new Intent()).setClass(this, CISDBActivity.class);
        // Request code 102; onActivityResult only forwards to super, so no result is handled here.
        startActivityForResult(intent, 102);
    }

    public void onEditServicesButtonClick(View view) {
        Intent intent = (new Intent()).setClass(this, WSServicesListActivity.class);
        // The extra gives the service list screen the preferences name "cis".
        intent.putExtra("ws_shared_prefs_name", "cis");
        try {
            // A failure to start the screen is logged and swallowed, so the tap then has no
            // visible effect.
            startActivityForResult(intent, 101);
        } catch(Exception e) {
            Log.e("CISMainActivity", (new StringBuilder()).append("onEditServicesButtonClick() exception: ").append(e.toString()).toString());
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
            // The home arrow closes this screen; super still receives the item.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        unregisterReceiver(statusReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Below API 26 the receiver is registered directly; from Android O on, NotificationHelper
        // performs the registration with the same filter.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { 
            registerReceiver(statusReceiver, new IntentFilter("ru.lanlaren.cisservice"));
        } else {
            NotificationHelper.registerBroadcastReceiver(this, statusReceiver, new IntentFilter("ru.lanlaren.cisservice"));
        }
    }

    /**
     * The input and both screen buttons follow serviceAllowed alone, while the call button also
     * needs text. For example, allowed with "" disables only the call button, and not allowed
     * disables everything.
     */
    public final void updateButtonStates() {
        numberInput.setEnabled(serviceAllowed);
        callButton.setEnabled(serviceAllowed && numberInput.getText().length() > 0);
        editServicesButton.setEnabled(serviceAllowed);
        dbManagerButton.setEnabled(serviceAllowed);
    }

}
