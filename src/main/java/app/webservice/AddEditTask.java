/*
 * Validates one input field of the service editor and shows or clears its error; check selects the
 * field. Most branches set errorLayout and message, then break to a single setError call at the
 * end. Branches that only clear their own error return early instead. Cases 0 to 4 accept only
 * positive integers without leading zeros, and the min and max length fields are also compared
 * with each other. Cases 1, 6 and 7 first refresh the save item. Cases 6 and 7 can also change the
 * other URL field's error, because either URL can satisfy the editor.
 */
package app.webservice;

import android.util.Patterns;
import android.view.MenuItem;

import callutil.QueryBuilder;
import cis.services.CisUtils;
import ru.lanlaren.acontactnext.ui.AGTextInputLayout;
import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.whosenumber.R;
import numbers.NumberUtils;

/**
 * One field check of the service editor, posted 500 ms after an edit. Checks: 0 min length,
 * 1 name, 2 max length, 3 day limit, 4 month limit, 5 JSON settings, 6 open URL, 7 request URL.
 */
public final class AddEditTask implements Runnable {
	public final WSAddEditServiceActivity activity;
	/**
	 * A value outside 0 to 7 makes run return at once without touching any field.
	 */
	public final int check;

	public AddEditTask(WSAddEditServiceActivity activity, int check) {
		this.activity = activity;
		this.check = check;
	}

