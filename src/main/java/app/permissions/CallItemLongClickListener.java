package app.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import numbers.NumberUtils;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.ui.CallsFragment;
import cis.services.CisUtils;

/**
 * Builds the long-press menu for a call log row.
 */
public final class CallItemLongClickListener implements AdapterView.OnItemLongClickListener {

	public final CallsFragment fragment;

	public CallItemLongClickListener(CallsFragment frag) {
		fragment = frag;
	}

	@Override
	public final boolean onItemLongClick(final AdapterView parent, View view, int position, long id) {
		Object viewHolderObject = view.getTag();
		CallLogViewHolder holder = (CallLogViewHolder)viewHolderObject;
		// Without a holder the long press is not consumed. With an empty number, a null service
		// list or an empty normalized number, it is consumed but no menu appears.
		if (holder == null) {
			return false;
		}
		if (!TextUtils.isEmpty(holder.number)) {
			Context context = fragment.getContext();
			String number = NumberUtils.normalizeNumber(context, holder.number);
			String countryCode = NumberUtils.getCountryCode(context, number);
			String regionName = NumberUtils.getRegionName(context, number);
			String phoneNumberToCheck = holder.number;
			boolean recognized = NumberUtils.isValidNumber(context, phoneNumberToCheck);
			boolean hasContact = holder.hasContact;
			// try to get list of services for lookup
			final WSInternetServicesList services = fragment.getCisService(false);
			if (!TextUtils.isEmpty(number) && services != null) {
				// length of the phone number, checked against the limits of each service
				int numberLen = number.length();
				// create list of services to present user with options to view number info
				final ArrayList<WSInternetServicesListItem> servicesListItems = services.getServicesListItems();
				// labels holds row labels and urls the link for the row at the same index, with
				// "!-!" for non-link rows. Every add to one list needs a matching add to the
				// other.
				final ArrayList labels = new ArrayList();
				final ArrayList urls = new ArrayList();
				String menuItem = fragment.getString(R.string.action_copy_to_clipboard);
				labels.add(menuItem);
				urls.add("!-!");
				menuItem = fragment.getString(R.string.action_dial_number);
				labels.add(menuItem);
				urls.add("!-!");
				// Add-to-contacts is offered only for supported numbers not already saved.
				boolean canAddContact = !hasContact && recognized;
				if (canAddContact) {
					menuItem = fragment.getString(R.string.action_add_to_contacts);
					labels.add(menuItem);
					urls.add("!-!");
				}
				// allow updating caller id data if user is able to look up data in CIS
				boolean cisEnabled = fragment.cisEnabled;
				// Updating needs caller ID enabled, an available network and a supported number.
				boolean updateAllowed = cisEnabled && CisUtils.isNetworkAvailable(context, false) && recognized;
				if (updateAllowed) {
					menuItem = fragment.getString(R.string.update_caller_id_data);
					labels.add(menuItem);
					urls.add("!-!");
				}
				// add web services
				if (recognized && servicesListItems != null && servicesListItems.size() > 0) {
					int serviceIndex = 0;
					int size = servicesListItems.size();
					while (serviceIndex < size) {
						String openUrl = null;
						WSInternetServicesListItem internetServicesListItem = servicesListItems.get(serviceIndex);
						// A service qualifies when checked, long enough, not over its maximum, and
						// its prefix, country and region all match. A maximum of 0 or less means
						// no upper bound, so with min 6 and max 0 an 11-digit number passes.
						if (internetServicesListItem != null && internetServicesListItem.isChecked() && numberLen >= internetServicesListItem.getMinNumberLength()) {
							int maxNumberLength = internetServicesListItem.getMaxNumberLength();
							if ((maxNumberLength <= 0 || numberLen <= maxNumberLength) && !NumberUtils.isFilteredByPrefix(internetServicesListItem.getNumberPrefix(), number) && !NumberUtils.isFilteredByCountry(internetServicesListItem.getCountryCode(), countryCode) && !NumberUtils.isFilteredByRegion(internetServicesListItem.getRegionNames(), regionName)) {
								openUrl = internetServicesListItem.getOpenUrl();
								if (!TextUtils.isEmpty(openUrl)) {
									openUrl = NumberUtils.buildUrl(openUrl, number);
									Pattern webUrl = Patterns.WEB_URL;
									boolean urlMatches = webUrl.matcher(openUrl).matches();
									// Only links that match WEB_URL, from services that open
									// them for this kind of number (a contact or an unknown
									// one), become rows.
									if (urlMatches && (hasContact ? internetServicesListItem.isOpenUrlForContact() : internetServicesListItem.isOpenUrlForUnknownNumber())) {
										String name = internetServicesListItem.getName();
										String openUrlTitle = internetServicesListItem.getOpenUrlTitle();
										boolean openUrlTitleIsEmpty = TextUtils.isEmpty(openUrlTitle);
										if (!openUrlTitleIsEmpty) {
											// Placeholders are replaced only when the title
											// contains one; an empty title falls back to the
											// service name.
											boolean containsTitlePattern = openUrlTitle.indexOf('%') >= 0;
											if (containsTitlePattern) {
												openUrlTitle = openUrlTitle.replaceAll("%view_number_reviews_text", context.getString(R.string.view_number_reviews));
												name = openUrlTitle.replaceAll("%add_number_review_text", context.getString(R.string.add_phone_number_review));
												openUrlTitle = name;
											}
										}
										else {
											openUrlTitle = name;
										}
										labels.add(openUrlTitle);
										urls.add(openUrl);
									}
								}
							}
						}
						serviceIndex++;
					}
				}
				// add menu items for deleting records
				String numberItemMenu = fragment.getString(R.string.action_delete_from_history);
				labels.add(numberItemMenu);
				urls.add("!-!");
				String allNumbersItemMenu = fragment.getString(R.string.action_delete_all_from_history);
				labels.add(allNumbersItemMenu);
				urls.add("!-!");
				// The dialog gets the formatted number, while the service links above were built
				// from the normalized one.
				String formattedNumber = NumberUtils.formatNumber(fragment.getContext(), number);
				// dialog for actions
				// convert the labels to a regular string array
				String[] labelArray = (String[])labels.toArray(new String[labels.size()]);
				DialogInterface.OnClickListener listener = new CallItemActionListener(this, labels, formattedNumber, canAddContact, updateAllowed, holder, number, urls);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				String title = null;
				if (!TextUtils.isEmpty(title)) {
					builder.setTitle(title);
				}
				builder.setItems(labelArray, listener);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
		return true;
	}

}
