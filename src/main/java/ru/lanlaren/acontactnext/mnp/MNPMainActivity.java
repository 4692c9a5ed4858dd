/*
 * Screen where the user enters a number and starts a lookup through MNPDescription.startRequest.
 * Results arrive as broadcasts with action "ru.lanlaren.mnpservice", handled by a CisReceiver that
 * is registered only between onResume and onPause. A "service allowed" checkbox gates the input
 * field and the buttons through updateButtons. Separate buttons open the services list editor and
 * the records manager.
 */
package ru.lanlaren.acontactnext.mnp;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import app.cis.description.ChannelHelper;
import app.cis.description.LongClickCopier;

import app.runtime.BaseActivity;
import app.runtime.CisReceiver;

import mnp.MNPDescription;

import service.ServiceChecker;

import prefs.PreferencesProvider;

import input.InputWatcher;

import ru.lanlaren.whosenumber.R;

public class MNPMainActivity extends BaseActivity {
	
	public View phoneNumberLayout;
	public TextView phoneNumberView;
	public Button searchButton;
	public Button servicesButton;
	public EditText numberInput;
	public TextView resultView;
	public boolean ready;
	public CheckBox serviceAllowedBox;
	public boolean serviceAllowed;
	public boolean usePingCommand;
	public boolean responseReceived = false;
	// Kept in step with the keyboard by ActionDispatcher kind 8: the hint hides while it is open.
	public boolean keyboardOpen;
	public TextView hintText;

	/**
	 * Search needs both the service to be allowed and some input text. For example, when the
	 * service is allowed and the field is empty, only the search button is disabled.
	 */
	public final void updateButtons() {
		numberInput.setEnabled(serviceAllowed);
		searchButton.setEnabled(serviceAllowed && numberInput.getText().length() > 0);
		servicesButton.setEnabled(serviceAllowed);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mnpactivity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.mnp_title);
		
        ServiceChecker.check(this, new ActionDispatcher(8, this));
		// Defaults to false when the preference has never been set.
		usePingCommand = PreferencesProvider.getPreferences(this).getBoolean("use_ping_command_for_check_internet", false);
		
		phoneNumberLayout = findViewById(R.id.phonenumberlayout);
		phoneNumberView = findViewById(R.id.phonenumber);
		searchButton = findViewById(R.id.button1);
		numberInput = findViewById(R.id.number);
		servicesButton = findViewById(R.id.editServicesButton);
		hintText = findViewById(R.id.hintText);

		// onClick sends a request only while ready is true.
		ready = true;
		resultView = findViewById(R.id.result);
		resultView.setOnLongClickListener(new LongClickCopier(this, 1));		
		serviceAllowed = MNPDescription.isServiceAllowed(this);
		serviceAllowedBox = findViewById(R.id.cbServiceAllowed);
		// The checkbox is set before its listener is attached, so this initial setChecked does not
		// trigger the listener.
		serviceAllowedBox.setChecked(serviceAllowed);
		serviceAllowedBox.setOnCheckedChangeListener(new CheckChangeListener(1, this));
		((TextView) findViewById(R.id.version)).setText(getString(R.string.mnp_title) + ", v0.7");
		((TextView) findViewById(R.id.protocol)).setText(getString(R.string.protocol) + " v3");
		numberInput.addTextChangedListener(new InputWatcher(this, 3));
		// Applies the initial enabled states once all views are found.
		updateButtons();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts are handled only while the screen
		// is in the foreground.
		this.unregisterReceiver(receiver);
	}

	@Override
	public final void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("ru.lanlaren.mnpservice");
		// On API 26 and above, registration goes through ChannelHelper; older versions use the
		// plain registerReceiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			ChannelHelper.registerReceiver(this, receiver, filter);
		else
			registerReceiver(receiver, filter);
	}


	// handler for received Intents for the "mnp" event
	public final CisReceiver receiver = new CisReceiver(3, this);
	
	public void onClick(View v) {
		// Reveals the number display the first time a search is made.
		if (phoneNumberLayout.getVisibility() != View.VISIBLE) {
			phoneNumberLayout.setVisibility(View.VISIBLE);
		}
        View focused = this.getCurrentFocus();
        if (focused != null) {  
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
		// Keeps the soft keyboard hidden when the window regains focus after the search.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		String number = numberInput.getText().toString();
		phoneNumberView.setText(number);
		if (ready) {
			// The connectivity flag requires the network to be both connected and reachable,
			// optionally checked by ping. A false return shows request_failed; otherwise
			// executing_request stays shown until the receiver delivers a result.
			if (!MNPDescription.startRequest(this, CisUtils.isNetworkConnected(this) && CisUtils.isNetworkAvailable(this, this.usePingCommand), this.getPackageName(), number, number, null, true))
				resultView.setText(R.string.request_failed);
			else
				resultView.setText(R.string.executing_request);
		}
	}
	
	
	public void onEditServicesButtonClick(View v) {
		Intent intent = new Intent().setClass(this, ru.lanlaren.acontactnext.webservices.activities.WSServicesListActivity.class);
		// Tells the services list which preference set to edit.
		intent.putExtra("ws_shared_prefs_name", "mnp");
		try {
			// This result is not used, because onActivityResult only calls super; a failed launch
			// is only logged.
			startActivityForResult(intent, 101);
		} catch (Exception e) {
			Log.e("MNPMainActivity", "onEditServicesButtonClick() exception: " + e.toString());
		}
	}

	public void onDBManagerButtonClick(View v) {
		Intent intent = new Intent().setClass(this, ru.lanlaren.acontactnext.mnp.mnpactivities.MNPDBActivity.class);
		startActivityForResult(intent, 102);
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
}
