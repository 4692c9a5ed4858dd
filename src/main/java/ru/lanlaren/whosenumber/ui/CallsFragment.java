/*
 * Fragment that lists the stored call log from CallsDatabase and keeps per-number caches and
 * pending-request maps for four lookup services (CIS, MNP, geo, OCI), plus a contacts cache.
 * onCreateView builds the binding and decides which services are enabled. It clears caches whose
 * service state or settings changed, then registers one broadcast receiver per enabled service
 * plus one for call-database changes; onDestroyView unregisters that same set using the same
 * flags. onViewCreated opens a cursor over all calls, attaches the adapter and list listeners, and
 * refreshCallLog re-queries that cursor. queueCisLookup and queueMnpLookup share a single service
 * request among every row showing the same number by going through the request maps.
 */
package ru.lanlaren.whosenumber.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.calls.CallUtils;

import app.calls.CallsDatabase;

import app.cis.description.CisDescription;

import app.permissions.AddNumberClickListener;
import app.permissions.CallCacheReceiver;
import app.permissions.CallItemLongClickListener;
import app.permissions.CallLogAdapter;
import app.permissions.CallLogViewHolder;
import app.permissions.CallsRefreshTask;
import app.permissions.ViewHolderSnapshot;

import callinfo.CallInfo;
import callrecord.CallRecord;

import databinding.FragmentCallsBinding;
import databinding.ViewFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listeners.ItemClickListener;
import listeners.ScrollListener;
import listeners.TouchListener;

import mnp.MNPDescription;

import observers.ContactsObserver;

import app.offlinedb.DatabaseRegistry;

import prefs.PreferencesProvider;

import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.whosenumber.R;

import cis.services.CisUtils;

import app.support.NotificationHelper;

import app.util.AppUtils;

import androidx.fragment.app.Fragment;

public class CallsFragment extends Fragment {
	/**
	 * Handler bound to the looper of the thread that creates the fragment; enableFastScroll
	 * cancels hideFastScrollRunnable runs posted to it.
	 */
	public final Handler handler = new Handler();
	public final CallsRefreshTask hideFastScrollRunnable = new CallsRefreshTask(this);
	public int lastScrollState = 0;
	public int lastFirstVisibleItem = 0;

	public CallLogAdapter adapter;
	public ContactsObserver contactsObserver = null;
	public boolean hasContactsPermission;
	public boolean ignoreContacts;
	public final CallCacheReceiver callsDbReceiver = new CallCacheReceiver(this, 3);

	/**
	 * Pending requests keyed by phone number. Each list holds snapshots of every row waiting on
	 * that number, so one service request serves all of them. An absent key makes the next lookup
	 * start a new request.
	 */
	public final HashMap<String, List<ViewHolderSnapshot>> cisRequests = new HashMap<>();
	public boolean cisEnabled;
	public WSInternetServicesList cisService;
	public final HashMap<String, List<ViewHolderSnapshot>> mnpRequests = new HashMap<>();
	public boolean mnpEnabled;
	public final HashMap<String, List<ViewHolderSnapshot>> ociRequests = new HashMap<>();
	public boolean geoEnabled;
	public final HashMap<String, List<ViewHolderSnapshot>> geoRequests = new HashMap<>();
	public boolean ociEnabled;

	// cacheable results from various services
	public final HashMap<String, Boolean> contactsCache = new HashMap<>();
	/**
	 * These caches are cleared in onCreateView when the matching service's enabled state or
	 * settings change. contactsCache is cleared when the contacts permission or the
	 * ignore_contacts preference changes.
	 */
	public final HashMap<String, CisDescription> cisCache = new HashMap<>();
	public final HashMap<String, CallRecord> geoCache = new HashMap<>();
	public final HashMap<String, MNPDescription> mnpCache = new HashMap<>();
	public final HashMap<String, CallInfo> ociCache = new HashMap<>();

