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
 * One field check of the service editor, posted 500 ms after an edit (the validators moved here
 * from ActionRunnable). Checks: 0 min length, 1 name, 2 max length, 3 day limit, 4 month limit,
 * 5 JSON settings, 6 open URL, 7 request URL.
 */
public final class AddEditTask implements Runnable {
	public final WSAddEditServiceActivity activity;
	public final int check;

	public AddEditTask(WSAddEditServiceActivity activity, int check, int unused) {
		this.activity = activity;
		this.check = check;
	}

	@Override
	public final void run() {
		String message = null;
		WSAddEditServiceActivity activity;
		AGTextInputLayout errorLayout;
		switch(this.check){
			case 3:
				AddEditTask primaryLimitTask = this;
				if (QueryBuilder.isEmpty(primaryLimitTask.activity.dayLimitLayout)) {
					return;
				}

				// Valid input is a positive integer without leading zeros.
				String primaryLimitText = primaryLimitTask.activity.dayLimitLayout.getEditText().getText().toString();
				boolean primaryLimitInvalid = true;
				// charAt(0) is reached only past the isEmpty return above. Example: "120" passes,
				// while "012" and "1a" set the error.
				if (primaryLimitText.charAt(0) >= '1' && primaryLimitText.charAt(0) <= '9') {
					primaryLimitInvalid = false;
				}

				if (!primaryLimitInvalid) {
					int index = 1;

					while(true) {
						if (index >= primaryLimitText.length()) {
							break;
						}

						char digit = primaryLimitText.charAt(index);
						if (digit < '0' || digit > '9') {
							primaryLimitInvalid = true;
							break;
						}

						++index;
					}
				}

				if (!primaryLimitInvalid) {
					primaryLimitTask.activity.dayLimitLayout.setError((CharSequence)null);
					return;
				}

				activity = primaryLimitTask.activity;
				errorLayout = activity.dayLimitLayout;
				message = activity.getString(R.string.cis_limits_error);
				break;
			case 5:
				AddEditTask jsonTask = this;
				if (!QueryBuilder.isEmpty(jsonTask.activity.jsonSettingsLayout) && CisUtils.parseJsonObject(jsonTask.activity.jsonSettingsLayout.getEditText().getText().toString()) == null) {
					activity = jsonTask.activity;
					activity.jsonSettingsLayout.setError(activity.getString(R.string.cis_json_settings_error));
				} else {
					jsonTask.activity.jsonSettingsLayout.setError((CharSequence)null);
				}

				return;
			case 2:
				AddEditTask maxLengthTask = this;
				if (QueryBuilder.isEmpty(maxLengthTask.activity.maxNumberLengthLayout)) {
					return;
				}

				String maxLengthText = maxLengthTask.activity.maxNumberLengthLayout.getEditText().getText().toString();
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
					activity = maxLengthTask.activity;
					errorLayout = activity.maxNumberLengthLayout;
					message = activity.getString(R.string.cis_maximum_phone_number_length_error);
				} else {
					// Only a well-formed number gets the range check that compares the min and max
					// fields.
					boolean maxRangeInvalid = WSAddEditServiceActivity.isLengthRangeInvalid(maxLengthTask.activity);
					activity = maxLengthTask.activity;
					if (maxRangeInvalid) {
						errorLayout = activity.maxNumberLengthLayout;
						message = activity.getString(R.string.cis_minmax_phone_number_length_error);
					} else {
						activity.maxNumberLengthLayout.setError((CharSequence)null);
						return;
					}
				}
				break;
			case 0:
				AddEditTask minLengthTask = this;
				if (QueryBuilder.isEmpty(minLengthTask.activity.minNumberLengthLayout)) {
					return;
				}

				String minLengthText = minLengthTask.activity.minNumberLengthLayout.getEditText().getText().toString();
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
					activity = minLengthTask.activity;
					errorLayout = activity.minNumberLengthLayout;
					message = activity.getString(R.string.cis_minimum_phone_number_length_error);
				} else {
					// Uses the same range check as the max field, so either field can show the
					// min/max error.
					boolean minRangeInvalid = WSAddEditServiceActivity.isLengthRangeInvalid(minLengthTask.activity);
					activity = minLengthTask.activity;
					if (minRangeInvalid) {
						errorLayout = activity.minNumberLengthLayout;
						message = activity.getString(R.string.cis_minmax_phone_number_length_error);
					} else {
						activity.minNumberLengthLayout.setError((CharSequence)null);
						return;
					}
				}
				break;
			case 4:
				AddEditTask secondaryLimitTask = this;
				if (QueryBuilder.isEmpty(secondaryLimitTask.activity.monthLimitLayout)) {
					return;
				}

				String secondaryLimitText = secondaryLimitTask.activity.monthLimitLayout.getEditText().getText().toString();
				boolean secondaryLimitInvalid = true;
				if (secondaryLimitText.charAt(0) >= '1' && secondaryLimitText.charAt(0) <= '9') {
					secondaryLimitInvalid = false;
				}

				if (!secondaryLimitInvalid) {
					int length = secondaryLimitText.length();
					int index = 1;

					while(true) {
						if (index >= length) {
							break;
						}

						char digit = secondaryLimitText.charAt(index);
						if (digit < '0' || digit > '9') {
							secondaryLimitInvalid = true;
							break;
						}

						++index;
					}
				}

				if (!secondaryLimitInvalid) {
					secondaryLimitTask.activity.monthLimitLayout.setError((CharSequence)null);
					return;
				}

