/*
 * Carries a number's operator and region. The Bundle constructor reads a GEO reply and derives
 * noData, format turns the record into display text, and startRequest asks GEOService for a lookup
 * whose reply can be fed back into the Bundle constructor. The Bundle constructor does not touch
 * uniqueId through cached.
 */
package callrecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.lanlaren.acontactnext.geo.GEOService;

/**
 * The GEO reply model: region and operator of a number, read from a "ru.lanlaren.geoservice"
 * broadcast. The same class is used as the summary record of the call-info state.
 */
public final class CallRecord {

	public CallRecord() {}

	/**
	 * Reads the extras GEOService puts into its reply. callid carries the number the request was
	 * made for, so it is kept as expectedNumber.
	 */
	public CallRecord(Bundle source) {
		number = source.getString("number");
		callId = source.getString("callid");
		expectedNumber = callId;
		tag = source.getString("tag");
		// A missing protocol_version defaults to "1", and missing counts default to 0.
		version = source.getString("protocol_version", "1");
		operator = source.getString("operator");
		region = source.getString("region");
		isMobile = source.getBoolean("ismobile", false);
		dataValid = source.getBoolean("data_valid", false);
		intentCount = source.getInt("intent_count", 0);
		intentProcessed = source.getInt("intent_processed", 0);
		// && binds tighter than ||, so the record has no data when it is invalid or when both
		// texts are empty. Example: valid with operator "X" and no region has data; valid with
		// neither has none.
		noData = !dataValid || TextUtils.isEmpty(operator) && TextUtils.isEmpty(region);
		empty = noData;
		initialized = true;
	}

	public String number;
	public String expectedNumber;
	public String callId;
	public String tag;
	public String version;
	public String operator;
	public String region;
	public boolean isMobile;
	public boolean dataValid;
	public int intentCount;
	public int intentProcessed;
	public boolean noData;
	public boolean empty;

	// Set when the record is built from a caller's geo text instead of a GEO reply.
	public boolean initialized;
	public String uniqueId;
	public String geoInfo;
	public boolean showResult;
	public String remoteNumber;
	public String localNumber;
	public String remoteNumberCanonical;
	public String remoteNumberE164;
	public boolean complete;
	public long callTime;
	public int serviceId;
	public boolean cached;

	/**
	 * A geo text set on the record is shown as it is. Otherwise the operator comes first and the
	 * region follows after a comma: "A, R". Empty when there is no data.
	 */
	public String format() {
		// geoInfo is returned even when noData is true.
		if (!TextUtils.isEmpty(geoInfo)) return geoInfo;
		if (noData) return "";
		StringBuilder result = new StringBuilder();
		if (!TextUtils.isEmpty(operator)) result.append(operator);
		if (!TextUtils.isEmpty(region)) {
			// Example: an operator alone gives "X", and a region alone gives "R" with no leading
			// comma.
			if (result.length() != 0) result.append(", ");
			result.append(region);
		}
		return result.toString();
	}

	/**
	 * Starts GEOService for the number; the reply comes back as a "ru.lanlaren.geoservice"
	 * broadcast to packageName. Returns true only when the service was started.
	 */
	public static boolean startRequest(Context context, String packageName, String number, String callId) {
		// The explicit class intent sends the request only to GEOService inside this app.
		Intent geoIntent = new Intent(context, GEOService.class);
		geoIntent.putExtra("number", number);
		geoIntent.putExtra("callid", callId);
		geoIntent.putExtra("package", packageName);
		try {
			return context.startService(geoIntent) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
