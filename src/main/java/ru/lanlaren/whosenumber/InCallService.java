/*
 * Foreground service that does the per-call work. handleCall decides whether to block a call,
 * using contacts, preferences and the caller's geocoded region. It then builds a CallInfoState and
 * a CallInfoOverlay and sends lookups to the enabled sources: oci, cis, mnp and geo. Which sources
 * are enabled is fixed in onCreate, which also registers one receiver per enabled source. Block or
 * allow decisions either go back to CallScreeningServiceImpl as an "onCallResponse" broadcast or
 * end the call directly. onStartCommand moves the service in and out of the foreground, and
 * leaving the foreground also stops the service. Static helpers turn a CallInfoState into the
 * ongoing notification's HTML title, text and icon.
 */
package ru.lanlaren.whosenumber;

import app.support.NotificationHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.BidiFormatter;
import android.text.Html;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.Log;

import app.cis.description.ChannelHelper;
import app.cis.description.CisDescription;

import callutil.CallInfoOverlay;
import callutil.CallInfoState;
import callutil.InCallEventReceiver;
import callutil.QueryBuilder;
import callutil.ResponseCallback;
import callutil.ServiceBinder;
import callutil.ServiceCallTask;

import app.tasks.ActionRunnable;
import app.ui.layout.Api29Impl;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import app.util.AppUtils;

import app.calls.CallsDatabase;

import app.calls.CallUtils;

import cis.services.CisUtils;

import app.offlinedb.DatabaseRegistry;

import prefs.PreferencesProvider;

import callrecord.CallRecord;

import mnp.MNPDescription;

import callinfo.CallInfo;

import numbers.NumberUtils;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import timeout.TimeoutTask;

public class InCallService extends Service
{
    /**
     * Overlay state and displayed info for the current call; releaseSession clears both, and each
     * handleCall starts by doing so.
     */
    public CallInfoOverlay callSession;
    public CallInfoState callInfo;

	/**
	 * Each receiver is built with its own integer code, 0 to 4, and the command receiver is
	 * created in onCreate.
	 */
	public InCallEventReceiver commandReceiver;
	public final InCallEventReceiver ociReceiver;
	public final InCallEventReceiver mnpReceiver;
	public final InCallEventReceiver geoReceiver;
	public final InCallEventReceiver cisReceiver;

	public final ServiceBinder binder;
	public boolean foreground;
	/**
	 * Numbers for which showOrBlockCall has already decided. It stops a second decision for the
	 * same number, and handleCall removes the number so that a new call to it decides again.
	 */
	public final HashSet pendingNumbers;
	public final ActionRunnable delayedTask;

	/**
	 * The four enabled flags are set once in onCreate and decide both which receivers get
	 * registered and which ones onDestroy unregisters. Changing them in between would make
	 * unregisterReceiver throw for a receiver that was never registered.
	 */
	public boolean geoEnabled;

	public boolean ociEnabled;
	public boolean mnpEnabled;
	public boolean cisEnabled;

	/**
	 * Numbers a request was sent for, per source; each is added just before its request starts.
	 */
	public final HashSet geoNumbers;
	public final HashSet notifiedNumbers;
	public final HashSet ociNumbers;
	public final HashSet cisNumbers;

	public final Handler handler;

	/**
	 * Recomputed at the start of each handleCall. shouldBlockCall also reads it, to log a call
	 * even when the display preferences are off.
	 */
	public boolean blockByRating;
	/**
	 * Callbacks for an in-flight rating request; each is null when its source is disabled or its
	 * request failed to start.
	 */
	public ResponseCallback ociCheck;
	public ResponseCallback cisCheck;

    public InCallService()
    {
        callSession = null; callInfo = null;
		binder = new ServiceBinder(this);
		foreground = false;
		pendingNumbers = new HashSet();

		geoNumbers = new HashSet();
		notifiedNumbers = new HashSet();
		ociNumbers = new HashSet();
		cisNumbers = new HashSet();

		ociReceiver = new InCallEventReceiver(this, 0);
		mnpReceiver = new InCallEventReceiver(this, 1);
		geoReceiver = new InCallEventReceiver(this, 2);
		cisReceiver = new InCallEventReceiver(this, 3);

		// A no-argument Handler binds to the looper of the constructing thread, which for a
		// service is the main thread.
		handler = new Handler();
		delayedTask = new ActionRunnable(this);
    }

