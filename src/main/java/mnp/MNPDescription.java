/*
 * Holds one number-portability lookup result, read from a Bundle of extras, and renders it as a
 * short line or as labelled sections. Derived flags such as noData and hasMovedToOperator are
 * computed once in the Bundle constructor; the no-argument constructor leaves every field at its
 * default. Static helpers read the "mnp" service_allowed preference, start the resolver service
 * with an explicit component, and broadcast a cache-clear request. writeToParcel flattens every
 * field, derived flags included, in a fixed order.
 */
package mnp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;

import parcel.ParcelCreatorFactory;

import prefs.PreferencesProvider;

import callrecord.CallRecord;

public final class MNPDescription implements Parcelable {

	/**
	 * Absent keys fall back to defaults: data_valid is true, protocol_version is "1", the other
	 * booleans are false, the counts and longs are 0, and the strings are null.
	 */
	public MNPDescription(Bundle source) {
		dataValid = source.getBoolean("data_valid", true);
		operator = source.getString("operator");
		region = source.getString("region");
		movedToOperator = source.getString("moved2operator");
		operatorTag = source.getString("t_operator");
		regionTag = source.getString("t_region");
		movedToOperatorTag = source.getString("t_moved2operator");
		number = source.getString("number");
		callId = source.getString("callid");
		tag = source.getString("tag");
		protocolVersion = source.getString("protocol_version", "1");
		// Only the exact string "3" sets this flag; "3.0" or a null version leaves it false.
		isV3Protocol = "3".equals(protocolVersion);
		internetAvailable = source.getBoolean("inetavailable", false);
		requestTime = source.getLong("request_time");
		requestDuration = source.getLong("request_duration");
		responseCached = source.getBoolean("response_cashed", false);
		intentCount = source.getInt("intent_count", 0);
		intentProcessed = source.getInt("intent_processed", 0);
		// True from two intents upward.
		hasMultipleIntents = intentCount > 1;
		hasMovedToOperator = !TextUtils.isEmpty(movedToOperator);
		// Example: dataValid true with only region "R" set gives false, while dataValid false
		// always gives true.
		noData = !dataValid
				|| TextUtils.isEmpty(operator) && TextUtils.isEmpty(region)
					&& TextUtils.isEmpty(movedToOperator);
	}

	public MNPDescription() {}

	public boolean dataValid;

	public String operator;

	public String region;

	public String movedToOperator;

	public String operatorTag;

	public String regionTag;

	public String movedToOperatorTag;

	public String number;

	public String callId;

	public String tag;

	public String protocolVersion;

	public boolean isV3Protocol;

	public boolean internetAvailable;

	public long requestTime;

	public long requestDuration;

	public boolean responseCached;

	public int intentCount;

	public int intentProcessed;

	public boolean noData;

	public boolean hasMovedToOperator;

	public boolean hasMultipleIntents;

	/**
	 * Example: movedTo "B", operator "A", region "R" gives "B (A), R"; with no movedTo it gives
	 * "A, R"; with movedTo and operator both "B" it gives "B, R".
	 */
	public String formatShort() {
		if (noData) return "";
		StringBuilder result = new StringBuilder();
		boolean hasMovedTo = false;
		if (!TextUtils.isEmpty(movedToOperator)) {
			result.append(movedToOperator);
			hasMovedTo = true;
		}
		// The else binds to the inner if, so operator is appended bare only when there is no
		// moved-to operator, and is dropped when it equals it.
		if (!TextUtils.isEmpty(operator)) if (hasMovedTo && !operator.equals(
				movedToOperator
		)) {
			result.append(" (");
			result.append(operator);
			result.append(")");
		}
		else if (!hasMovedTo) result.append(operator);
		if (!TextUtils.isEmpty(region)) {
			// The comma is added only when an operator part precedes the region.
			if (result.length() != 0) result.append(", ");
			result.append(region);
		}
		return result.toString();
	}

	/**
	 * Returns "" when this object has no data, and formatShort() when cr is null or has no data.
	 * With a moved-to operator, cr's operator and region take precedence over this object's own.
	 * Without one, the result is cr.format().
	 */
	public String formatWith(CallRecord cr) {
		if (noData) return "";
		if (cr == null || cr.noData) return formatShort();
		StringBuilder result = new StringBuilder();
		if (!TextUtils.isEmpty(movedToOperator)) {
			result.append(movedToOperator);
			// The record's operator is used first, and this object's own operator is a fallback
			// only when the record's is empty; an operator equal to movedTo is never repeated.
			String recordOperator = cr.operator;
			if (!TextUtils.isEmpty(recordOperator)) {
				if (!recordOperator.equals(movedToOperator)) {
					result.append(" (");
					result.append(recordOperator);
					result.append(")");
				}
			}
			else if (!TextUtils.isEmpty(operator) && !operator.equals(
					movedToOperator
			)) {
				result.append(" (");
				result.append(operator);
				result.append(")");
			}
			String recordRegion = cr.region;
			if (!TextUtils.isEmpty(recordRegion)) {
				// The moved-to operator was already appended, so the ", " separator is always
				// added on this path.
				if (result.length() != 0) result.append(", ");
				result.append(recordRegion);
			}
			else if (!TextUtils.isEmpty(region)) {
				if (result.length() != 0) result.append(", ");
				result.append(region);
			}
			return result.toString();
		}
		return cr.format();
	}

