/*
 * Takes queued requests that carry a phone number, finds the number's region description, carrier
 * name and mobile status with libphonenumber, and broadcasts the result to a package named in the
 * request. onStartCommand counts each start before IntentService queues it, and onHandleIntent
 * counts each request it handles on the worker thread. Both counters go into the reply. A request
 * with no reply package gets no broadcast. A missing or invalid number still gets a reply, with
 * empty operator and region and data_valid false.
 */
package ru.lanlaren.whosenumber.geo;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import numbers.NumberUtils;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.M)
public class GEOService extends IntentService {

    /**
     * Raised in onStartCommand for every start and sent back as intent_count, so requests skipped
     * later are counted too.
     */
    public int intentCount = 0;
    public int processedCount = 0;

    public GEOService() {
        super("GEOService");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        // Counted before any check, so null intents and requests without a reply package also
        // raise processed.
        processedCount++;

        String number = intent != null ? intent.getStringExtra("number") : null;
        boolean hasNumber = !TextUtils.isEmpty(number);

        String normalized = number;
        if (hasNumber) {
            normalized = NumberUtils.normalizeNumber(this, number);
        }

        if (intent == null)
            return;

        String replyPackage = intent.getStringExtra("package");
        if (TextUtils.isEmpty(replyPackage))
            return;

        String requestCallId = intent.getStringExtra("callid");
        String tag = intent.getStringExtra("tag");

        String operator = "";
        String region = "";
        boolean mobile = false;

        boolean validNumber = false;

        if (hasNumber) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            PhoneNumberOfflineGeocoder phoneGeocoder = PhoneNumberOfflineGeocoder.getInstance();
            Locale locale = getResources().getConfiguration().locale;
            String defaultRegion = NumberUtils.getDefaultRegion(this, locale);
            // The calling code of the default region, compared below with the parsed number's code
            // to decide whether the country name is appended.
            final int countryCode = phoneUtil.getCountryCodeForRegion(defaultRegion);
            Phonenumber.PhoneNumber parsedNumber = null;

            try {
                // A number starting with "+" carries its own country code, so no region is passed.
                // Any other number is read as local to defaultRegion. If parsing fails,
                // parsedNumber stays null and the number counts as invalid.
                if (normalized.startsWith("+"))
                    parsedNumber = phoneUtil.parse(normalized, "");
                else
                    parsedNumber = phoneUtil.parse(normalized, defaultRegion);

            } catch (NumberParseException e) {
            }

            if (parsedNumber != null && phoneUtil.isValidNumber(parsedNumber)) {
                validNumber = true;
                region = phoneGeocoder.getDescriptionForValidNumber(parsedNumber, locale);
                String country = ru.lanlaren.acontactnext.geo.GEOService.getCountryName(phoneUtil, parsedNumber, locale);
                // Example: region "Moscow" and country "Russia" with a default region whose code
                // is 7 leave "Moscow". A number from another calling code gives "Moscow, Russia",
                // unless region already contains the country name.
                if (TextUtils.isEmpty(region)) {
                    if (TextUtils.isEmpty(country))
                        region = "";
                    else
                        region = country;
                } else if (!TextUtils.isEmpty(country)) {
                    // Append the country only for numbers from another country
                    if (countryCode != parsedNumber.getCountryCode()) {
                        if (!region.contains(country))
                            region += ", " + country;
                    }
                }
                PhoneNumberToCarrierMapper phoneNumberToCarrierMapper = PhoneNumberToCarrierMapper.getInstance();
                // The carrier and mobile flag are filled in only when the mapper instance is
                // non-null. Otherwise they stay "" and false.
                if (phoneNumberToCarrierMapper != null) {
                    operator = phoneNumberToCarrierMapper.getNameForNumber(parsedNumber, locale);
                    mobile = ru.lanlaren.acontactnext.geo.GEOService.isMobile(phoneUtil, parsedNumber);
                }
             }

        }

        // Any exception while building or sending the broadcast is caught and dropped, so that
        // request ends with no reply.
        try {
            Intent info = new Intent("ru.lanlaren.geoservice");
            info.setPackage(replyPackage);
            // The number is sent back as received, not normalized, so the requester can match the
            // reply with its query.
            info.putExtra("number", number);
            info.putExtra("callid", requestCallId);
            info.putExtra("tag", tag);
            info.putExtra("protocol_version", "3");
            info.putExtra("operator", operator);
            info.putExtra("region", region);
            info.putExtra("ismobile", mobile);
            info.putExtra("data_valid", validNumber);
            info.putExtra("intent_count", intentCount);
            info.putExtra("intent_processed", processedCount);
            sendBroadcast(info);
        } catch (Exception e) {
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // This runs for each start before super queues the intent, so intentCount can be ahead of
        // processedCount while requests wait.
        intentCount++;
        return super.onStartCommand(intent, flags, startId);
    }

}
