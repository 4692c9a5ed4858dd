/*
 * Wraps libphonenumber for the app. A number is parsed against the user's region, which is worked
 * out once from the SIM, the network or the locale and cached in static fields. The parsed number
 * is then normalised, formatted, or mapped to its country and area. The filter helpers decide
 * whether a web service should skip a number by its prefix, country or region lists, and buildUrl
 * puts the number into a service URL. The static caches are shared by all callers and are never
 * refreshed here, so code that changes the region or locale must reset them.
 */
package numbers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

import app.calls.CallUtils;
import prefs.PreferencesProvider;

/**
 * Phone number handling on top of libphonenumber: the user's region, normalising to E.164,
 * formatting for display, country and region of a number, and the web-service filters.
 */
public final class NumberUtils {
    /** Cached display locale and default region; reset by whoever changes them. */
    public static Locale locale;
    /**
     * regionCode is null until region() first runs, and from then on it holds the region used for
     * all parsing.
     */
    public static String regionCode;
    /** Cached "own_regions_list" split on '~'; set to null when the list changes. */
    public static String[] ownRegions;

    /**
     * The class holds static helpers only and is never instantiated.
     */
    private NumberUtils() {
    }

    /** The SIM's country (ISO, upper case), or "" when unknown. */
    public static String getSimCountry(Context context) {
        // tm may be null on a device without a telephony service, which leads to "".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        // Upper-casing with Locale.ROOT makes region codes compare the same way under any locale;
        // for example, "ru" becomes "RU".
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    /** The current network's country (ISO, upper case), or "" when unknown. */
    public static String getNetworkCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getNetworkCountryIso() : null;
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    /** The region numbers are dialled from: the SIM's country, else the network's, else the locale's. */
    public static String getDefaultRegion(Context context, Locale locale) {
        // The SIM's country wins over a roaming network's, so a phone with a Russian SIM used
        // abroad still parses local numbers as "RU".
        String region = getSimCountry(context);
        if (TextUtils.isEmpty(region))
            region = getNetworkCountry(context);
        // When every source is empty and there is no locale, the result is "". libphonenumber then
        // parses only numbers written in + form, so parse returns null for the rest.
        if (TextUtils.isEmpty(region) && locale != null)
            region = locale.getCountry().toUpperCase(Locale.ROOT);
        return region;
    }

    private static String region(Context context) {
        // The region is computed once and cached, so a later SIM or locale change is not seen
        // until regionCode is set back to null.
        if (regionCode == null) {
            if (locale == null)
                locale = context.getResources().getConfiguration().locale;
            regionCode = getDefaultRegion(context, locale);
        }
        return regionCode;
    }

    /**
     * Every lookup parses the number again. A null result means the input was empty or was text
     * that libphonenumber cannot read.
     */
    private static Phonenumber.PhoneNumber parse(Context context, String number) {
        if (TextUtils.isEmpty(number))
            return null;
        try {
            return PhoneNumberUtil.getInstance().parse(number, region(context));
        } catch (NumberParseException e) {
            // Parse errors become null, so callers test for null instead of catching an exception.
            return null;
        }
    }

    /** A number worth looking up: present and of a length that some number plan allows. */
    public static boolean shouldProcess(Context context, String number) {
        Phonenumber.PhoneNumber parsed = parse(context, number);
        // isPossibleNumber checks mainly the length for the region, so it accepts numbers that
        // isValidNumber rejects.
        return parsed != null && PhoneNumberUtil.getInstance().isPossibleNumber(parsed);
    }

    public static boolean isValidNumber(Context context, String number) {
        Phonenumber.PhoneNumber parsed = parse(context, number);
        // This test is stricter: the number must fall in an assigned range of its region.
        return parsed != null && PhoneNumberUtil.getInstance().isValidNumber(parsed);
    }

    /**
     * The number in E.164 form ("+79161234567") when it can be a number; otherwise its digits
     * (short service numbers such as "112" stay as they are). null stays null.
     */
    public static String normalizeNumber(Context context, String number) {
        if (number == null)
            return null;
        Phonenumber.PhoneNumber parsed = parse(context, number);
        // This is the same test as shouldProcess, so every number that passes is stored in one
        // E.164 form. For example, "8 (916) 123-45-67" with region RU gives "+79161234567".
        if (parsed != null && PhoneNumberUtil.getInstance().isPossibleNumber(parsed))
            return PhoneNumberUtil.getInstance().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        // A number that fails the test falls back to CallUtils.normalizeNumber.
        return CallUtils.normalizeNumber(number);
    }

    /** For display: national format for the user's own country, international otherwise. */
    public static String formatNumber(Context context, String number) {
        Phonenumber.PhoneNumber parsed = parse(context, number);
        // A number that cannot be parsed, or is not possible, is shown exactly as given.
        if (parsed == null || !PhoneNumberUtil.getInstance().isPossibleNumber(parsed))
            return number;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // getRegionCodeForNumber can return null, in which case equalsIgnoreCase gives false and
        // the number is shown in international format.
        boolean own = region(context).equalsIgnoreCase(util.getRegionCodeForNumber(parsed));
        return util.format(parsed, own ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /** The ISO country of the number ("RU"), or "" when unknown. */
    public static String getCountryCode(Context context, String number) {
        Phonenumber.PhoneNumber parsed = parse(context, number);
        String country = parsed != null ? PhoneNumberUtil.getInstance().getRegionCodeForNumber(parsed) : null;
        // "ZZ" is libphonenumber's unknown-region code, so it is mapped to "" just like null.
        return country == null || "ZZ".equals(country) ? "" : country;
    }

    /** The geographic area of the number in the user's language, or "" when unknown. */
    public static String getRegionName(Context context, String number) {
        Phonenumber.PhoneNumber parsed = parse(context, number);
        // The offline geocoder is asked only about valid numbers, because
        // getDescriptionForValidNumber expects one.
        if (parsed == null || !PhoneNumberUtil.getInstance().isValidNumber(parsed))
            return "";
        if (locale == null)
            locale = context.getResources().getConfiguration().locale;
        // The area name comes in the cached locale, and a number with no known area gives "".
        return PhoneNumberOfflineGeocoder.getInstance().getDescriptionForValidNumber(parsed, locale);
    }

    /** GEO lookups are on in the "geo" service set. */
    public static boolean isGeocodingEnabled(Context context) {
        // Reads the "geo" store in MODE_PRIVATE; a missing key counts as off.
        return PreferencesProvider.getPreferences(Context.MODE_PRIVATE, context, "geo")
                .getBoolean("service_allowed", false);
    }

    private static String[] filterItems(String filter) {
        // Items are split on a comma, semicolon, bar or tilde, with the spaces around them
        // dropped. For example, " 7916 ; +7495 " gives "7916" and "+7495".
        return filter.trim().split("\\s*[,;|~]\\s*");
    }

    /** True when the service lists prefixes and the number starts with none of them ('+' ignored). */
    public static boolean isFilteredByPrefix(String prefixes, String number) {
        // An empty or blank list filters nothing.
        if (TextUtils.isEmpty(prefixes) || TextUtils.isEmpty(prefixes.trim()))
            return false;
        // A leading '+' is dropped from both the number and each prefix, so "+79161234567" matches
        // both "7916" and "+7916". A null number matches no prefix and is filtered out.
        String digits = number == null ? "" : (number.startsWith("+") ? number.substring(1) : number);
        for (String prefix : filterItems(prefixes)) {
            String p = prefix.startsWith("+") ? prefix.substring(1) : prefix;
            // Empty items left by doubled separators are skipped, because startsWith("") would
            // match every number.
            if (!p.isEmpty() && digits.startsWith(p))
                return false;
        }
        return true;
    }

    /** True when the service lists countries and the number's country is not one of them. */
    public static boolean isFilteredByCountry(String countries, String country) {
        if (TextUtils.isEmpty(countries) || TextUtils.isEmpty(countries.trim()))
            return false;
        for (String item : filterItems(countries)) {
            // Countries compare without regard to case, so "ru" keeps a number whose country is
            // "RU". A null country matches nothing and is filtered out.
            if (!item.isEmpty() && item.equalsIgnoreCase(country))
                return false;
        }
        return true;
    }

    /** True when the service lists regions and the number's region contains none of them. */
    public static boolean isFilteredByRegion(String regions, String region) {
        if (TextUtils.isEmpty(regions) || TextUtils.isEmpty(regions.trim()))
            return false;
        // Region matching is a lower-case substring test, so "moscow" matches "Moscow Oblast". A
        // null region becomes "" and is filtered out.
        String name = region == null ? "" : region.toLowerCase(Locale.ROOT);
        for (String item : filterItems(regions)) {
            if (!item.isEmpty() && name.contains(item.toLowerCase(Locale.ROOT)))
                return false;
        }
        return true;
    }

    /**
     * The service URL with the number put in: "%s" takes the number without its '+', "%S" the
     * number as given with '+' escaped for a URL.
     */
    public static String buildUrl(String url, String number) {
        if (url == null)
            return null;
        // A null number fills both placeholders with "", and a null url gives null.
        String n = number == null ? "" : number;
        // For "+79161234567", %s becomes "79161234567" and %S becomes "%2B79161234567".
        String plain = n.startsWith("+") ? n.substring(1) : n;
        return url.replace("%s", plain).replace("%S", n.replace("+", "%2B"));
    }

    /** The key the CIS store keeps the number under: its E.164 form. */
    public static String resolveContact(Context context, String number) {
        // Empty input gives null rather than "", so no record is keyed by an empty number.
        return TextUtils.isEmpty(number) ? null : normalizeNumber(context, number);
    }

    /** One display line for the number: formatted, with its region when known. */
    public static String getCallerInfo(Context context, String number) {
        // For an invalid number, or one with no known area, the region is "" and the line is just
        // the formatted number. A valid number with a known area gives "formatted, area".
        String region = getRegionName(context, number);
        String formatted = formatNumber(context, number);
        return TextUtils.isEmpty(region) ? formatted : formatted + ", " + region;
    }
}
