/*
 * Decides whether the app holds what each call feature needs on the running Android release, asks
 * the system for what is missing, and adds number, hang-up, network, download and web-service
 * helpers. Each feature check combines the small has* checks. phonePermissions and
 * callLogPermissions pick the permission set per SDK level for the checks, the don't-ask-again
 * tests and the requests alike, so all three stay in step. Requests go out through a Fragment and
 * come back to it under the REQUEST_ codes; the role request first stamps lastRoleRequestTime.
 * requestWebResponse fetches a service's answer, and parseResponse or appendJsonObject turn its
 * text or JSON into display text.
 */
package app.calls;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.calldb.ColumnDef;
import app.util.AppUtils;
import app.cis.description.ReviewItem;
import cis.services.CisUtils;
import org.json.JSONObject;
import parsing.ParsedWebResponse;
import ru.lanlaren.acontactnext.cis.CIService;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnext.webservices.model.WSWebResponse;

/**
 * Permission checks and requests for call handling, and a few call and number helpers.
 * The request codes are the ones PermissionsRequestFragment handles: 9001 role, 9002 overlay,
 * 9003 phone state, 9004 call log.
 */
public final class CallUtils {
    /**
     * These codes are passed to startActivityForResult or requestPermissions, so the fragment's
     * result callbacks can tell which request answered.
     */
    public static final int REQUEST_ROLE = 9001;
    public static final int REQUEST_OVERLAY = 9002;
    public static final int REQUEST_PHONE = 9003;
    public static final int REQUEST_CALL_LOG = 9004;

    /** When the role dialog was last requested; a cancel within 200 ms of it is a permanent denial. */
    public static long lastRoleRequestTime;

    private CallUtils() {
    }