	public void releaseSession()
    {
        if (callSession != null)
        {
            callSession.reset();
            callSession = null;
        }

		callInfo = null;
    }

	/**
	 * Order matters here. The previous session is dropped first, then contacts are allowed
	 * outright. Next come the two block-everything preferences, then the overlay state is built,
	 * and finally either the rating-based path or the plain lookup path runs.
	 */
	public void handleCall(String number, boolean incoming)
    {
        releaseSession();

		number = CallUtils.normalizeNumber(number);
		blockByRating = false;
		// Rating-based blocking can only turn on when the call-handling permissions are granted.
		if (CallUtils.hasCallHandlingPermissions(this))
			blockByRating = AppUtils.getBooleanPref(this, "oci_block_by_rating", false);

		if (NumberUtils.shouldProcess(this, number))
		{
			if (AppUtils.isNumberInContacts(this, number, true))
			{
				// Contacts are never blocked. An incoming one gets an allow response with fake
				// set, so it is not logged; an outgoing one gets nothing.
				if (incoming)
					shouldBlockCall(number, false, true);
				return;
			}

			// With this preference on, every incoming non-contact call is blocked, and the region
			// check below is skipped.
			boolean block = incoming && CallUtils.hasAllCallPermissions(this) &&
					AppUtils.getBooleanPref(this, "oci_block_everything_except_contacts", false);

			if (!block && incoming && CallUtils.hasAllCallPermissions(this) &&
					AppUtils.getBooleanPref(this, "oci_block_everything_except_own_regions", false))
			{
				String region = null;
				if (!TextUtils.isEmpty(number))
				{
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					// The locale and default region are computed once and cached in NumberUtils
					// statics; later calls reuse them.
					if (NumberUtils.locale == null)
						NumberUtils.locale = getResources().getConfiguration().locale;

					try
					{
						Phonenumber.PhoneNumber parsed;
						// A leading '+' is parsed as international with an empty default region;
						// other numbers use the device's default region.
						if (number.charAt(0) == '+')
							parsed = phoneUtil.parse(number, "");
						else
						{
							if (NumberUtils.regionCode == null)
								NumberUtils.regionCode = NumberUtils.getDefaultRegion(this, NumberUtils.locale);
							parsed = phoneUtil.parse(number, NumberUtils.regionCode);
						}

						// An invalid or unparsable number leaves region null. The own-regions rule
						// then does not apply and block stays false, so the call is not blocked by
						// it.
						if (phoneUtil.isValidNumber(parsed))
						{
							region = PhoneNumberOfflineGeocoder.getInstance()
									.getDescriptionForValidNumber(parsed, NumberUtils.locale);
							if (TextUtils.isEmpty(region))
								region = null;
						}
					}
					catch (NumberParseException e)
					{
						region = null;
					}
				}

				if (!TextUtils.isEmpty(region))
				{
					String lowerRegion = region.toLowerCase();
					// The own_regions_list preference is "~"-separated. It is lower-cased and
					// split once, then cached in NumberUtils for later calls; an empty preference
					// gives an empty list.
					if (NumberUtils.ownRegions == null)
					{
						String list = PreferencesProvider.getPreferences(this)
								.getString("own_regions_list", "").toLowerCase();
						NumberUtils.ownRegions = list.isEmpty() ? new String[0] : list.split("~");
					}

					String[] ownRegions = NumberUtils.ownRegions;
					// An empty list means this preference never blocks.
					if (ownRegions.length != 0)
					{
						// Blocking is the default once a list exists; the first matching own
						// region clears it.
						block = true;

						// An own region matches at the start of the description or after a non-alphanumeric character
						search:
						for (String ownRegion : ownRegions)
						{
							if (!TextUtils.isEmpty(lowerRegion) && !TextUtils.isEmpty(ownRegion))
							{
								int length = ownRegion.length();
								int from = 0;
								while (true)
								{
									// Example: "petersburg" in "saint petersburg" is found at 6
									// after a space, so it matches. "burg" in "petersburg" is
									// found at 6 after 's'; from becomes 7, and since 7+4 > 10 the
									// search stops without a match.
									int index = lowerRegion.indexOf(ownRegion, from);
									if (index < 0)
										break;

									if (index == 0)
									{
										block = false;
										break search;
									}

									if (index > 0)
									{
										char before = lowerRegion.charAt(index - 1);
										if (!Character.isAlphabetic(before) && !Character.isDigit(before))
										{
											block = false;
											break search;
										}

										from = index + 1;
										// The search stops once the text left from 'from' is
										// shorter than the own region.
										if (from + length > lowerRegion.length())
											break;
									}
								}
							}
						}
					}
				}
			}

			// Blocked calls are logged with code 6 and get no overlay state or lookups.
			if (block)
			{
				shouldBlockCall(number, true, false);
				return;
			}

			callInfo = new CallInfoState();
			callInfo.name = NumberUtils.formatNumber(this, number);

			callSession = new CallInfoOverlay();
			callSession.isShown = false;
			callSession.isBusy = false;
			callSession.isEnabled = false;
			callSession.context = this;

			// Without overlay permission the session keeps only the defaults set above, and the
			// first updateSession then releases it.
			if (CallUtils.canDrawOverlays(this))
			{
				// isActive records whether the screen was interactive when the call arrived.
				callSession.isActive =
						((PowerManager)callSession.context.getSystemService(POWER_SERVICE)).isInteractive();
				callSession.reset();

				callSession.currentNumber = number;
				callSession.isIncoming = incoming;
				callSession.phase = 0;
			}

			// Clearing the number lets showOrBlockCall decide for this call even if an earlier
			// call with the same number was already decided.
			if (pendingNumbers.contains(number))
				pendingNumbers.remove(number);

			// Rating-based blocking: requests go to the enabled sources, and the result is left to
			// the callbacks and a 4500 ms timeout. All of them share timedOut, callApplied and
			// the pending flags.
			if (incoming && blockByRating && (ociEnabled || cisEnabled))
			{
				final AtomicBoolean timedOut = new AtomicBoolean(false);
				final AtomicBoolean ociPending = new AtomicBoolean(false);
				final AtomicBoolean cisPending = new AtomicBoolean(false);
				final AtomicBoolean anyResponse = new AtomicBoolean(false);
				final AtomicBoolean callApplied = new AtomicBoolean(false);

				// Handler on the current thread, shared by the timeout and both callbacks so that
				// one of them can cancel the timeout.
				Handler workHandler = new Handler();
				TimeoutTask timeoutTask = new TimeoutTask(
						this,
						timedOut,
						callApplied,
						number,
						2
				);
				workHandler.postDelayed(timeoutTask, 4500);

				if (ociEnabled)
				{
					// A pending flag is true while its source's request is in flight. A failed
					// start clears both the flag and the callback.
					ociPending.set(true);
					// Each callback gets its own source's pending flag and then the other source's
					// flag, so it can tell whether the other request is still in flight.
					ociCheck = new ResponseCallback(
							this,
							ociPending,
							timedOut,
							cisPending,
							workHandler,
							timeoutTask,
							anyResponse,
							callApplied,
							number,
							0
					);

					String callerPackage = getPackageName();
					ociNumbers.add(number);
					if (!CallInfo.startRequest(this, callerPackage, number, number))
					{
						ociPending.set(false);
						ociCheck = null;
					}
				}
				else
					ociCheck = null;

				if (cisEnabled)
				{
					cisPending.set(true);
					cisCheck = new ResponseCallback(
							this,
							cisPending,
							timedOut,
							ociPending,
							workHandler,
							timeoutTask,
							anyResponse,
							callApplied,
							number,
							1
					);

					boolean networkAvailable = CisUtils.isNetworkAvailable(this, false);

					String callerPackage = getPackageName();
					cisNumbers.add(number);
					if (!CisDescription.startCisService(this, "InCallService", networkAvailable, callerPackage, number, number, false, null))
					{
						cisPending.set(false);
						cisCheck = null;
					}
				}
				else
					cisCheck = null;

				// If neither request started, the timeout is cancelled and the call is shown
				// unblocked. callApplied marks it as applied so nothing applies it again.
				if (cisCheck == null && ociCheck == null)
				{
					workHandler.removeCallbacks(timeoutTask);

					if (!callApplied.get())
					{
						callApplied.set(true);
						showOrBlockCall(number, false);
					}
				}

				// The plain oci and cis requests below are skipped, because both sources were
				// already queried on this path.
				return;
			}

			// Checked once and shared by the mnp and cis requests below.
			boolean networkAvailable = CisUtils.isNetworkAvailable(this, false);

			if (incoming)
				showOrBlockCall(number, false);
			else
			{
				// Outgoing calls are logged with code 2 only when call-filter permissions are held
				// and "show_info_on_outgoing_calls" is on, which it is by default.
				if (CallUtils.hasCallFilterPermissions(this))
				{
					if (AppUtils.getBooleanPref(this, "show_info_on_outgoing_calls", true))
						CallsDatabase.getInstance(this).insertCall(number, 2, System.currentTimeMillis());
				}

				// Outgoing calls update the overlay without the 5000 ms delayed hide.
				updateSession(number, false);

				if (geoEnabled)
				{
					String callerPackage = getPackageName();
					geoNumbers.add(number);
					CallRecord.startRequest(this, callerPackage, number, number);
				}

				if (mnpEnabled)
				{
					String callerPackage = getPackageName();
					showCallerInfo(this, networkAvailable, callerPackage, number, number, null, false);
				}
			}

            // These run for both incoming and outgoing calls whenever the rating-based path was
            // not taken.
            if (ociEnabled)
            {
                String callerPackage = getPackageName();

				ociNumbers.add(number);
				CallInfo.startRequest(this, callerPackage, number, number);
            }

			if (cisEnabled)
			{
				String callerPackage = getPackageName();

				cisNumbers.add(number);
				CisDescription.startCisService(this, "InCallService", networkAvailable, callerPackage, number, number, false, null);
			}
		}
    }