	@Override
	public final void run() {
		// Starts as null, so a break that never sets it clears the error instead of showing one.
		String message = null;
		AGTextInputLayout errorLayout;
		switch(this.check){
			case 3:
				// An empty field returns here and keeps any error it already shows.
				if (QueryBuilder.isEmpty(activity.dayLimitLayout)) {
					return;
				}

				// Valid input is a positive integer without leading zeros.
				String dayLimitText = activity.dayLimitLayout.getEditText().getText().toString();
				boolean dayLimitInvalid = true;
				// charAt(0) is reached only past the isEmpty return above. Example: "120" passes,
				// while "012" and "1a" set the error.
				if (dayLimitText.charAt(0) >= '1' && dayLimitText.charAt(0) <= '9') {
					dayLimitInvalid = false;
				}

				if (!dayLimitInvalid) {
					// The scan starts at index 1 because the first character was checked above.
					int index = 1;

					while(true) {
						if (index >= dayLimitText.length()) {
							break;
						}

						char digit = dayLimitText.charAt(index);
						if (digit < '0' || digit > '9') {
							dayLimitInvalid = true;
							break;
						}

						++index;
					}
				}

				if (!dayLimitInvalid) {
					activity.dayLimitLayout.setError(null);
					return;
				}

				errorLayout = activity.dayLimitLayout;
				// The day and month limits share this error text.
				message = activity.getString(R.string.cis_limits_error);
				break;
			case 5:
				// An empty field clears the error. Non-empty text must parse as a JSON object; a
				// null result from CisUtils.parseJsonObject sets the error.
				if (!QueryBuilder.isEmpty(activity.jsonSettingsLayout) && CisUtils.parseJsonObject(activity.jsonSettingsLayout.getEditText().getText().toString()) == null) {
					activity.jsonSettingsLayout.setError(activity.getString(R.string.cis_json_settings_error));
				} else {
					activity.jsonSettingsLayout.setError(null);
				}

				return;
			case 2:
				if (QueryBuilder.isEmpty(activity.maxNumberLengthLayout)) {
					return;
				}

				// Same digit rule as the day limit. Example: "15" passes, while "0" and "1.5" get
				// the length error.
				String maxLengthText = activity.maxNumberLengthLayout.getEditText().getText().toString();
				boolean maxLengthInvalid = true;
				if (maxLengthText.charAt(0) >= '1' && maxLengthText.charAt(0) <= '9') {
					maxLengthInvalid = false;
				}

				if (!maxLengthInvalid) {
					int length = maxLengthText.length();
					int index = 1;

					while(true) {
						if (index >= length) {
							break;
						}

						char digit = maxLengthText.charAt(index);
						if (digit < '0' || digit > '9') {
							maxLengthInvalid = true;
							break;
						}

						++index;
					}
				}

				if (maxLengthInvalid) {
					errorLayout = activity.maxNumberLengthLayout;
					message = activity.getString(R.string.cis_maximum_phone_number_length_error);
				} else {
					// Only a well-formed number gets the range check that compares the min and max
					// fields.
					boolean maxRangeInvalid = WSAddEditServiceActivity.isLengthRangeInvalid(activity);
					// Only this field's error changes; an error on the min field stays until check
					// 0 runs.
					if (maxRangeInvalid) {
						errorLayout = activity.maxNumberLengthLayout;
						message = activity.getString(R.string.cis_minmax_phone_number_length_error);
					} else {
						activity.maxNumberLengthLayout.setError(null);
						return;
					}
				}
				break;
			case 0:
				if (QueryBuilder.isEmpty(activity.minNumberLengthLayout)) {
					return;
				}

				String minLengthText = activity.minNumberLengthLayout.getEditText().getText().toString();
				boolean minLengthInvalid = true;
				if (minLengthText.charAt(0) >= '1' && minLengthText.charAt(0) <= '9') {
					minLengthInvalid = false;
				}

				if (!minLengthInvalid) {
					int length = minLengthText.length();
					int index = 1;

					while(true) {
						if (index >= length) {
							break;
						}

						char digit = minLengthText.charAt(index);
						if (digit < '0' || digit > '9') {
							minLengthInvalid = true;
							break;
						}

						++index;
					}
				}

				if (minLengthInvalid) {
					errorLayout = activity.minNumberLengthLayout;
					message = activity.getString(R.string.cis_minimum_phone_number_length_error);
				} else {
					// Uses the same range check as the max field, so either field can show the
					// min/max error.
					boolean minRangeInvalid = WSAddEditServiceActivity.isLengthRangeInvalid(activity);
					if (minRangeInvalid) {
						errorLayout = activity.minNumberLengthLayout;
						message = activity.getString(R.string.cis_minmax_phone_number_length_error);
					} else {
						activity.minNumberLengthLayout.setError(null);
						return;
					}
				}
				break;
			case 4:
				if (QueryBuilder.isEmpty(activity.monthLimitLayout)) {
					return;
				}

				String monthLimitText = activity.monthLimitLayout.getEditText().getText().toString();
				boolean monthLimitInvalid = true;
				if (monthLimitText.charAt(0) >= '1' && monthLimitText.charAt(0) <= '9') {
					monthLimitInvalid = false;
				}

				if (!monthLimitInvalid) {
					int length = monthLimitText.length();
					int index = 1;

					while(true) {
						if (index >= length) {
							break;
						}

						char digit = monthLimitText.charAt(index);
						if (digit < '0' || digit > '9') {
							monthLimitInvalid = true;
							break;
						}

						++index;
					}
				}

				if (!monthLimitInvalid) {
					activity.monthLimitLayout.setError(null);
					return;
				}

				errorLayout = activity.monthLimitLayout;
				message = activity.getString(R.string.cis_limits_error);
				break;
			case 1:
				// The save item's enabled state is refreshed on every run, before the field error
				// is updated.
				MenuItem nameSaveItem = activity.saveMenuItem;
				if (nameSaveItem != null) {
					// The save item follows hasValidUrl alone, so the name check never enables or
					// disables it on its own account.
					nameSaveItem.setEnabled(activity.hasValidUrl());
				}

				// An empty name gets the error at once; any non-empty name clears it, and no other
				// rule applies.
				if (QueryBuilder.isEmpty(activity.nameLayout)) {
					activity.nameLayout.setError(activity.getString(R.string.this_field_must_be_filled));
					return;
				} else {
					activity.nameLayout.setError(null);
					return;
				}
			case 6:
				MenuItem openUrlSaveItem = activity.saveMenuItem;
				if (openUrlSaveItem != null) {
					openUrlSaveItem.setEnabled(activity.hasValidUrl());
				}

				if (QueryBuilder.isEmpty(activity.openUrlLayout)) {
					if (!QueryBuilder.isEmpty(activity.urlLayout)) {
						// An empty open URL is accepted when a request URL is present. A null
						// message clears its error.
						errorLayout = activity.openUrlLayout;
						break;
					}

					// With request method GET (index 0) and both URLs empty, both fields get the same
					// error.
					if (activity.requestMethodIndex == 0) {
						activity.urlLayout.setError(activity.getString(R.string.cis_request_url_error3));
						errorLayout = activity.openUrlLayout;
						message = activity.getString(R.string.cis_request_url_error3);
						break;
					} else {
						// With a method other than GET, two empty URLs only clear the open URL
						// error here.
						errorLayout = activity.openUrlLayout;
						break;
					}
				}

				String openUrl = activity.openUrlLayout.getEditText().getText().toString();
				// The match is made on the text after NumberUtils.buildUrl, not on the raw
				// input.
				if (!Patterns.WEB_URL.matcher(NumberUtils.buildUrl(openUrl, "1234567")).matches()) {
					errorLayout = activity.openUrlLayout;
					message = activity.getString(R.string.cis_request_url_error2);
					break;
				}

				// The open URL must contain %s or %S.
				if (openUrl.indexOf("%s") < 0 && openUrl.indexOf("%S") < 0) {
					errorLayout = activity.openUrlLayout;
					message = activity.getString(R.string.cis_request_url_error1);
					break;
				}

				// Reached only when the open URL is well formed and holds a placeholder.
				activity.openUrlLayout.setError(null);
				// Clears the request URL error only when that field is empty and shows an error.
				if (!QueryBuilder.isEmpty(activity.urlLayout) || !activity.urlLayout.isErrorEnabled()) {
					return;
				}

				// errorLayout moves to the request URL field with message still null, so the final
				// setError clears that field.
				errorLayout = activity.urlLayout;
				break;
			case 7:
				MenuItem requestUrlSaveItem = activity.saveMenuItem;
				if (requestUrlSaveItem != null) {
					requestUrlSaveItem.setEnabled(activity.hasValidUrl());
				}

				if (QueryBuilder.isEmpty(activity.urlLayout)) {
					// An empty request URL is allowed when open URL is enabled and filled in. If
					// open URL is also empty, both fields get an error.
					if (activity.config.isOpenUrlEnabled() && QueryBuilder.isEmpty(activity.openUrlLayout)) {
						activity.urlLayout.setError(activity.getString(R.string.cis_request_url_error3));
						errorLayout = activity.openUrlLayout;
						message = activity.getString(R.string.cis_request_url_error3);
						break;
					}

					// Open URL is enabled and filled in, so an empty request URL is accepted.
					if (activity.config.isOpenUrlEnabled()) {
						activity.urlLayout.setError(null);
						return;
					}

					// Open URL is disabled, so the request URL is required.
					errorLayout = activity.urlLayout;
					message = activity.getString(R.string.this_field_must_be_filled);
					break;
				} else {
					String requestUrl = activity.urlLayout.getEditText().getText().toString();
					if (!Patterns.WEB_URL.matcher(NumberUtils.buildUrl(requestUrl, "1234567")).matches()) {
						errorLayout = activity.urlLayout;
						message = activity.getString(R.string.cis_request_url_error2);
						break;
					} else {
						// The %s or %S placeholder is required only for request method GET (index
						// 0).
						if (requestUrl.indexOf("%s") >= 0 || requestUrl.indexOf("%S") >= 0 || activity.requestMethodIndex != 0) {
							activity.urlLayout.setError(null);
							// Also clears the both-empty error left on an enabled open URL field
							// that is still empty, now that a request URL is present.
							if (activity.config.isOpenUrlEnabled() && QueryBuilder.isEmpty(activity.openUrlLayout) && activity.openUrlLayout.isErrorEnabled()) {
								activity.openUrlLayout.setError(null);
								return;
							}

							return;
						}

						// A GET request URL with neither %s nor %S ends here.
						errorLayout = activity.urlLayout;
						message = activity.getString(R.string.cis_request_url_error1);
					}
				}
				break;
			default:
				return;
		}

		// Reached only by the break paths. When message is still null, this clears the error on
		// errorLayout.
		errorLayout.setError(message);
	}
}