    /**
     * True only when every listed permission is granted; an empty list gives true, which is how
     * call-log checks pass below P, where callLogPermissions returns no permissions.
     */
    private static boolean granted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /** True when the pref says the permission was asked for and the system shows no rationale any more. */
    private static boolean deniedForGood(Activity activity, String pref, String... permissions) {
        // shouldShowRequestPermissionRationale is also false before the first request, so the
        // pref, set once the permission was asked for, separates never-asked from don't-ask-again.
        if (!AppUtils.getBooleanPref(activity, pref, false))
            return false;
        // One permission of the set that is denied without a rationale is enough to count the
        // whole set as denied for good.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission))
                return true;
        }
        return false;
    }

    /** "Manage phone calls": phone state, ending calls from P on, outgoing calls below P. */
    private static String[] phonePermissions() {
        // The same array feeds the check, the denial test and the request, so all three agree on
        // which permissions one SDK level needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS};
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS};
    }

    /** "Access to the call log": from P on, the call log group holds the call numbers. */
    private static String[] callLogPermissions() {
        // From Q on only READ_CALL_LOG is needed and on P the outgoing-call permission is added;
        // below P the set is empty, so every check of it passes there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return new String[]{Manifest.permission.READ_CALL_LOG};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS};
        return new String[0];
    }

    public static boolean isCallScreeningRoleHeld(Context context) {
        // The call screening role exists only from Q on, so earlier releases always report it as
        // not held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return false;
        RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
        return roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
    }

    public static boolean canDrawOverlays(Context context) {
        // Below M overlay drawing comes with the install, so only later releases ask Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasPhoneStatePermissions(Context context) {
        return granted(context, phonePermissions());
    }

    public static boolean hasCallLogPermission(Context context) {
        return granted(context, callLogPermissions());
    }

    public static boolean hasOutgoingCallPermissions(Context context) {
        // Outgoing calls rely on the same set as the call log, so this answers exactly as
        // hasCallLogPermission does.
        return hasCallLogPermission(context);
    }

    public static boolean hasReadContactsPermission(Context context) {
        return granted(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from TIRAMISU on; earlier releases count
        // as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || granted(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Blocking by rating: the screening role and notifications from Q on, else phone (and call log on P). */
    public static boolean hasCallHandlingPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return isCallScreeningRoleHeld(context) && hasNotificationPermission(context);
        // Below P callLogPermissions is empty, so there the phone-state set alone decides.
        return hasPhoneStatePermissions(context) && hasCallLogPermission(context);
    }

    /** Blocking everything except contacts or own regions: call handling plus contacts. */
    public static boolean hasAllCallPermissions(Context context) {
        return hasCallHandlingPermissions(context) && hasReadContactsPermission(context);
    }

    /** Info window on incoming calls: phone, call log (P on), overlay and notifications. */
    public static boolean hasPhoneStateAndOverlay(Context context) {
        // From P on only READ_CALL_LOG is required here, not the whole callLogPermissions set, so
        // PROCESS_OUTGOING_CALLS on P does not block this feature.
        return hasPhoneStatePermissions(context)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || granted(context, Manifest.permission.READ_CALL_LOG))
                && canDrawOverlays(context) && hasNotificationPermission(context);
    }

    /** Info window on outgoing calls: phone, outgoing calls, overlay and notifications. */
    public static boolean hasCallFilterPermissions(Context context) {
        return hasPhoneStatePermissions(context) && hasOutgoingCallPermissions(context)
                && canDrawOverlays(context) && hasNotificationPermission(context);
    }

    /** Calls reach the app: through the screening role from Q on, else through the phone state. */
    public static boolean canScreenCalls(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return isCallScreeningRoleHeld(context);
        return hasPhoneStatePermissions(context);
    }

    /** The agreements are accepted and calls can be screened. */
    public static boolean isReady(Context context) {
        // Both conditions must hold: without accepted agreements the app is not ready even when
        // calls can be screened.
        return AppUtils.getBooleanPref(context, "accepted_agreements", false) && canScreenCalls(context);
    }

    public static boolean arePhonePermissionsDeniedForGood(Activity activity, String pref) {
        return deniedForGood(activity, pref, phonePermissions());
    }

    public static boolean areCallLogPermissionsDeniedForGood(Activity activity, String pref) {
        return deniedForGood(activity, pref, callLogPermissions());
    }

    public static boolean isPermissionDeniedForGood(Activity activity, String permission, String pref) {
        return deniedForGood(activity, pref, permission);
    }

    public static boolean isNotificationPermissionDeniedForGood(Activity activity, String pref) {
        // Below TIRAMISU the notification permission cannot be denied, so the answer there is
        // always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && deniedForGood(activity, pref, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static void requestCallScreeningRole(Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return;
        // requireContext throws when the fragment is not attached, so this must be called from an
        // attached fragment.
        RoleManager roleManager = (RoleManager) fragment.requireContext().getSystemService(Context.ROLE_SERVICE);
        if (roleManager == null)
            return;
        // Stamped just before the dialog starts, so the result handler can measure how soon a
        // cancel came back.
        lastRoleRequestTime = System.currentTimeMillis();
        fragment.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING), REQUEST_ROLE);
    }

    public static void requestOverlayPermission(Fragment fragment) {
        // The package URI opens this app's own overlay settings page; the answer comes back under
        // REQUEST_OVERLAY, and the grant itself must be read again with canDrawOverlays.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + fragment.requireContext().getPackageName()));
        fragment.startActivityForResult(intent, REQUEST_OVERLAY);
    }

    public static void requestCallPermissions(Fragment fragment) {
        // Asks for exactly the array hasPhoneStatePermissions checks; the answer arrives in the
        // fragment's onRequestPermissionsResult under REQUEST_PHONE.
        fragment.requestPermissions(phonePermissions(), REQUEST_PHONE);
    }

    public static void requestOutgoingCallPermissions(Fragment fragment) {
        // Asks for exactly the set hasCallLogPermission checks, answered under REQUEST_CALL_LOG.
        fragment.requestPermissions(callLogPermissions(), REQUEST_CALL_LOG);
    }

    /** Keeps the digits and a leading '+' of a dialled or entered number; null becomes "". */
    public static String normalizeNumber(String number) {
        if (number == null)
            return "";
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // A '+' is kept only while nothing has been kept yet: "+7 (495) 123-45-67" gives
            // "+74951234567", " +1" keeps its plus, and "1+2" gives "12".
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0))
                sb.append(c);
        }
        return sb.toString();
    }

    /** Hangs up the ringing or current call; false when the system refuses. */
    @SuppressWarnings("deprecation")
    public static boolean endCall(Context context) {
        try {
            // From P on TelecomManager.endCall does the work; it needs ANSWER_PHONE_CALLS, which
            // phonePermissions asks for on those releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                return telecomManager != null && telecomManager.endCall();
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Below P the hang-up goes through the telephony object that the non-public
            // getITelephony returns; a missing method, a null object or a refused call all end in
            // the catch and give false.
            java.lang.reflect.Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(telephonyManager);
            return (Boolean) telephony.getClass().getMethod("endCall").invoke(telephony);
        } catch (Exception e) {
            Log.e("CallUtils", "endCall: " + e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isInCallServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        // From O on getRunningServices lists only the caller's own services; the test needs both
        // the class name and this app's package, so that still finds the service.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("ru.lanlaren.whosenumber.InCallService".equals(info.service.getClassName())
                    && context.getPackageName().equals(info.service.getPackageName()))
                return true;
        }
        return false;
    }

    /** A network is up; with wifiOnly, it must also be unmetered. */
    public static boolean isInternetAvailable(Context context, boolean wifiOnly) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // NOT_METERED is the wifiOnly test, so an unmetered network of another kind passes
            // too.
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && (!wifiOnly || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
        }
        // Before M the NetworkInfo path is used, with isActiveNetworkMetered as the wifiOnly test.
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && (!wifiOnly || !cm.isActiveNetworkMetered());
    }

    /** Saves the body of a GET to file; false on any failure or a non-200 answer. */
    public static boolean downloadFile(File file, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take 30 s and each read 60 s; a timeout throws into the catch and the
            // method returns false.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            // A non-200 answer returns before any folder or file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            // The result of mkdirs is not checked; a missing folder shows up as an exception from
            // FileOutputStream and gives false.
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, and with a non-empty buffer it never
                // returns 0, so the loop copies the whole body.
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.e("CallUtils", "downloadFile " + url + ": " + e);
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /** A GET's answer as (HTTP code, body text), or null when the request fails. */
    public static ColumnDef fetchUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // Only a 200 answer's body is read; any other code comes back with an empty body, so
            // callers must look at the code.
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0)
                        out.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the server declares, then trimmed.
            return new ColumnDef(code, out.toString("UTF-8").trim());
        } catch (Exception e) {
            Log.e("CallUtils", "fetchUrl " + url + ": " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Web lookups of the CIS and MNP services

    /** The id of a service: the hash of its URL template (the disabled list and the special
     *  services name services by it). */
    public static int computeHash(String url) {
        // String.hashCode is fixed by the Java language spec, so a service keeps the same id
        // across runs and devices.
        return url.hashCode();
    }

    /** A POST service sends the query part of its URL as the form body, so it needs one. */
    public static boolean canSendPost(WSInternetServicesListItem item) {
        String url = item.getUrl();
        // Example: "x/p?a=1" gives true; "x/p?" and a URL without '?' give false, since the form
        // body would be empty.
        int q = url == null ? -1 : url.indexOf('?');
        return q >= 0 && q < url.length() - 1;
    }

    /**
     * Asks a service for a number: GET, or POST when the service's request method is 2, with the
     * headers of its jsonsettings ({"headers":{...}}). The system property
     * "whosenumber.services_base_url" replaces scheme, host and port of the URLs of the host that
     * the shipped service sets name (callerid.example) when set; other hosts are left as they are.
     */
    public static ParsedWebResponse requestWebResponse(Context context, String url, int urlHash, WSInternetServicesListItem item, String number) {
        // The property is read on every call, so setting it at run time takes effect on the next
        // request.
        String base = System.getProperty("whosenumber.services_base_url");
        // A trailing slash is cut from the base so the path kept from the URL is not doubled; the
        // case-insensitive regex replaces only the scheme, host and optional port at the start.
        if (!TextUtils.isEmpty(base))
            url = url.replaceFirst("(?i)^https?://callerid\\.example(:[0-9]*)?(?=[/?#]|$)", base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
        JSONObject settings = CisUtils.parseJsonObject(item.getJsonSettings());
        // Every method other than 2 is sent as a GET through CisUtils.httpGet with the same 1 s
        // connect and 5 s read limits the POST uses.
        if (item.getRequestMethod() != 2)
            return new ParsedWebResponse(CisUtils.httpGet(url, 1000, 5000, settings));
        // Starts at 204, so a failure before the server answers returns 204 with a null body
        // instead of an exception.
        int responseCode = HttpURLConnection.HTTP_NO_CONTENT;
        String response = null;
        HttpURLConnection connection = null;
        try {
            // The URL must contain '?', as canSendPost checks: the part before it is the endpoint
            // and the part after it is the form body; without one, substring throws and the result
            // stays 204.
            int q = url.indexOf('?');
            connection = (HttpURLConnection) new URL(url.substring(0, q)).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            // Headers with an empty name or value are skipped; the others may replace the two
            // defaults set above.
            JSONObject headers = settings != null ? settings.optJSONObject("headers") : null;
            if (headers != null) {
                for (java.util.Iterator<String> it = headers.keys(); it.hasNext(); ) {
                    String name = it.next();
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(headers.optString(name)))
                        connection.setRequestProperty(name, headers.optString(name));
                }
            }
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            // The query is written as it stands, so its values must already be form-encoded in the
            // template.
            os.write(url.substring(q + 1).getBytes("UTF-8"));
            os.close();
            responseCode = connection.getResponseCode();
            // Codes above 299 read the error stream, so a service's error page is still returned
            // with its code.
            InputStream is = responseCode > 299 ? connection.getErrorStream() : connection.getInputStream();
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line).append('\n');
            reader.close();
            // readLine drops line endings and each line gets '\n' back, so a non-empty body always
            // ends with a newline.
            response = sb.toString();
        } catch (Exception e) {
            Log.e("CallUtils", e.toString());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return new ParsedWebResponse(new WSWebResponse(responseCode, response));
    }

    /**
     * Data type 2: runs the regex over the text. Each match gives its groups (or the whole match),
     * trimmed; empty values and values matching emptyRegex are dropped. Method 1 joins all values
     * with the separator, method 2 keeps the first; methods 3 to 8 summarize the values as reviews.
     * A result is wrapped in prefix and postfix; no result gives the default value.
     */
    public static void parseResponse(Context context, WSResponceParserMethods methods, StringBuilder out, int method, String regex, String text, String separator, String defaultValue, String emptyRegex, String prefix, String postfix) {
        java.util.ArrayList<String> values = new java.util.ArrayList<String>();
        // The regex is compiled on every call; an invalid pattern throws PatternSyntaxException to
        // the caller.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
        while (m.find()) {
            StringBuilder value = new StringBuilder();
            // Without groups the whole match is the value; with groups the non-null ones are
            // trimmed and joined by single spaces. Example: "(\d+) (\w+)" over "12 ab 34 cd" gives
            // "12 ab" and "34 cd".
            if (m.groupCount() == 0)
                value.append(m.group());
            for (int i = 1; i <= m.groupCount(); i++)
                if (m.group(i) != null)
                    value.append(value.length() > 0 ? " " : "").append(m.group(i).trim());
            String v = value.toString().trim();
            // Dropped values do not count for method 2, which keeps searching until one value
            // survives.
            if (v.length() == 0 || (!TextUtils.isEmpty(emptyRegex) && v.matches(emptyRegex)))
                continue;
            values.add(v);
            // With the example above, method 1 and separator "; " give "12 ab; 34 cd", and method
            // 2 stops at "12 ab".
            if (method == 2)
                break;
        }
        String result;
        // Each value becomes a ReviewItem whose first slot holds the text and whose other three
        // are empty; CIService.buildCommentText formats them by the method number.
        if (methods.isReviewsProcessingMethod(method)) {
            java.util.ArrayList<ReviewItem> reviews = new java.util.ArrayList<ReviewItem>();
            for (String v : values)
                reviews.add(new ReviewItem(new org.json.JSONArray().put(v).put("").put("").put("")));
            result = reviews.isEmpty() ? "" : CIService.buildCommentText(context, reviews, false, false, method, null);
        } else
            result = TextUtils.join(separator, values);
        // prefix and postfix surround only a non-empty result; with no values the default value is
        // appended without them.
        if (result.length() > 0)
            out.append(prefix).append(result).append(postfix);
        else
            out.append(defaultValue);
    }

    /**
     * Data type 3: walks the template along the answer. A key whose template value is a string
     * takes the answer's value there (the template string goes before it); an object descends; an
     * array applies its first element to every element of the answer's array. Values are joined
     * with ", ".
     */
    public static void appendJsonObject(JSONObject data, JSONObject template, StringBuilder out) throws org.json.JSONException {
        for (java.util.Iterator<String> it = template.keys(); it.hasNext(); ) {
            String key = it.next();
            // isNull is true for a missing key as well as for JSON null, so neither adds anything.
            if (data.isNull(key))
                continue;
            Object t = template.get(key);
            Object d = data.get(key);
            // Example: template {"n":"N: ","o":{"c":""}} with data {"n":"abc","o":{"c":"def"}}
            // gives "N: abc, def"; kinds that do not match, such as a string template over an
            // object, add nothing.
            if (t instanceof JSONObject && d instanceof JSONObject)
                appendJsonObject((JSONObject) d, (JSONObject) t, out);
            else if (t instanceof org.json.JSONArray && d instanceof org.json.JSONArray) {
                org.json.JSONArray ta = (org.json.JSONArray) t;
                org.json.JSONArray da = (org.json.JSONArray) d;
                // Only the template array's first element is used, as the pattern for every data
                // element, so an empty template array adds nothing; plain elements take that first
                // element as their label when it is a string, else no label.
                for (int i = 0; i < da.length() && ta.length() > 0; i++) {
                    if (ta.get(0) instanceof JSONObject && da.get(i) instanceof JSONObject)
                        appendJsonObject(da.getJSONObject(i), ta.getJSONObject(0), out);
                    else if (!da.isNull(i))
                        appendValue(out, ta.get(0) instanceof String ? (String) ta.get(0) : "", da.get(i).toString());
                }
            } else if (t instanceof String && !(d instanceof JSONObject) && !(d instanceof org.json.JSONArray))
                appendValue(out, (String) t, d.toString());
        }
    }

    private static void appendValue(StringBuilder out, String label, String value) {
        if (value.trim().length() == 0)
            return;
        // Blank values return before the separator, so they never leave a stray ", "; the
        // separator also follows text the caller had already put in out.
        if (out.length() > 0)
            out.append(", ");
        out.append(label).append(value.trim());
    }
}