    /**
     * Returns null only when no NotificationManager is available. Title and text are parsed as
     * HTML.
     */
    public static Notification buildNotification(Context context, int iconRes, String title, String text)
    {
        Notification notification = null;

        NotificationManager manager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
        {
            Notification.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // The service channel is created only the first time, with vibration, lights,
                // badge and sound all off.
                NotificationChannel channel =
                        NotificationHelper.getServiceChannel(manager);

                if (channel == null)
                {
                    channel = NotificationHelper.createServiceChannel(context.getString(R.string.app_name));
                    channel.setDescription(context.getString(R.string.app_name));
                    NotificationHelper.disableChannelVibration(channel);
                    ChannelHelper.disableLights(channel);
                    NotificationHelper.hideChannelBadge(channel);
                    ChannelHelper.clearSound(channel);
                    manager.createNotificationChannel(channel);
                }

                builder = NotificationHelper.createServiceBuilder(context);
            }
            else
                builder = new Notification.Builder(context);

            Intent openIntent = new Intent(context, MainActivity.class);
            openIntent.setData(Uri.parse(openIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);

            builder.setSmallIcon(iconRes);
            builder.setOngoing(true);
            builder.setContentTitle(Html.fromHtml(title));
            builder.setContentText(Html.fromHtml(text));
            builder.setStyle(new Notification.BigTextStyle().bigText(Html.fromHtml(text)));
            builder.setCategory(Notification.CATEGORY_SERVICE);
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setContentIntent(pendingIntent);

            notification = builder.build();
            // Before O, priority is taken from the notification itself; from O on, the channel's
            // settings govern instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                notification.priority = Notification.PRIORITY_MIN;
        }

        return notification;
    }