	/**
	 * Adds nothing when value is empty. Sections are separated by a blank line. The heading is the
	 * label alone, or tag followed by the label in brackets.
	 */
	public static void appendSection(
			StringBuilder result,
			String value,
			String tag,
			String label
	) {
		if (!TextUtils.isEmpty(value)) {
			if (result.length() > 0) result.append("\n\n");
			if (TextUtils.isEmpty(tag)) result.append(label);
			else {
				result.append(tag);
				result.append(" [");
				result.append(label);
				result.append(']');
			}
			result.append('\n');
			result.append(value);
		}
	}

	/**
	 * The three optional sections come from appendSection; the cache, time, duration, protocol,
	 * validity and internet entries follow them unconditionally.
	 */
	@Override public String toString() {
		StringBuilder result = new StringBuilder();

		appendSection(result, region, regionTag, "Region");
		appendSection(result, operator, operatorTag, "Operator");
		appendSection(
				result,
				movedToOperator,
				movedToOperatorTag,
				"Moved to operator"
		);

		// A blank line precedes this entry only if some section was added; after it the result is
		// never empty, so every later length check passes.
		if (result.length() > 0) result.append("\n\n");
		result.append("Response Cashed");
		result.append('\n');
		result.append((responseCached) ? "Yes" : "No");

		if (result.length() > 0) result.append("\n\n");
		result.append("Request Time");
		result.append('\n');
		// The long is boxed to a Number, which DateFormat formats as epoch milliseconds in the
		// default locale's short style.
		result.append(DateFormat.getInstance().format(requestTime));

		if (result.length() > 0) result.append("\n\n");
		result.append("Request Duration");
		result.append('\n');
		result.append(requestDuration);
		result.append(" ms");

		if (result.length() > 0) result.append("\n\n");
		result.append("Protocol: v");
		result.append(protocolVersion);
		if (result.length() > 0) result.append("\n\n");
		result.append("isValid: ");
		result.append(dataValid);
		if (result.length() > 0) result.append("\n\n");
		result.append("isInternetAvailable: ");
		result.append(internetAvailable);

		return result.toString();
	}

	/**
	 * Reads the flag that MNPDialogClickListener writes; it stays false until that handler stores
	 * true.
	 */
	public static boolean isServiceAllowed(Context context) {
		return PreferencesProvider.getPreferences(
				Context.MODE_PRIVATE,
				context,
				"mnp"
		).getBoolean("service_allowed", false);
	}

	/**
	 * Returns true only when startService returns a non-null ComponentName; an unresolvable
	 * service or any thrown exception yields false.
	 */
	public static boolean startRequest(
			Context context,
			boolean internetAvailable,
			String packageName,
			String number,
			String callId,
			String tag,
			boolean forceRequest
	) {
		ComponentName started = null;
		Intent mnpIntent = new Intent();
		String resolverPackage = "ru.lanlaren.whosenumber";
		String resolverService = "ru.lanlaren.acontactnext.mnp.MNPService";
		mnpIntent.setComponent(new ComponentName(resolverPackage,
												resolverService));
		mnpIntent.putExtra("number", number);
		mnpIntent.putExtra("callid", callId);
		mnpIntent.putExtra("package", packageName);
		mnpIntent.putExtra("tag", tag);
		mnpIntent.putExtra("inetavailable", internetAvailable);
		mnpIntent.putExtra("forcerequest", forceRequest);
		mnpIntent.putExtra("only", false);

		try {
			started = context.startService(mnpIntent);
		} catch (Exception ignored) { }
		return started != null;
    }

	public static void sendClearCache(Context context, boolean resetData) {
		// setPackage limits delivery to receivers in that one package.
		Intent mnpIntent = new Intent("ru.lanlaren.mnpservice");
		mnpIntent.setPackage("ru.lanlaren.whosenumber");
		mnpIntent.putExtra("number", "clearcache");
		// These extras use the keys the Bundle constructor reads, so parsing this intent that way
		// would give isV3Protocol true and hasMultipleIntents false.
		mnpIntent.putExtra("protocol_version", "3");
		mnpIntent.putExtra("data_valid", true);
		mnpIntent.putExtra("intent_count", 1);
		mnpIntent.putExtra("intent_processed", 1);
		mnpIntent.putExtra("reset_data", resetData);
		try {
			context.sendBroadcast(mnpIntent);
		} catch (Exception e) {
			// Failures are only logged, so the caller is never told whether the broadcast went
			// out.
			Log.e("ClassMNPDescription", e.toString());
		}
	}

	/**
	 * The Parcelable contract requires this public static CREATOR field.
	 */
	public static final Parcelable.Creator<MNPDescription>
			CREATOR = new ParcelCreatorFactory(22);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are written as bytes 1 or 0; any reader must consume the fields in exactly this
		// order and with these types.
		dest.writeByte((byte) (dataValid ? 1 : 0));
		dest.writeByte((byte) (noData ? 1 : 0));
		dest.writeByte((byte) (hasMovedToOperator ? 1 : 0));
		dest.writeString(tag);
		dest.writeString(protocolVersion);
		dest.writeByte((byte) (isV3Protocol ? 1 : 0));
		dest.writeString(operator);
		dest.writeString(region);
		dest.writeString(movedToOperator);
		dest.writeString(operatorTag);
		dest.writeString(regionTag);
		dest.writeString(movedToOperatorTag);
		dest.writeString(number);
		dest.writeString(callId);
		dest.writeInt(intentCount);
		dest.writeInt(intentProcessed);
		dest.writeByte((byte) (hasMultipleIntents ? 1 : 0));
		dest.writeByte((byte) (internetAvailable ? 1 : 0));
		dest.writeLong(requestTime);
		dest.writeLong(requestDuration);
		dest.writeByte((byte) (responseCached ? 1 : 0));
	}
}
