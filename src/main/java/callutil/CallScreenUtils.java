/*
 * Static one-line wrappers around platform builder calls, used for call-screening responses and
 * for content-triggered JobInfo, plus a UTC time zone lookup. CallResponseReceiver chains
 * newCallResponseBuilder, withDisallowCall, withRejectCall and withSkipNotification, then passes
 * the built response to respondToCall.
 */
package callutil;

import android.app.job.JobInfo;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.LocaleList;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import ru.lanlaren.whosenumber.CallScreeningServiceImpl;

public abstract class CallScreenUtils {
    /**
     * The order is reversed: equals is called on rhs, so rhs must be non-null, while lhs may be
     * any object, and a null lhs gives false.
     */
    public static boolean equalsLocaleList(Object lhs, LocaleList rhs) {
        return rhs.equals(lhs);
    }

    /**
     * Returns what the setter returns, so callers can reassign the builder as CallResponseReceiver
     * does.
     */
    public static CallScreeningService.CallResponse.Builder withRejectCall(CallScreeningService.CallResponse.Builder builder) {
        return builder.setRejectCall(true);
    }

    public static CallScreeningService.CallResponse.Builder withDisallowCall(CallScreeningService.CallResponse.Builder builder) {
        return builder.setDisallowCall(true);
    }

    public static CallScreeningService.CallResponse.Builder newCallResponseBuilder() {
        return new CallScreeningService.CallResponse.Builder();
    }

    /**
     * Returns nothing, so the caller must keep its own reference to the builder it passed in.
     */
    public static void withSkipNotification(CallScreeningService.CallResponse.Builder builder) {
        builder.setSkipNotification(true);
    }

    /**
     * Forwards to the service, so any exception reaches the caller; CallResponseReceiver catches
     * and logs it.
     */
    public static void respondToCall(CallScreeningServiceImpl service, Call.Details details, CallScreeningService.CallResponse response) {
        service.respondToCall(details, response);
    }

    public static TimeZone utcTimeZone() {
        // Uses the ICU TimeZone class, not java.util.TimeZone.
        return TimeZone.getTimeZone("UTC");
    }

    public static void addContentUri(JobInfo.Builder builder, JobInfo.TriggerContentUri uri) {
        builder.addTriggerContentUri(uri);
    }

    /**
     * The flags go unchanged to JobInfo.TriggerContentUri, for example the flag to also fire for
     * descendant URIs.
     */
    public static JobInfo.TriggerContentUri buildContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * Both delay setters take milliseconds.
     */
    public static void setContentMaxDelay(JobInfo.Builder builder, long millis) {
        builder.setTriggerContentMaxDelay(millis);
    }

    public static void setContentUpdateDelay(JobInfo.Builder builder, long millis) {
        builder.setTriggerContentUpdateDelay(millis);
    }
}
