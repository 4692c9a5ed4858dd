/*
 * Screens each call the telecom framework hands over, normalizing a tel: number and either passing
 * it to a bound InCallService or answering it at once with a default response. Incoming call
 * details are kept in incomingCalls by number. When no InCallService is connected, the details are
 * parked in pendingDetails while the service is started and bound through serviceConnection. A
 * receiver registered in onCreate listens on this class's own action, the one InCallService uses
 * for its "onCallResponse" broadcasts. onDestroy releases the binding and the receiver.
 */
package ru.lanlaren.whosenumber;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.PhoneAccount;
import android.util.Log;

import app.support.NotificationHelper;

import callutil.CallResponseReceiver;
import callutil.CallScreenUtils;
import callutil.QueryBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import session.CallSession;

import numbers.NumberUtils;

import app.calls.CallUtils;

public class CallScreeningServiceImpl extends CallScreeningService
{
	/**
	 * One entry per number, for incoming calls only; screening the same number again replaces its
	 * entry, and an outgoing call just removes it.
	 */
	public final HashMap<String, Call.Details> incomingCalls = new HashMap<>();
	/**
	 * Synchronized map of call details waiting for the InCallService connection; onDestroy treats
	 * a non-empty map with no connection as a bind still outstanding.
	 */
	public final Map<String, Call.Details> pendingDetails = Collections.synchronizedMap(new HashMap<>());

	/**
	 * This class only reads connected and inCallService and resets them in stopInCallService; it
	 * never sets them to a live value itself.
	 */
	public boolean connected = false;
	public final CallSession serviceConnection = new CallSession(1, this);
	public InCallService inCallService;
	public CallResponseReceiver callReceiver;

	/**
	 * Either tells a running InCallService, by a package-scoped broadcast, to go foreground, or
	 * starts it with the startforeground action. It binds in both cases.
	 */
	public void startInCallService()
	{
		if (CallUtils.isInCallServiceRunning(this))
		{
			Intent commandIntent = new Intent("ru.lanlaren.whosenumber.InCallService");
			commandIntent.setPackage("ru.lanlaren.whosenumber");
			commandIntent.putExtra("command", "InCallService.startforeground");
			try { QueryBuilder.sendBroadcast(this, commandIntent); }
			catch (Exception e) { Log.e("CallScreeningServiceImpl", e.toString()); }
		}
		else
		{
			// From Android O a service started while the app is in the background must be started
			// as a foreground service, hence the helper.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				NotificationHelper.startServiceInForeground(this,
						new Intent(this, InCallService.class).setAction("ru.lanlaren.whosenumber.InCallService.startforeground"));
			else
				startService(new Intent(this, InCallService.class).setAction("ru.lanlaren.whosenumber.InCallService.startforeground"));
		}

		// The bind happens on both paths, so a later onScreenCall can reach handleCall directly
		// through inCallService.
		QueryBuilder.bindService(this, new Intent(this, InCallService.class), serviceConnection);
	}

	public void stopInCallService()
	{
		// Only a live connection is unbound here; a bind still waiting to connect is released in
		// onDestroy instead.
		if (connected && inCallService != null)
		{
			if (serviceConnection != null)
				QueryBuilder.unbindService(this, serviceConnection);
			connected = false;
			inCallService = null;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		callReceiver = new CallResponseReceiver(this);
		IntentFilter callFilter = new IntentFilter();
		callFilter.addAction("ru.lanlaren.whosenumber.CallScreeningServiceImpl");
		// The same receiver and filter are registered either way; only the registration call
		// differs by API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			NotificationHelper.registerBroadcastReceiver(this, callReceiver, callFilter);
		else
			registerReceiver(callReceiver, callFilter);
    }

	@Override
	public void onDestroy()
	{
		stopInCallService();
		// A bind still waiting for its connection (its calls are parked) is released as well.
		if (!connected && !pendingDetails.isEmpty())
			QueryBuilder.unbindService(this, serviceConnection);

		if (callReceiver != null)
		{
			try { unregisterReceiver(callReceiver); }
			catch (Exception e) { Log.e("CallScreeningServiceImpl", e.toString()); }
		}

		super.onDestroy();
	}

    @Override
    public void onScreenCall(Call.Details callDetails)
    {
        boolean incoming = (callDetails.getCallDirection() == Call.Details.DIRECTION_INCOMING);
		String number = null;

		try
		{
			Uri handle = callDetails.getHandle();
			// Only tel: handles give a number. Any other scheme, or no handle, leaves number null,
			// and that null is what shouldProcess is asked about.
			if (handle != null && PhoneAccount.SCHEME_TEL.equals(handle.getScheme()))
				number = CallUtils.normalizeNumber(handle.getSchemeSpecificPart());
		}
		catch (Throwable t)
		{
			if (NumberUtils.shouldProcess(this, number))
			{
				if (incomingCalls.containsKey(number))
					incomingCalls.remove(number);
				if (incoming)
					incomingCalls.put(number, callDetails);

				// With a live connection the call is handled synchronously, and an outgoing call
				// ends the binding right after being handed over.
				if (connected && (inCallService != null))
				{
					inCallService.handleCall(number, incoming);

					if (!incoming)
						stopInCallService();
				}
				else
				{
					pendingDetails.put(number, callDetails);
					startInCallService();
				}
			}
			else
			{
				if (incoming)
					CallScreenUtils.respondToCall(this, callDetails, CallScreenUtils.newCallResponseBuilder().build());
				stopInCallService();
			}
			throw t;
		}

		if (NumberUtils.shouldProcess(this, number))
		{
			if (incomingCalls.containsKey(number))
				incomingCalls.remove(number);
			if (incoming)
				incomingCalls.put(number, callDetails);

			if (connected && (inCallService != null))
			{
				inCallService.handleCall(number, incoming);

				if (!incoming)
					stopInCallService();
			}
			else
			{
				// Each screened call made while unconnected starts and binds the service again.
				pendingDetails.put(number, callDetails);
				startInCallService();
			}
		}
		else
		{
			// Calls that are not processed still get a response if incoming, built from an
			// unmodified builder, and any live binding is dropped.
			if (incoming)
				CallScreenUtils.respondToCall(this, callDetails, CallScreenUtils.newCallResponseBuilder().build());
			stopInCallService();
		}
    }

	@Override
	public IBinder onBind(Intent intent)
	{
		return super.onBind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}
}