    /**
     * Uses notification id 1, the same id as the foreground notification, so it replaces that
     * notification. A null manager returns early, so buildNotification here never returns null.
     */
    public static void showNotification(Context context, int iconRes, String title, String text)
    {
        NotificationManager manager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;

        manager.cancel(1);
        manager.notify(1, buildNotification(context, iconRes, title, text));
    }

    /**
     * Chooses among four combinations of summary and rating details. An empty name gives "" even
     * when a summary exists. The name is wrapped as left-to-right so that numbers keep their order
     * under right-to-left locales.
     */
    public static String buildTitle(CallInfoState callInfo)
    {
		CallRecord summary = callInfo.summaryDetails;
		MNPDescription mnp = callInfo.ratingDetails;
        String summaryText;
        if (summary != null && mnp == null)
            summaryText = summary.format();
        else if (mnp != null && summary == null)
            summaryText = mnp.formatShort();
        else if (mnp != null && summary != null)
            summaryText = mnp.formatWith(summary);
        else
            summaryText = null;

        String titleHtml = "";
        if (!TextUtils.isEmpty(callInfo.name))
            titleHtml = "<b>" + BidiFormatter.getInstance().unicodeWrap(callInfo.name, TextDirectionHeuristics.LTR) + "</b>"
                    + (summaryText != null ? QueryBuilder.concat(" <i>", summaryText, "</i>") : "");
        return titleHtml;
    }