	// This property is only valid between onCreateView() and onDestroyView().
	public FragmentCallsBinding binding;
	// the list must be reloaded on the next resume
	public static boolean needsReload;
	// the fragment is resumed
	public static boolean isResumed;

	/**
	 * The receivers are created once per fragment instance and reused when the view is recreated:
	 * onCreateView registers them and onDestroyView unregisters them.
	 */
	public final CallCacheReceiver ociResetReceiver = new CallCacheReceiver(this, 4);
	public final CallCacheReceiver ociReceiver = new CallCacheReceiver(this, 5);
	public final CallCacheReceiver mnpReceiver = new CallCacheReceiver(this, 0);
	public final CallCacheReceiver geoReceiver = new CallCacheReceiver(this, 1);
	public final CallCacheReceiver cisReceiver = new CallCacheReceiver(this, 2);
	// application context, kept for lookups that finish after the view is gone
	public Context appContext;

	/**
	 * appContext is set in onCreateView, so this returns null until the first view has been
	 * created.
	 */
	public final Context getAppContext() {
		return appContext;
	}

	/**
	 * Pending runs of the runnable are cancelled first. After onDestroyView() has cleared the binding this
	 * does nothing. Fast scroll starts disabled in onViewCreated().
	 */
	public static void enableFastScroll(CallsFragment fragment) {
		fragment.handler.removeCallbacks(fragment.hideFastScrollRunnable);
		if (fragment.binding != null) {
			AbsListView listView = (ListView) fragment.binding.listView;
			if (listView != null && !listView.isFastScrollEnabled()) {
				listView.setFastScrollEnabled(true);
			}
		}
	}

	/**
	 * Starts at most one CIS request per phone number, and does nothing while cisEnabled is false.
	 * The first caller creates the waiting list with its own snapshot and starts the service;
	 * later callers for the same number only append a snapshot. For example, three rows showing
	 * one number give one service start and a list of three snapshots. If startCisService returns
	 * false, the number's map entry is removed, so a later call starts a new request.
	 */
	public static void queueCisLookup(CallsFragment fragment, String phoneNumber,
									   final CallLogViewHolder holder,
									   boolean force) {
		if (fragment.cisEnabled) {
			List<ViewHolderSnapshot> viewList;
			viewList = fragment.cisRequests.get(phoneNumber);
			if (viewList == null) {
				viewList = new ArrayList<>();
				fragment.cisRequests.put(phoneNumber, viewList);
				viewList.add(new ViewHolderSnapshot(holder));
				// request
				boolean internet = CisUtils.hasInternetCapability(fragment.requireContext());
				if (!CisDescription.startCisService(fragment.requireContext(),
						"CallsFragment",
						internet,
						fragment.requireActivity().getPackageName(),
						phoneNumber,
						null,
						force,
						null)) {
					// вернулось false, а значит запрос не прошёл
					viewList.remove(holder);
					fragment.cisRequests.remove(phoneNumber);
				}
			} else {
				viewList.add(new ViewHolderSnapshot(holder));
			}
		}
	}

