package ru.lanlaren.acontactnext.webservices.model;

/**
 * Which editor fields a service list offers. Only the caller-ID list ("cis") has the "open URL"
 * fields that the call log's menu turns into page links; the carrier list ("mnp") has none.
 */
public class WSInternetServicesListItemConfig {
	private final boolean openUrl;

	public WSInternetServicesListItemConfig(String saveSharedPreferencesName) {
		openUrl = "cis".equals(saveSharedPreferencesName);
	}

	public boolean isOpenUrlEnabled() {
		return openUrl;
	}

	public boolean isOpenUrlTitleEnabled() {
		return openUrl;
	}

	public boolean isOpenUrlForContactEnabled() {
		return openUrl;
	}

	public boolean isOpenUrlForUnknownNumberEnabled() {
		return openUrl;
	}
}