    /**
     * A negative count means that count is absent. Example: positive 3, neutral -1, negative 0
     * gives the first mark with 3, then the third mark with 0. Every later part starts with <br>,
     * so the text can begin with a break when there are no counts.
     */
    public static String buildDetailsText(CallInfoState callInfo)
    {
        StringBuilder sb = new StringBuilder();

        if ((callInfo.callerInfo != null) && !callInfo.callerInfo.isEmpty &&
                (callInfo.callerInfo.diPositiveCount >= 0 ||
                        callInfo.callerInfo.diNeutralCount >= 0 ||
                        callInfo.callerInfo.diNegativeCount >= 0))
        {
            if (callInfo.callerInfo.diPositiveCount >= 0)
            {
                sb.append("\uD83D\uDC4D&nbsp;");
                sb.append(callInfo.callerInfo.diPositiveCount);
            }
            if (callInfo.callerInfo.diNeutralCount >= 0)
            {
                sb.append(" \uD83D\uDD90&nbsp;");
                sb.append(callInfo.callerInfo.diNeutralCount);
            }
            if (callInfo.callerInfo.diNegativeCount >= 0)
            {
                sb.append(" \uD83D\uDC4E&nbsp;");
                sb.append(callInfo.callerInfo.diNegativeCount);
            }
        }
        if (callInfo.callerInfo != null && !callInfo.callerInfo.isEmpty &&
                (!TextUtils.isEmpty(callInfo.callerInfo.diNickname)))
        {
            sb.append("<br>");
            sb.append("<b>");
            sb.append(callInfo.callerInfo.diNickname);
            sb.append("</b>");
        }

        if (callInfo.operator != null && callInfo.operator.length() > 0)
        {
            sb.append("<br>");
            sb.append("<i>");
            sb.append(callInfo.operator);
            sb.append("</i>");
        }

        if (callInfo.label != null && callInfo.label.length() > 0)
        {
            sb.append("<br>");
            sb.append("<i>");
            sb.append(callInfo.label);
            sb.append("</i>");
        }

        if (callInfo.region != null && callInfo.region.length() > 0)
        {
            sb.append("<br>");
            sb.append("<small>");
            sb.append(callInfo.region);
            sb.append("</small>");
        }

        return sb.toString();
    }

    /**
     * Ratings 0, 1 and 2 pick the green, yellow and red icons. Missing or empty caller info, or
     * any other rating, keeps the default icon.
     */
    public static int getIconResource(CallInfoState callInfo)
    {
        int result = R.drawable.notification_icon;
        if (callInfo.callerInfo != null && !callInfo.callerInfo.isEmpty && callInfo.callerInfo.resultRating >= 0)
        {
            if (callInfo.callerInfo.resultRating == 0)
                result = R.drawable.ic_thumb_up_green_108dp;
            else if (callInfo.callerInfo.resultRating == 1)
                result = R.drawable.ic_thumbs_up_down_yellow_108dp;
            else if (callInfo.callerInfo.resultRating == 2)
                result = R.drawable.ic_thumb_down_red_108dp;
        }

        return result;
    }

    /**
     * Records the number in notifiedNumbers before the request and returns whether MNPDescription
     * started it.
     */
    public boolean showCallerInfo(Context context, boolean internetAvailable,
								   String callerPackage, String phoneNumber, String callId, String tag, boolean forceRequest)
	{
		notifiedNumbers.add(phoneNumber);
		return MNPDescription.startRequest(context, internetAvailable, callerPackage, phoneNumber, callId, tag, forceRequest);
	}

    /**
     * A no-op without a session. If overlay permission is gone, the session is released instead of
     * updated.
     */
    public void updateSession(String number, boolean requestDelayedHide)
    {
        if (callSession == null)
            return;

        if (!CallUtils.canDrawOverlays(this))
        {
            releaseSession();
            return;
        }

        callSession.currentNumber = number;
        callSession.isEnabled = true;

		if (CallUtils.isCallScreeningRoleHeld(this) && requestDelayedHide)
		{
			// Removing the earlier task before posting means only one hide runs, 5000 ms after the
			// latest update.
			handler.removeCallbacks(delayedTask);
			handler.postDelayed(delayedTask, 5000);
		}
    }

