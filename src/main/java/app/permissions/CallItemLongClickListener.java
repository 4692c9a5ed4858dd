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
			CallsFragment n = fragment;
			Context i = n.getContext();
			String number = NumberUtils.normalizeNumber(i, holder.number);
			n = fragment;
			i = n.getContext();
			String countryCode = NumberUtils.getCountryCode(i, number);
			n = fragment;
			i = n.getContext();
			String regionName = NumberUtils.getRegionName(i, number);
			boolean supportedNumber = true;
			n = fragment;
			i = n.getContext();
			String phoneNumberToCheck = holder.number;
			boolean recognized = NumberUtils.isValidNumber(i, phoneNumberToCheck);
			boolean hasContact = holder.hasContact;
			// try to get list of services for lookup
			n = fragment;
			final WSInternetServicesList services = n.getCisService(false);
			if (!TextUtils.isEmpty(number) && services != null) {
				// length of the phone number, checked against the limits of each service
				int numberLen = number.length();
				// create list of services to present user with options to view number info
				final ArrayList<WSInternetServicesListItem> servicesListItems = services.getServicesListItems();
				// array holds row labels and list2 the link for the row at the same index, with
				// "!-!" for non-link rows. Every add to one list needs a matching add to the
				// other.
				final ArrayList array = new ArrayList();
				final ArrayList list2 = new ArrayList();
				String menuItem = n.getString(R.string.action_copy_to_clipboard);
				array.add(menuItem);
				list2.add("!-!");
				menuItem = n.getString(R.string.action_dial_number);
				array.add(menuItem);
				list2.add("!-!");
				// Add-to-contacts is offered only for supported numbers not already saved.
				// canAddContact keeps that result before supportedNumber is reused.
				if (!hasContact && recognized) {
					supportedNumber = true;
				} else {
					supportedNumber = false;
				}
				boolean canAddContact = supportedNumber;
				if (supportedNumber) {
					menuItem = n.getString(R.string.action_add_to_contacts);
					array.add(menuItem);
					list2.add("!-!");
				}
				// allow updating caller id data if user is able to look up data in CIS
				boolean cisEnabled = n.cisEnabled;
				// Updating needs caller ID enabled, an available network and a supported number.
				if (cisEnabled && CisUtils.isNetworkAvailable(n.getContext(), false) && recognized) {
					supportedNumber = true;
				} else {
					supportedNumber = false;
				}
				boolean updateAllowed = supportedNumber;
				if (supportedNumber) {
					menuItem = n.getString(R.string.update_caller_id_data);
					array.add(menuItem);
					list2.add("!-!");
				}
				// add web services
				if (recognized && servicesListItems != null && servicesListItems.size() > 0) {
					int i2 = 0;
					int size = servicesListItems.size();
					while (i2 < size) {
						String openUrl = null;
						WSInternetServicesListItem internetServicesListItem = servicesListItems.get(i2);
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
										Context context = n.getContext();
										String name = internetServicesListItem.getName();
										String openUrlTitle = internetServicesListItem.getOpenUrlTitle();
										boolean openUrlTitleIsEmpty = TextUtils.isEmpty(openUrlTitle);
										if (!openUrlTitleIsEmpty) {
											// 37 is '%'. Placeholders are replaced only when the
											// title contains one; an empty title falls back to the
											// service name.
											boolean containsTitlePattern = openUrlTitle.indexOf(37) >= 0;
											if (containsTitlePattern) {
												openUrlTitle = openUrlTitle.replaceAll("%view_number_reviews_text", context.getString(R.string.view_number_reviews));
												name = openUrlTitle.replaceAll("%add_number_review_text", context.getString(R.string.add_phone_number_review));
												openUrlTitle = name;
											}
										}
										else {
											openUrlTitle = name;
										}
										array.add(openUrlTitle);
										list2.add(openUrl);
									}
								}
							}
						}
						i2++;
					}
				}
				// add menu items for deleting records
				String numberItemMenu = n.getString(R.string.action_delete_from_history);
				array.add(numberItemMenu);
				list2.add("!-!");
				String allNumbersItemMenu = n.getString(R.string.action_delete_all_from_history);
				array.add(allNumbersItemMenu);
				list2.add("!-!");
				// The dialog gets the formatted number, while the service links above were built
				// from the normalized one.
				String number2 = NumberUtils.formatNumber(n.getContext(), number);
				// dialog for actions
				Context i3 = n.getContext();
				// convert array to regular string array
				String[] array5 = (String[])array.toArray(new String[array.size()]);
				DialogInterface.OnClickListener listener = new CallItemActionListener(this, array, number2, canAddContact, updateAllowed, holder, number, list2);
				AlertDialog.Builder builder = new AlertDialog.Builder(i3);
				String title = null;
				if (!TextUtils.isEmpty(title)) {
					builder.setTitle(title);
				}
				builder.setItems(array5, listener);
				AlertDialog settingsPanel = builder.create();
				settingsPanel.show();
			}
		}
		return true;
	}

}