				activity = secondaryLimitTask.activity;
				errorLayout = activity.monthLimitLayout;
				message = activity.getString(R.string.cis_limits_error);
				break;
			case 1:
				AddEditTask requiredTask = this;
				// The save item's enabled state is refreshed on every run, before the field error
				// is updated.
				MenuItem requiredSaveItem = requiredTask.activity.saveMenuItem;
				if (requiredSaveItem != null) {
					requiredSaveItem.setEnabled(requiredTask.activity.hasValidUrl());
				}

				if (QueryBuilder.isEmpty(requiredTask.activity.nameLayout)) {
					activity = requiredTask.activity;
					activity.nameLayout.setError(activity.getString(R.string.this_field_must_be_filled));
					return;
				} else {
					requiredTask.activity.nameLayout.setError((CharSequence)null);
					return;
				}
			case 6:
				AddEditTask openUrlTask = this;
				MenuItem openUrlSaveItem = openUrlTask.activity.saveMenuItem;
				if (openUrlSaveItem != null) {
					openUrlSaveItem.setEnabled(openUrlTask.activity.hasValidUrl());
				}

				if (QueryBuilder.isEmpty(openUrlTask.activity.openUrlLayout)) {
					if (!QueryBuilder.isEmpty(openUrlTask.activity.urlLayout)) {
						// An empty open URL is accepted when a request URL is present. A null
						// message clears its error.
						errorLayout = openUrlTask.activity.openUrlLayout;
						break;
					}

					// With urlMode 0 and both URLs empty, both fields get the same error.
					if (openUrlTask.activity.requestMethodIndex == 0) {
						activity = openUrlTask.activity;
						activity.urlLayout.setError(activity.getString(R.string.cis_request_url_error3));
						activity = openUrlTask.activity;
						errorLayout = activity.openUrlLayout;
						message = activity.getString(R.string.cis_request_url_error3);
						break;
					} else {
						errorLayout = openUrlTask.activity.openUrlLayout;
						break;
					}
				}

				String openUrl = openUrlTask.activity.openUrlLayout.getEditText().getText().toString();
				// The match is made on the text after NumberUtils.buildUrl, not on the raw
				// input.
				if (!Patterns.WEB_URL.matcher(NumberUtils.buildUrl(openUrl, "1234567")).matches()) {
					activity = openUrlTask.activity;
					errorLayout = activity.openUrlLayout;
					message = activity.getString(R.string.cis_request_url_error2);
					break;
				}

				// The open URL must contain %s or %S.
				if (openUrl.indexOf("%s") < 0 && openUrl.indexOf("%S") < 0) {
					activity = openUrlTask.activity;
					errorLayout = activity.openUrlLayout;
					message = activity.getString(R.string.cis_request_url_error1);
					break;
				}

				openUrlTask.activity.openUrlLayout.setError((CharSequence)null);
				// Clears the request URL error only when that field is empty and its j.q is set.
				if (!QueryBuilder.isEmpty(openUrlTask.activity.urlLayout) || !openUrlTask.activity.urlLayout.isErrorEnabled()) {
					return;
				}

				errorLayout = openUrlTask.activity.urlLayout;
				break;
			case 7:
				AddEditTask requestUrlTask = this;
				MenuItem requestUrlSaveItem = requestUrlTask.activity.saveMenuItem;
				if (requestUrlSaveItem != null) {
					requestUrlSaveItem.setEnabled(requestUrlTask.activity.hasValidUrl());
				}

				if (QueryBuilder.isEmpty(requestUrlTask.activity.urlLayout)) {
					// An empty request URL is allowed when open URL is enabled and filled in. If
					// open URL is also empty, both fields get an error.
					if (requestUrlTask.activity.config.isOpenUrlEnabled() && QueryBuilder.isEmpty(requestUrlTask.activity.openUrlLayout)) {
						activity = requestUrlTask.activity;
						activity.urlLayout.setError(activity.getString(R.string.cis_request_url_error3));
						activity = requestUrlTask.activity;
						errorLayout = activity.openUrlLayout;
						message = activity.getString(R.string.cis_request_url_error3);
						break;
					}

					if (requestUrlTask.activity.config.isOpenUrlEnabled()) {
						requestUrlTask.activity.urlLayout.setError((CharSequence)null);
						return;
					}

					activity = requestUrlTask.activity;
					errorLayout = activity.urlLayout;
					message = activity.getString(R.string.this_field_must_be_filled);
					break;
				} else {
					String requestUrl = requestUrlTask.activity.urlLayout.getEditText().getText().toString();
					if (!Patterns.WEB_URL.matcher(NumberUtils.buildUrl(requestUrl, "1234567")).matches()) {
						activity = requestUrlTask.activity;
						errorLayout = activity.urlLayout;
						message = activity.getString(R.string.cis_request_url_error2);
						break;
					} else {
						// The %s or %S placeholder is required only when urlMode is 0.
						if (requestUrl.indexOf("%s") >= 0 || requestUrl.indexOf("%S") >= 0 || requestUrlTask.activity.requestMethodIndex != 0) {
							requestUrlTask.activity.urlLayout.setError((CharSequence)null);
							if (requestUrlTask.activity.config.isOpenUrlEnabled() && QueryBuilder.isEmpty(requestUrlTask.activity.openUrlLayout) && requestUrlTask.activity.openUrlLayout.isErrorEnabled()) {
								requestUrlTask.activity.openUrlLayout.setError((CharSequence)null);
								return;
							}

							return;
						}

						activity = requestUrlTask.activity;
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