    /**
     * The foreground flag makes both directions idempotent, and both use notification id 1.
     * Leaving the foreground releases the session, removes the notification and stops the service.
     */
    public void applyForegroundState(boolean active)
    {
        if(active)
        {
			if (!foreground)
			{
				foreground = true;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
					Api29Impl.startCallScreeningForeground(this, buildNotification(this, R.drawable.notification_icon, getString(R.string.app_name), getString(R.string.app_name)));
				else
					startForeground(1, buildNotification(this, R.drawable.notification_icon, getString(R.string.app_name), getString(R.string.app_name)));
			}
        }
        else
        {
            if (foreground)
            {
                releaseSession();

                foreground = false;
                stopForeground(true);

                NotificationManager manager =
                        (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null)
                    manager.cancel(1);

                stopSelf();
            }
        }
    }

	public boolean shouldBlockCall(String number, boolean doBlock, boolean fake)
	{
        if (!fake)
		{
			// Real decisions are logged, with code 6 for blocked and 1 for allowed, when rating
			// blocking is on or when phone-state and overlay access are held with either
			// incoming-call display preference on. Both preferences default to on.
			if (blockByRating ||
					(CallUtils.hasPhoneStateAndOverlay(this)
					&& (AppUtils.getBooleanPref(this, "show_info_on_incoming_calls", true) ||
						AppUtils.getBooleanPref(this, "show_info_after_starting_on_incoming_calls", true))))
				CallsDatabase.getInstance(this).insertCall(number, doBlock ? 6 : 1, System.currentTimeMillis());
		}

		// Before Q, a block ends the call directly and an allow returns false without any
		// broadcast.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && doBlock)
			return CallUtils.endCall(this);

		if (!CallUtils.isCallScreeningRoleHeld(this))
		{
			if (doBlock)
				return CallUtils.endCall(this);
			return false;
		}

		// With the screening role, the decision is broadcast to CallScreeningServiceImpl. The
		// result is doBlock unless sending throws, in which case it is false.
		boolean blocked = doBlock;

		Intent responseIntent = new Intent("ru.lanlaren.whosenumber.CallScreeningServiceImpl");
		responseIntent.setPackage("ru.lanlaren.whosenumber");
		responseIntent.putExtra("command", "onCallResponse");
		responseIntent.putExtra("number", number);
		responseIntent.putExtra("shouldBlock", blocked);

		try { sendBroadcast(responseIntent); }
		catch (Exception e) { Log.e("InCallService", e.toString()); blocked = false; }

		return blocked;
	}

	/**
	 * Only the first decision per number counts until handleCall clears it. A blocked call
	 * releases the session and starts no lookups; an allowed one updates the overlay with the
	 * delayed hide and starts the geo and mnp lookups.
	 */
	public void showOrBlockCall(String number, boolean doBlock)
	{
		if (pendingNumbers.contains(number))
			return;

		pendingNumbers.add(number);

        if (shouldBlockCall(number, doBlock, false))
		{
			releaseSession();
		}
		else
		{
			updateSession(number, true);

			if (geoEnabled)
			{
				String callerPackage = getPackageName();
				geoNumbers.add(number);
				CallRecord.startRequest(this, callerPackage, number, number);
			}

			if (mnpEnabled)
			{
				boolean networkAvailable = CisUtils.isNetworkAvailable(this, false);
				String callerPackage = getPackageName();
				showCallerInfo(this, networkAvailable, callerPackage, number, number, null, false);
			}
		}
	}

	/**
	 * countDown is decremented before any attempt. A value of 1 or less makes no attempt. A value
	 * of 3 makes one attempt and, if the start fails, passes 2 to a ServiceCallTask posted 1000 ms
	 * later. Nothing runs once the service has left the foreground.
	 */
	public void scheduleRetry(Context context, String callId, String phoneNumber, boolean forceRequest, int countDown, CallInfo data)
	{
		boolean networkAvailable = CisUtils.isNetworkAvailable(context, false);

		if (!foreground)
			return;

		if (--countDown <= 0)
			return;

		String myPackage = getPackageName();
		cisNumbers.add(phoneNumber);
		if (!CisDescription.startCisService(context, "InCallService", networkAvailable, myPackage, phoneNumber, callId, forceRequest, data))
		{
			new Handler().postDelayed(new ServiceCallTask(
					this,
					context,
					callId,
					phoneNumber,
					forceRequest,
					countDown,
					data
			), 1000);
		}
	}