	/**
	 * Uses the same per-number sharing as queueCisLookup, gated by mnpEnabled and recorded in
	 * mnpRequests. The phone number fills two arguments of startRequest, and the entry is removed
	 * when startRequest returns false.
	 */
	public static void queueMnpLookup(CallsFragment fragment, String phoneNumber,
									   final CallLogViewHolder holder,
									   boolean force) {
		if (fragment.mnpEnabled) {
			List<ViewHolderSnapshot> viewList;
			viewList = fragment.mnpRequests.get(phoneNumber);
			if (viewList == null) {
				viewList = new ArrayList<>();
				fragment.mnpRequests.put(phoneNumber, viewList);
				viewList.add(new ViewHolderSnapshot(holder));
				// request
				boolean internet = CisUtils.hasInternetCapability(fragment.requireContext());
				if (!MNPDescription.startRequest(fragment.requireContext(),
						internet,
						fragment.requireContext().getPackageName(),
						phoneNumber,
						phoneNumber,
						null,
						force)) {
					viewList.remove(holder);
					fragment.mnpRequests.remove(phoneNumber);
				}
			} else {
				viewList.add(new ViewHolderSnapshot(holder));
			}
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		// isResumed is static, so it reflects whichever instance was paused or resumed last.
		isResumed = false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		isResumed = true;
		// проверяем состояние разрешений и настроек
		boolean hasContactsPermission = CallUtils.hasReadContactsPermission(requireContext());
		boolean ignoreContacts = AppUtils.getBooleanPref(requireContext(), "ignore_contacts", true);
		if (this.hasContactsPermission != hasContactsPermission || this.ignoreContacts != ignoreContacts) {
			this.contactsCache.clear();
			this.hasContactsPermission = hasContactsPermission;
			this.ignoreContacts = ignoreContacts;
			needsReload = true;
		}

		// needsReload is static, so it can be set from outside any instance to force a refresh on
		// the next resume. It is cleared before refreshing.
		if (needsReload) {
			needsReload = false;
			refreshCallLog();
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// проверяем состояние разрешений и настроек
		boolean hasContactsPermission = CallUtils.hasReadContactsPermission(requireContext());
		boolean ignoreContacts = AppUtils.getBooleanPref(requireContext(), "ignore_contacts", true);
		// Runs after onCreateView, so binding is already set. Unlike onResume, a change here does
		// not set needsReload, because a fresh cursor is opened just below.
		if (this.hasContactsPermission != hasContactsPermission || this.ignoreContacts != ignoreContacts) {
			this.contactsCache.clear();
			this.hasContactsPermission = hasContactsPermission;
			this.ignoreContacts = ignoreContacts;
		}

		// The adapter holds this cursor from now on; refreshCallLog and onDestroyView close it
		// through adapter.changeCursor(null).
		Cursor cursor = CallsDatabase.getInstance(requireContext()).queryAll();
		// create an adapter for the ListView
		adapter = new CallLogAdapter(this, requireContext(), cursor);
		((ListView) binding.listView).setAdapter(adapter);
		View footerView = new View(requireContext());
		// dp to pixels
		int px = (int) (getResources().getDisplayMetrics().density * 80.0F);
		footerView.setMinimumHeight(px);
		((ListView) binding.listView).addFooterView(footerView);

		((ListView) binding.listView).setFastScrollEnabled(false);
		((ListView) binding.listView).setOnScrollListener(new ScrollListener(1, this));
		((ListView) binding.listView).setOnTouchListener(new TouchListener(1, this));
		((ListView) binding.listView).setOnItemClickListener(new ItemClickListener(4, this));
		((ListView) binding.listView).setOnItemLongClickListener(new CallItemLongClickListener(this));
		((FloatingActionButton) binding.checkNumberButton).setOnClickListener(new AddNumberClickListener(this));

		// permissionsText is shown only when the call database holds no rows.
		if (CallsDatabase.getInstance(requireContext()).count() > 0L) {
			((TextView) binding.permissionsText).setVisibility(View.GONE);
		} else {
			((TextView) binding.permissionsText).setVisibility(View.VISIBLE);
		}
		// CIS settings are checked only after the agreements have been accepted and the app is
		// able to screen calls.
		if (AppUtils.getBooleanPref(requireContext(), "accepted_agreements", false)) {
			boolean canScreenCalls = CallUtils.canScreenCalls(requireContext());
			if (canScreenCalls) {
				CisUtils.checkCisSettings(requireContext());
			}
		}
	}

	/**
	 * Builds the CIS service list on first use. reload true forces a new instance, which
	 * onCreateView requests whenever CIS state or settings change.
	 */
	public final WSInternetServicesList getCisService(boolean reload) {
		if (cisService == null || reload) {
			cisService = new WSInternetServicesList(requireContext(), "cis");
		}

		return cisService;
	}

	/**
	 * Does nothing before the adapter exists or after the view is destroyed. The old cursor is
	 * closed before the new one is queried and swapped in.
	 */
	public final void refreshCallLog() {
		if (adapter != null && binding != null) {
			// close the current cursor
			adapter.changeCursor(null);
			Cursor cursor = CallsDatabase.getInstance(requireContext()).queryAll();
			// swap the cursor
			adapter.swapCursor(cursor);
			requireActivity().runOnUiThread(new CallsRefreshTask(this, 0));
			// Visibility is recomputed because the new cursor may now be empty or non-empty.
			if (CallsDatabase.getInstance(requireContext()).count() > 0L) {
				((TextView) binding.permissionsText).setVisibility(View.GONE);
			} else {
				((TextView) binding.permissionsText).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calls, container, false);
		appContext = requireContext().getApplicationContext();
		// Each lookup first stores its ID in missingId, so a null lookup falls through to the
		// throw naming that view.
		int missingId = R.id.check_number;
		FloatingActionButton checkNumberButton = (FloatingActionButton) ViewFinder.findChildViewById(view, R.id.check_number);
		if (checkNumberButton != null) {
			missingId = R.id.listView;
			ListView listView = (ListView) ViewFinder.findChildViewById(view, R.id.listView);
			if (listView != null) {
				missingId = R.id.tvNeedPermissions;
				TextView permissionsText = (TextView) ViewFinder.findChildViewById(view, R.id.tvNeedPermissions);
				if (permissionsText != null) {
					LinearLayout root = (LinearLayout) view;
					binding = new FragmentCallsBinding(root, checkNumberButton, listView, permissionsText);

					boolean ociEnabled;
					// OCI needs CallInfo support and CIS service permission. Even then, it is
					// enabled only if DatabaseRegistry holds a database after initialize().
					if (CallInfo.isSupported(requireContext().getPackageManager()) &&
							CisDescription.isServiceAllowed(requireContext())) {
						DatabaseRegistry.initialize(requireContext());
						ociEnabled = DatabaseRegistry.database != null;
					} else {
						ociEnabled = false;
					}
					boolean cisEnabled = CisDescription.isServiceAllowed(requireContext()) && CisDescription.hasCisData(requireContext());
					boolean mnpEnabled = MNPDescription.isServiceAllowed(requireContext());
					// Geo is enabled by the service_allowed flag in the private geo preferences,
					// which defaults to false.
					boolean geoEnabled = PreferencesProvider.getPreferences(Context.MODE_PRIVATE,
							requireContext(), "geo").getBoolean("service_allowed", false);

					// при изменении настроек сервиса сбрасываем связанные кэши
					if (ociEnabled != this.ociEnabled || ((MainActivity) this.requireActivity()).ociSettingsChanged) {
						this.ociCache.clear();
						this.ociEnabled = ociEnabled;
						if (((MainActivity) this.requireActivity()).ociSettingsChanged) {
							((MainActivity) this.requireActivity()).ociSettingsChanged = false;

							this.cisCache.clear();
						}
					}
					if (cisEnabled != this.cisEnabled || ((MainActivity) this.requireActivity()).cisSettingsChanged) {
						this.cisCache.clear();
						this.cisEnabled = cisEnabled;
						// Rebuilds the CIS service list every time this block runs.
						this.getCisService(true);
						if (((MainActivity) this.requireActivity()).cisSettingsChanged) {
							((MainActivity) this.requireActivity()).cisSettingsChanged = false;

							this.ociCache.clear();
						}
					}
					if (mnpEnabled != this.mnpEnabled || ((MainActivity) this.requireActivity()).mnpSettingsChanged) {
						this.mnpCache.clear();
						this.mnpEnabled = mnpEnabled;
						if (((MainActivity) this.requireActivity()).mnpSettingsChanged) {
							((MainActivity) this.requireActivity()).mnpSettingsChanged = false;
						}
					}
					// Geo has no settings-changed flag, so only a change in its enabled state
					// clears geoCache.
					if (geoEnabled != this.geoEnabled) {
						this.geoCache.clear();
						this.geoEnabled = geoEnabled;
					}

					// From API 26 registration goes through NotificationHelper, and below it
					// Context.registerReceiver is called directly. Both branches register the same
					// receivers under the same flags.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// OCI registers two receivers, for results and for resets; onDestroyView
						// removes both under the same flag.
						if (this.ociEnabled) {
							NotificationHelper.registerBroadcastReceiver(requireContext(),
									this.ociReceiver,
									new IntentFilter("ru.lanlaren.ociservice"));
							NotificationHelper.registerBroadcastReceiver(requireContext(),
									this.ociResetReceiver,
									new IntentFilter("ru.lanlaren.ocireset"));
						}
						if (this.cisEnabled) {
							NotificationHelper.registerBroadcastReceiver(requireContext(),
									this.cisReceiver,
									new IntentFilter("ru.lanlaren.cisservice"));
						}
						if (this.mnpEnabled) {
							NotificationHelper.registerBroadcastReceiver(requireContext(),
									this.mnpReceiver,
									new IntentFilter("ru.lanlaren.mnpservice"));
						}
						if (this.geoEnabled) {
							NotificationHelper.registerBroadcastReceiver(requireContext(),
									this.geoReceiver,
									new IntentFilter("ru.lanlaren.geoservice"));
						}
						// callsDbReceiver is always registered, and onDestroyView() always unregisters it.
						NotificationHelper.registerBroadcastReceiver(requireContext(),
								this.callsDbReceiver,
								new IntentFilter("ru.lanlaren.callsdb"));
					} else {
						if (this.ociEnabled) {
							requireContext().registerReceiver(this.ociReceiver, new IntentFilter("ru.lanlaren.ociservice"));
							requireContext().registerReceiver(this.ociResetReceiver, new IntentFilter("ru.lanlaren.ocireset"));
						}
						if (this.cisEnabled) {
							requireContext().registerReceiver(this.cisReceiver, new IntentFilter("ru.lanlaren.cisservice"));
						}
						if (this.mnpEnabled) {
							requireContext().registerReceiver(this.mnpReceiver, new IntentFilter("ru.lanlaren.mnpservice"));
						}
						if (this.geoEnabled) {
							requireContext().registerReceiver(this.geoReceiver, new IntentFilter("ru.lanlaren.geoservice"));
						}
						requireContext().registerReceiver(this.callsDbReceiver, new IntentFilter("ru.lanlaren.callsdb"));
					}

					// watch contact changes when contacts may be read
					if (CallUtils.hasReadContactsPermission(requireContext())) {
						// The observer is created only with contacts permission; onDestroyView() checks it for
						// null.
						this.contactsObserver = new ContactsObserver(this);
						// notifyForDescendants is true, so changes under any sub-URI of raw
						// contacts also reach the observer.
						requireContext().getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI,
								true, this.contactsObserver);
					}

					return root;
				}
			}
		}
		String resourceName = view.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	// This will remove the reference to the binding of this fragment.
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Unregister the observer
		if (this.contactsObserver != null) {
			try {
				requireContext().getContentResolver().unregisterContentObserver(this.contactsObserver);
			} catch (Exception ignored) {
			}
		}
		// Unregister the receivers
		requireContext().unregisterReceiver(this.callsDbReceiver);
		// Uses the same enabled flags that chose the receivers in onCreateView(); unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (this.geoEnabled) {
			requireContext().unregisterReceiver(this.geoReceiver);
		}
		if (this.mnpEnabled) {
			requireContext().unregisterReceiver(this.mnpReceiver);
		}
		// Both OCI receivers were registered together under this flag, so both are unregistered
		// together.
		if (this.ociEnabled) {
			requireContext().unregisterReceiver(this.ociResetReceiver);
			requireContext().unregisterReceiver(this.ociReceiver);
		}
		if (this.cisEnabled) {
			requireContext().unregisterReceiver(this.cisReceiver);
		}
		// close the call-log cursor; onViewCreated() opens a new one
		adapter.changeCursor(null);
		// get rid of the binding
		binding = null;
	}
}
