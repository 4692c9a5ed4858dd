package app.permissions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import callinfo.CallInfo;
import callutil.CallInfoState;
import app.cis.description.CisDescription;
import mnp.MNPDescription;
import callrecord.CallRecord;
import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.ui.CallsFragment;
import app.tasks.ActionRunnable;
import toast.ToastUtils;

/**
 * One receiver per eventType: 0 carries MNP data, 1 call records, 2 caller ID data, 3 a list
 * refresh, 4 commands from other apps; any other value carries CallInfo.
 */
public final class CallCacheReceiver extends BroadcastReceiver {

	public final int eventType;
	public final CallsFragment fragment;

	public CallCacheReceiver(CallsFragment frag, int type) {
		eventType = type;
		fragment = frag;
	}

	public final void onReceive(final Context context, Intent intent) {
		switch (eventType) {
		case 0: {
			// extract MNP information about the phone number from the broadcast
			Bundle extras = intent.getExtras();
			if (extras != null) {
				MNPDescription desc = new MNPDescription(extras);
				if (desc.dataValid) {
					// "clearcache" in the number field is a control message, not a number. It
					// empties the MNP cache and returns before any holder lookup.
					if ("clearcache".equals(desc.number)) {
						HashMap mnpCache = fragment.mnpCache;
						if (mnpCache != null) {
							mnpCache.clear();
						}
						// refresh call log
						fragment.refreshCallLog();
						// run the follow-up action on the UI thread
						fragment.getActivity().runOnUiThread(new ActionRunnable(24, this));
						return;
					}
					else {
						// store received MNP data to the cache
						fragment.mnpCache.put(desc.number, desc);
					}
				}
				// try to find the view to update
				List mnpViews = (List)fragment.mnpRequests.get(desc.number);
				if (mnpViews != null) {
					if (desc.dataValid) {
						// iterate through the list of views and update them - the broadcast may contain data for several view holders
						int i = 0;
						// only valid holders will be updated
						for (int n = mnpViews.size(); i < n; i++) {
							ViewHolderSnapshot snapshot = (ViewHolderSnapshot)mnpViews.get(i);
							if (snapshot.isValid()) {
								CallLogViewHolder holder = snapshot.holder;
								// bindState is created lazily. bindGeoInfo gets both
								// summaryDetails and ratingDetails, and whichever broadcast has
								// not arrived yet is still null.
								if (holder.bindState == null) {
									holder.bindState = new CallInfoState();
								}
								CallInfoState bindState = holder.bindState;
								// apply MNP data to the holder
								bindState.ratingDetails = desc;
								// update the UI right away if info is available
								if (!desc.noData) {
									holder.bindGeoInfo(bindState.summaryDetails, desc);
									// notify adapter
									BaseAdapter adapter = holder.adapter;
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
					// finally cleanup list of holders if there is a required data or not
					mnpViews.clear();
					fragment.mnpRequests.remove(desc.number);
				}
			}
			break;
		}
		case 1: {
			// extract call record information about the phone number from the broadcast
			Bundle extras = intent.getExtras();
			if (extras != null) {
				CallRecord desc = new CallRecord(extras);
				if (desc.dataValid) {
					// store data to cache
					fragment.geoCache.put(desc.number, desc);
				}
				// now try to find the view holder to update
				List geoViews = (List)fragment.geoRequests.get(desc.number);
				if (geoViews != null) {
					if (desc.dataValid) {
						// iterate through the list of views and update them - the broadcast may contain data for several view holders
						int i = 0;
						// only valid holders will be updated
						for (int n = geoViews.size(); i < n; i++) {
							ViewHolderSnapshot snapshot = (ViewHolderSnapshot)geoViews.get(i);
							if (snapshot.isValid()) {
								CallLogViewHolder holder = snapshot.holder;
								if (holder.bindState == null) {
									holder.bindState = new CallInfoState();
								}
								CallInfoState bindState = holder.bindState;
								// apply the received data to the holder
								bindState.summaryDetails = desc;
								// update the UI right away if info is available
								if (!desc.noData) {
									holder.bindGeoInfo(desc, bindState.ratingDetails);
									// notify adapter
									BaseAdapter adapter = holder.adapter;
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
					// finally cleanup list of holders if there is a required data or not
					geoViews.clear();
					fragment.geoRequests.remove(desc.number);
				}
			}
			break;
		}
		case 2: {
			// extract caller ID information about the phone number from the broadcast
			Bundle extras = intent.getExtras();
			if (extras != null) {
				CisDescription desc = new CisDescription(extras);
				if (desc.dataValid) {
					// "reset" and "clearcache" both clear the caller ID and call info caches,
					// recompute cisEnabled and refresh. Only "reset" shows a toast.
					if ("reset".equals(desc.number) || "clearcache".equals(desc.number)) {
						boolean reloadPending = CallsFragment.needsReload;
						fragment.getCisService(true);
						if ("reset".equals(desc.number)) {
							ToastUtils.makeText(Toast.LENGTH_LONG, fragment.getContext(), fragment.getString(R.string.reset_cis_service_data_done)).show();
						}
						// clear information cache and refresh CIS allowance indicator
						fragment.cisCache.clear();
						fragment.ociCache.clear();
						fragment.getContext().getPackageManager();
						boolean cisEnabled;
						// Caller ID stays enabled only when stored data exists and the user has
						// allowed the service.
						cisEnabled = CisDescription.hasCisData(fragment.getContext()) && CisDescription.isServiceAllowed(fragment.getContext());
						fragment.cisEnabled = cisEnabled;
						// refresh call log
						fragment.refreshCallLog();
						// run the follow-up action on the UI thread
						fragment.getActivity().runOnUiThread(new ActionRunnable(25, this));
						return;
					}
					else {
						// store received caller ID data to the cache
						fragment.cisCache.put(desc.number, desc);
					}
				}
				// try to find the view holder to update
				List cisViews = (List)fragment.cisRequests.get(desc.number);
				if (cisViews != null) {
					if (desc.dataValid) {
						// iterate through the list of views and update them - the broadcast may contain data for several view holders
						int i = 0;
						// only valid holders will be updated
						for (int n = cisViews.size(); i < n; i++) {
							ViewHolderSnapshot snapshot = (ViewHolderSnapshot)cisViews.get(i);
							if (snapshot.isValid()) {
								// bindLookup binds directly with no adapter notification, unlike
								// the MNP and call record branches.
								snapshot.holder.bindLookup(context, desc);
							}
						}
					}
					// finally cleanup list of holders if there is a required data or not
					cisViews.clear();
					fragment.cisRequests.remove(desc.number);
				}
			}
			break;
		}
		case 3: {
			// isResumed and needsReload are static, so a deferred reload is shared across
			// CallsFragment instances.
			if (CallsFragment.isResumed) {
				// refresh call log
				fragment.refreshCallLog();
			}
			else {
				// defer refreshing until the fragment is resumed
				CallsFragment.needsReload = true;
			}
			break;
		}
		case 4: {
			// process events from other apps
			String command = intent.getStringExtra("command");
			if ("reset".equals(command)) {
				HashMap ociCache = fragment.ociCache;
				if (ociCache != null) {
					ociCache.clear();
				}
				HashMap cisCache = fragment.cisCache;
				if (cisCache != null) {
					cisCache.clear();
				}
				fragment.refreshCallLog();
				// run the follow-up action on the UI thread
				fragment.getActivity().runOnUiThread(new ActionRunnable(26, this));
			}
			else if ("review".equals(command)) {
				String number = intent.getStringExtra("number");
				HashMap cisCache = fragment.cisCache;
				if (cisCache != null) {
					cisCache.remove(number);
				}
				HashMap ociCache = fragment.ociCache;
				if (ociCache != null) {
					ociCache.remove(number);
				}
			}
			break;
		}
		// Any unlisted event type decodes CallInfo. Only bindSpam is applied, and no adapter is
		// notified.
		default: {
			// extract call information about the phone number from the broadcast
			Bundle extras = intent.getExtras();
			if (extras != null) {
				CallInfo desc = new CallInfo(extras);
				if (desc.dataValid) {
					// store data to cache
					fragment.ociCache.put(desc.number, desc);
				}
				// now try to find the view holder to update
				List ociViews = (List)fragment.ociRequests.get(desc.number);
				if (ociViews != null) {
					if (desc.dataValid) {
						// iterate through the list of views and update them - the broadcast may contain data for several view holders
						int i = 0;
						// only valid holders will be updated
						for (int n = ociViews.size(); i < n; i++) {
							ViewHolderSnapshot snapshot = (ViewHolderSnapshot)ociViews.get(i);
							if (snapshot.isValid()) {
								snapshot.holder.bindSpam(desc);
							}
						}
					}
					// finally cleanup list of holders if there is a required data or not
					ociViews.clear();
					fragment.ociRequests.remove(desc.number);
				}
			}
		}
		}
	}
}