    @Override
    public void onCreate()
    {
        super.onCreate();

		commandReceiver = new InCallEventReceiver(this, 4);
		IntentFilter receiverFilter = new IntentFilter();
		receiverFilter.addAction("ru.lanlaren.whosenumber.InCallService");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			NotificationHelper.registerBroadcastReceiver(this, commandReceiver, receiverFilter);
		else
			registerReceiver(commandReceiver, receiverFilter);

		// oci needs its package installed and the service allowed, and also a database in
		// DatabaseRegistry after getInstance has run.
		ociEnabled =
				CallInfo.isInstalled(getPackageManager())
				&& CisDescription.isServiceAllowed(this);
		if (ociEnabled)
		{
			DatabaseRegistry.getInstance(this);
			ociEnabled = DatabaseRegistry.database != null;
		}
		cisEnabled = CisDescription.isServiceAllowed(this) && CisDescription.hasCisData(this);
		mnpEnabled = MNPDescription.isServiceAllowed(this);
		SharedPreferences pref = PreferencesProvider.getPreferences(Context.MODE_PRIVATE, this, "geo");
		// geo is enabled by "service_allowed" in the private "geo" preferences, which is off by
		// default.
		geoEnabled = pref.getBoolean("service_allowed", false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (ociEnabled)
				NotificationHelper.registerBroadcastReceiver(this, ociReceiver, new IntentFilter("ru.lanlaren.ociservice"));
			if (cisEnabled)
				NotificationHelper.registerBroadcastReceiver(this, cisReceiver, new IntentFilter("ru.lanlaren.cisservice"));
			if (mnpEnabled)
				NotificationHelper.registerBroadcastReceiver(this, mnpReceiver, new IntentFilter("ru.lanlaren.mnpservice"));
			if (geoEnabled)
				NotificationHelper.registerBroadcastReceiver(this, geoReceiver, new IntentFilter("ru.lanlaren.geoservice"));
		}
		else
		{
			if (ociEnabled)
				registerReceiver(ociReceiver, new IntentFilter("ru.lanlaren.ociservice"));
			if (cisEnabled)
				registerReceiver(cisReceiver, new IntentFilter("ru.lanlaren.cisservice"));
			if (mnpEnabled)
				registerReceiver(mnpReceiver, new IntentFilter("ru.lanlaren.mnpservice"));
			if (geoEnabled)
				registerReceiver(geoReceiver, new IntentFilter("ru.lanlaren.geoservice"));
		}
    }

    @Override
    public void onDestroy()
    {
		// Uses the same flags that guarded registration in onCreate.
		if (geoEnabled)
			unregisterReceiver(geoReceiver);
		if (mnpEnabled)
			unregisterReceiver(mnpReceiver);
		if (cisEnabled)
			unregisterReceiver(cisReceiver);
		if (ociEnabled)
			unregisterReceiver(ociReceiver);

		if (commandReceiver != null)
		{
			try { unregisterReceiver(commandReceiver); }
			catch (Exception e) { Log.e("InCallService", e.toString()); }
		}

		releaseSession();

        NotificationManager manager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(1);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
		// Returns the same ServiceBinder for every bind, including CallScreeningServiceImpl's.
		return binder;
    }

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
	}

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId)
    {
        // START_STICKY is returned on every path, including a restart with a null intent or an
        // intent with no action.
        if (startIntent == null)
            return START_STICKY;
        if (startIntent.getAction() == null)
            return START_STICKY;

        if (startIntent.getAction().equals("ru.lanlaren.whosenumber.InCallService.startforeground"))
            applyForegroundState(true);
        else if (startIntent.getAction().equals("ru.lanlaren.whosenumber.InCallService.startoncall"))
        {
            // Goes foreground before handling the call. A missing "number" extra passes null, and
            // a missing "incoming" extra counts as outgoing.
            applyForegroundState(true);
            handleCall(
                    startIntent.getStringExtra("number"),
                    startIntent.getBooleanExtra("incoming", false)
            );
        }
        else if (startIntent.getAction().equals("ru.lanlaren.whosenumber.InCallService.stopforeground"))
            applyForegroundState(false);

        return START_STICKY;
    }

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}
}
