/*
 * Answers requests for details about a phone number, each sent as an intent with the number and
 * the caller's package, and replies with a broadcast to that package. onHandleIntent normalizes
 * and parses the number, sends a reply with no data when it is not a valid mobile number, and
 * otherwise looks up a stored record through MnpDbHelper, returning it at once when it carries
 * protocol version "3" and no forced request was asked for. Failing that, it walks the configured
 * web services and drops those filtered by number length, prefix, country, region, a daily
 * server-side disabled list or per-service day and month limits kept in preferences. It requests
 * each remaining service and feeds the text through that service's parser items into the shared
 * WSResponceParserMethods instance. The collected values go into the final broadcast and, when any
 * service answered, into the database.
 */
package ru.lanlaren.acontactnext.mnp;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import cis.services.CisUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import prefs.PreferencesEditor;
import prefs.PreferencesProvider;

import app.db.MnpDbHelper;

import numbers.NumberUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnext.webservices.model.WSWebResponse;

import callutil.QueryBuilder;

import parsing.ParsedWebResponse;

import ru.lanlaren.acontactnext.geo.GEOService;

import app.calls.CallUtils;

import app.util.AppUtils;

/**
 * This IntentService handles one intent at a time on its worker thread. Each intent with a package
 * gets exactly one "ru.lanlaren.mnpservice" broadcast, sent to that package only.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MNPService extends IntentService {
    /**
     * Incremented in onStartCommand each time the service is started; sent in every reply as
     * intent_count, so comparing it with handledCount shows how many starts were queued but not
     * yet handled.
     */
    public int startCount = 0;
    /**
     * Incremented at the top of onHandleIntent, before any early return, and sent in every reply
     * as intent_processed.
     */
    public int handledCount = 0;
    /**
     * Built in onCreate with the "mnp" key and read in onHandleIntent for the list of web services
     * to query.
     */
    public WSInternetServicesList servicesList;
    /**
     * Obtained once in onCreate; supplies stored records through putRecordForNumber and stores
     * fresh answers through saveFromIntent.
     */
    public MnpDbHelper mnpHelper;

    public MNPService() {
        // The string passed to IntentService names its worker thread, on which onHandleIntent
        // runs.
        super("MNPService");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Created here rather than in the constructor because it needs this service as a Context,
        // which is only usable once onCreate runs.
        servicesList = new WSInternetServicesList(this, "mnp");
        mnpHelper = MnpDbHelper.getInstance(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent is queued, so this count can run ahead of
        // handledCount while earlier intents are still being processed.
        startCount++;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        handledCount++;
        if (intent == null) {
            return;
        }

        // The raw extra is kept in the intent and is what every reply echoes back as "number"; the
        // local variable is replaced by the normalized form.
        String number = intent.getStringExtra("number");
        // At this point the flag only means a number was supplied; it is narrowed below to valid
        // mobile numbers.
        boolean mobileNumber = !TextUtils.isEmpty(number);
        if (mobileNumber) {
            number = NumberUtils.normalizeNumber(this, number);
        }
        String packageName = intent.getStringExtra("package");
        // Without a package there is nobody to send the reply to, so the intent is dropped before
        // any parsing or network work.
        if (TextUtils.isEmpty(packageName)) return;

        long requestTime = System.currentTimeMillis();
        String callId = intent.getStringExtra("callid");
        String tag = intent.getStringExtra("tag");
        // The caller reports whether the internet is available; when false no service is queried
        // and only a stored record, if any, can be returned.
        boolean inetAvailable = intent.getBooleanExtra("inetavailable", false);
        boolean forceRequest = intent.getBooleanExtra("forcerequest", false);
        // When set, no web service is queried and the reply is built from the stored record or
        // left without data; forceRequest clears it further down.
        boolean only = intent.getBooleanExtra("only", false);

        Phonenumber.PhoneNumber phoneNumber = null;
        if (mobileNumber) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // A number in international form carries its own country code, so it is parsed
                // with an empty region; otherwise the default region comes from the device locale.
                if (number.startsWith("+")) {
                    phoneNumber = phoneUtil.parse(number, "");
                } else {
                    String defCountryCode = NumberUtils.getDefaultRegion(this, getResources().getConfiguration().locale);
                    phoneNumber = phoneUtil.parse(number, defCountryCode);
                }
            } catch (NumberParseException ex) {
            }
            // A parse failure leaves phoneNumber null, so invalid and unparseable numbers both end
            // up here as not mobile.
            if (phoneNumber == null || !phoneUtil.isValidNumber(phoneNumber)) {
                mobileNumber = false;
            } else {
                // The number stays eligible only if the carrier mapper would count it as mobile.
                mobileNumber = GEOService.isMobile(phoneUtil, phoneNumber);
            }
        }
        if (!mobileNumber) {
            // отсылаем ответ с пустым результатом
            Intent reply = new Intent("ru.lanlaren.mnpservice");
            reply.setPackage(packageName);
            reply.putExtra("number", intent.getStringExtra("number"));
            reply.putExtra("callid", callId);
            reply.putExtra("tag", tag);
            reply.putExtra("inetavailable", true);
            reply.putExtra("protocol_version", "3");
            reply.putExtra("request_duration", System.currentTimeMillis() - requestTime);
            reply.putExtra("request_time", requestTime);
            reply.putExtra("response_cashed", false);
            reply.putExtra("data_valid", true);
            reply.putExtra("intent_count", startCount);
            reply.putExtra("intent_processed", handledCount);
            try {
                sendBroadcast(reply);
            } catch (Exception e) {
                Log.e("MNPService", e.toString());
            }
            return;
        }
        // Country and region are taken from the normalized number and used only to filter services
        // by their country and region settings.
        String countryCode = NumberUtils.getCountryCode(this, number);
        String regionName = NumberUtils.getRegionName(this, number);

        Intent response = null;
        // Length of the normalized number, compared with each service's minimum and maximum
        // length; for example a 12-character number is skipped by a service whose minimum is 13.
        int numberLength = mobileNumber ? number.length() : 0;
        // проверяем, есть ли у нас в базе результат для данного номера. если версия протокола в базе актуальная,
        // отдаём его сразу
        if (forceRequest) only = false;
        if (mobileNumber) {
            // The reply intent is filled from the database first, so a record that is not returned
            // right away still serves as the fallback content of the final reply.
            response = new Intent("ru.lanlaren.mnpservice");
            response.setPackage(packageName);
            if (mnpHelper.putRecordForNumber(response, number)) {
                // A stored record is returned only when its protocol_version extra is "3" and no
                // forced request was asked for; an older record or a forced request falls through
                // to the web services.
                if ("3".equals(response.getStringExtra("protocol_version")) && !forceRequest) {
                    // если версия протокола актуальная - данные в базе есть, считаем, что ответ получен - отсылаем его
                    response.putExtra("number", intent.getStringExtra("number"));
                    response.putExtra("callid", callId);
                    response.putExtra("tag", tag);
                    response.putExtra("protocol_version", "3");
                    response.putExtra("data_valid", true);
                    response.putExtra("response_cashed", true);
                    response.putExtra("intent_count", startCount);
                    response.putExtra("intent_processed", handledCount);
                    response.putExtra("inetavailable", inetAvailable);
                    response.putExtra("request_duration", System.currentTimeMillis() - requestTime);
                    try {
                        sendBroadcast(response);
                    } catch (Exception e) {
                        Log.e("MNPService", e.toString());
                    }
                    return;
                }
            } else {
                // No stored record, so the final reply is built from a fresh intent and data_valid
                // then depends on a service answering.
                response = null;
            }
        }
        boolean serviceAnswered = false;
        // будем всячески учитывать, что сервисов может быть 0, и возвращать определителю пустой результат
        WSResponceParserMethods.getInstance(0).initProcessResponceDataItems();
        // Services are queried only when only is false, internet is reported available and the
        // list is non-empty; otherwise the code goes straight to building the reply.
        ArrayList<WSInternetServicesListItem> services = servicesList.getServicesListItems();
        // если нет интернета, то и запросы посылать не будем.
        if (!only && inetAvailable && mobileNumber && (services != null && services.size() > 0)) {
            // словарь будем менять - то дни увеличивать, то лимиты обнулять,
            // поэтому редактор нужно будет открывать, чтобы сохранять эти изменения
            PreferencesProvider prefs = PreferencesProvider.getPreferences(Context.MODE_PRIVATE, this, "mnp_limits");
            // Day and month counters and the time of the last request are staged in this editor
            // and written at each commit before a request.
            PreferencesEditor prefsEditor = prefs.edit();

            // каждый день обновляем набор запрещенных сервисов
            PreferencesProvider limitsPrefs = PreferencesProvider.getPreferences(Context.MODE_PRIVATE, this, "cis_limits");
            PreferencesEditor limitsEditor = limitsPrefs.edit();

            // The disabled-services set is refreshed at most once per day, keyed by this yyyyMMdd
            // date.
            String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            String lastDate = limitsPrefs.getString("disabled_services_last_date", "");
            Set<String> disabledServicesHashesString = limitsPrefs.getStringSet("disabled_services_set", new HashSet<>());
            HashSet<Integer> disabledServicesHashes = new HashSet<>();
            // Entries were written from Integer.toString below, so parsing them back gives the
            // original service hashes.
            for (String s : disabledServicesHashesString) {
                disabledServicesHashes.add(Integer.parseInt(s));
            }
            // On a new day the set is fetched again; if the fetch fails the date is not saved, so
            // the next intent tries again and the previously stored set stays in use meanwhile.
            if (!lastDate.equals(currentDate)) {
                ArrayList<Integer> disabledServices = null;
                // если сегодня еще не запрашивали набор запрещенных сервисов или не удалось получить данные
                // с сервера ранее, то получаем их
                disabledServices = new ArrayList<>();
                WSWebResponse webResponse = CisUtils.httpGet(CisUtils.getReviewsUrl() + "/v2/process/disabled", 1000, 5000, null);
                if (webResponse.isValidResultText()) {
                    JSONArray array = CisUtils.parseJsonArray(webResponse.getResult());
                    if (array != null) {
                        // Entries that are not integers are skipped one by one instead of
                        // discarding the whole list.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                disabledServices.add(array.getInt(i));
                            } catch (Exception e) { }
                        }
                    }
                } else {
                    // Marks the fetch as failed so that the stored set and date are left
                    // unchanged.
                    disabledServices = null;
                }
                if (disabledServices != null) {
                    HashSet<Integer> hashes = new HashSet<>();
                    // A valid response that yields no entries still replaces the set with an empty
                    // one and records today's date.
                    hashes.addAll(disabledServices);
                    disabledServicesHashes = hashes;
                    // сохраняем набор и дату запроса
                    HashSet<String> hashStrings = new HashSet<>();
                    for (Integer i : hashes) {
                        hashStrings.add(i.toString());
                    }
                    limitsEditor.putString("disabled_services_last_date", currentDate);
                    limitsEditor.putStringSet("disabled_services_set", hashStrings);
                    limitsEditor.commit();
                }
            }
            boolean isFirst = true;
            for (int i = 0; i < services.size(); i++) {
                WSInternetServicesListItem service = services.get(i);
                if (service == null || !service.isChecked()) continue; // пропускаем пустые и выключенные сервисы
                if (numberLength < service.getMinNumberLength()) continue;
                // A maximum of zero or less means no upper length limit.
                if (service.getMaxNumberLength() > 0 && numberLength > service.getMaxNumberLength()) continue;
                if (NumberUtils.isFilteredByPrefix(service.getNumberPrefix(), number)) continue;
                if (NumberUtils.isFilteredByCountry(service.getCountryCode(), countryCode)) continue;
                if (NumberUtils.isFilteredByRegion(service.getRegionNames(), regionName)) continue;
                // A service needs at least one parser item and a URL, or there is nothing to
                // request or parse.
                if (service.getResponseParserList() == null
                        || service.getResponseParserList().getResponseParserListItems() == null
                    || service.getResponseParserList().getResponseParserListItems().size() == 0
                        || TextUtils.isEmpty(service.getUrl())) continue;
                // The hash of the service URL is what the server's disabled list contains, so a
                // service is disabled by its URL.
                int serviceIdHash = CallUtils.computeHash(service.getUrl());
                if (disabledServicesHashes.contains(serviceIdHash)) continue;

                // Skips a service none of whose parser items targets a data item allowed by the
                // shared parser instance.
                if (!WSResponceParserMethods.getInstance(0).hasAllowedResponseDataItems(service.getResponseParserList().getResponseParserListItems())) {
                    // нет разрешённых элементов данных для этого сервиса
                    continue;
                }
                // The URL is built from the service template and the normalized number and must
                // match Android's Patterns.WEB_URL before it is requested.
                String url = NumberUtils.buildUrl(service.getUrl(), number);
                if (!Patterns.WEB_URL.matcher(url).matches()) continue;
                if (service.getRequestMethod() == 2) {
                    // Services with request method 2 also need CallUtils.canSendPost to agree
                    // before they are used.
                    if (!CallUtils.canSendPost(service)) continue;
                }
                // проверка лимитов и увеличение числа просмотренных номеров
                if (service.getDayLimit() > 0) {
                    String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                    String key = "last_date_value_" + service.getUrlForPrefKey();
                    String keyCount = "last_date_count_" + service.getUrlForPrefKey();
                    String dateRequested = prefs.getString(key, "");
                    long countRequested = prefs.getLong(keyCount, 0);
                    // The counter is raised before the request is made, so a request that later
                    // fails still uses up one unit of the limit.
                    if (dateRequested.equals(todayDate)) {
                        // за сегодня лимит запросов исчерпан - запрос не выполняем
                        if (countRequested >= service.getDayLimit()) continue;
                        countRequested++;
                        prefsEditor.putLong(keyCount, countRequested);
                    } else {
                        // день, указанный в настройках, не равен сегодняшней дате -
                        // значит, это первый запрос сегодня для данного сервиса
                        prefsEditor.putString(key, todayDate);
                        prefsEditor.putLong(keyCount, 1);
                    }
                }
                // Same scheme as the day limit, keyed by yyyyMM, so the count restarts at 1 in the
                // first request of a new month.
                if (service.getMonthLimit() > 0) {
                    String currentMonth = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
                    String key = "last_month_value_" + service.getUrlForPrefKey();
                    String keyCount = "last_month_count_" + service.getUrlForPrefKey();
                    String monthRequested = prefs.getString(key, "");
                    long countRequested = prefs.getLong(keyCount, 0);
                    if (monthRequested.equals(currentMonth)) {
                        // за этот месяц лимит запросов исчерпан - запрос не выполняем
                        if (countRequested >= service.getMonthLimit()) continue;
                        countRequested++;
                        prefsEditor.putLong(keyCount, countRequested);
                    } else {
                        // месяц, указанный в настройках, не равен текущему -
                        // значит, это первый запрос в этом месяце для данного сервиса
                        prefsEditor.putString(key, currentMonth);
                        prefsEditor.putLong(keyCount, 1);
                    }
                }
                // Pacing applies only before the first request of this intent; later services in
                // the same intent are requested without delay, and the stored time carries the
                // pause across intents.
                if (isFirst) {
                    // запомним, когда посылался последний запрос - чтобы была пауза между запросами
                    String lastRequestTimeKey = "last_request_time";
                    long lastRequestTime = prefs.getLong(lastRequestTimeKey, 0);
                    // Example: if the last request was 400 ms ago the thread sleeps the full 1000
                    // ms, not the 600 ms left, and the time stored afterwards is the wake-up time.
                    if (System.currentTimeMillis() - lastRequestTime < 1000) {
                        try {
                            SystemClock.sleep(1000);
                        } catch (Exception e) {
                            Log.e("MNPService", e.toString());
                        }
                    }
                    prefsEditor.putLong(lastRequestTimeKey, System.currentTimeMillis());
                    isFirst = false;
                }
                // Every request commits the day and month counters staged in prefsEditor, and the
                // first one its time too.
                prefsEditor.commit();
                long requestStartTime = System.currentTimeMillis();
                // The request uses the service settings, the built URL and the URL hash; a null
                // holder or a response without valid text means the service did not answer.
                ParsedWebResponse webResponseHolder = CallUtils.requestWebResponse(this, url, serviceIdHash, service, number);
                if (webResponseHolder != null) {
                    WSWebResponse webResponse = webResponseHolder.response;
                    if (webResponse != null && webResponse.isValidResultText()) {
                        webResponse.normalizeText();
                        JSONObject settings = CisUtils.parseJsonObject(service.getJsonSettings());
                        // When the service settings ask for it, the raw response is written under
                        // the app's external files directory as mnp_services_files/<service
                        // name>_<yyyy-MM-dd--HH-mm>_<number>.
                        if (settings != null && CisUtils.optJsonBoolean(settings, "store_to_file")){
                            StringBuilder pathBuilder = new StringBuilder(getExternalFilesDir(null).toString());
                            // Adds the separator only if the directory path does not already end
                            // in one, so the path never has a doubled slash.
                            if (pathBuilder.charAt(pathBuilder.length() - 1) != '/') pathBuilder.append('/');
                            pathBuilder.append("mnp_services_files/");
                            String serviceName = service.getName();
                            // The length passed for the service name is 27 minus the number's
                            // length, for example 15 for a 12-character number.
                            pathBuilder.append(AppUtils.sanitizeFileName(27 - number.length(), serviceName));
                            pathBuilder.append('_');
                            pathBuilder.append(new SimpleDateFormat("yyyy-MM-dd--HH-mm").format(new Date()));
                            pathBuilder.append('_');
                            pathBuilder.append(AppUtils.sanitizeFileName(45, number));
                            String path = pathBuilder.toString();
                            CisUtils.writeTextFile(new java.io.File(path), webResponse.getResult());
                        }
                        // Данные есть, парсим
                        ArrayList<WSObjectResponseParserListItem> parserList;
                        parserList = service.getResponseParserList().getResponseParserListItems();
                        for (int j = 0; j < parserList.size(); j++) {
                            WSObjectResponseParserListItem parserItem = parserList.get(j);
                            // Disabled parser items are skipped, as are items whose data item id
                            // the shared parser instance already reports as done during this
                            // intent.
                            if (!parserItem.isEnableParser()
                                    || WSResponceParserMethods.getInstance(0).isProcessDoneResponseDataItemId(parserItem.getDataItemId())) {
                                continue;
                            }
                            int dataItemId = parserItem.getDataItemId();
                            int responseParserDataType = parserItem.getDataType();
                            int processingMethod = parserItem.getProcessingMethodId();
                            String regex = parserItem.getRegex();
                            String emptyRegex = parserItem.getEmptyRegex();
                            String defaultValue = parserItem.getDefaultValue();
                            // Turns each literal backslash-n pair in the configured strings into a
                            // real newline.
                            String connector = parserItem.getConnector().replaceAll("\\\\n", "\n");
                            String prefix = parserItem.getAnswerPrefix().replaceAll("\\\\n", "\n");
                            String partsSeparator = parserItem.getAnswerPartsSeparator().replaceAll("\\\\n", "\n");
                            String postfix = parserItem.getAnswerPostfix().replaceAll("\\\\n", "\n");
                            boolean endParsingOnSuccess = parserItem.isEndParsingIfFound();
                            // Data type 1 takes the whole response text, wrapped only in the
                            // configured prefix and postfix.
                            if (responseParserDataType == 1) {
                                // весь ответ - это и есть тот результат, который нам нужен. Данные парсить не нужно
                                StringBuilder result = new StringBuilder();
                                if (prefix.length() > 0) {
                                    result.append(prefix);
                                }
                                result.append(webResponse.getResult());
                                if (postfix.length() > 0) {
                                    result.append(postfix);
                                }
                                WSResponceParserMethods.getInstance(0).setResponseDataItemValue(dataItemId, connector, result.toString(),
                                        parserItem.getName(), endParsingOnSuccess);
                            } else if (responseParserDataType == 2) {
                                // Data type 2 needs a regex; CallUtils.parseResponse applies it
                                // with the processing method, separator, default value, empty
                                // regex, prefix and postfix and appends to result.
                                if (regex.length() <= 0) continue;
                                try {
                                    StringBuilder result = new StringBuilder();
                                    CallUtils.parseResponse(this, WSResponceParserMethods.getInstance(0),
                                            result, processingMethod, regex, webResponse.getResult(),
                                            partsSeparator, defaultValue, emptyRegex,
                                            prefix, postfix);
                                    WSResponceParserMethods.getInstance(0).setResponseDataItemValue(dataItemId, connector,
                                            result.toString(), parserItem.getName(), endParsingOnSuccess);
                                } catch (Exception ex) {
                                    Log.e("MNPService", ex.toString());
                                }
                            } else if (responseParserDataType == 3) {
                                if (regex.length() <= 0) continue;
                                String responseText = webResponse.getResult();
                                // A top-level JSON array is wrapped as the value of an "array" key
                                // so it can be read as a JSON object; the regex template gets the
                                // same wrapping below, so both sides use the same shape.
                                if (responseText.charAt(0) == '[') {
                                    responseText = new StringBuilder().append("{\"array\":").append(responseText).append("}").toString();
                                }
                                JSONObject resultJson = CisUtils.parseJsonObject(responseText);
                                String regexJson = regex;
                                if (regexJson.charAt(0) == '[') {
                                    regexJson = QueryBuilder.concat("{\"array\":", regexJson, "}");
                                }
                                JSONObject regexObject = CisUtils.parseJsonObject(regexJson);
                                // If either the response or the template is not valid JSON, this
                                // parser item is skipped.
                                if (resultJson == null) continue;
                                if (regexObject == null) continue;
                                try {
                                    StringBuilder result = new StringBuilder();
                                    CallUtils.appendJsonObject(resultJson, regexObject, result);
                                    WSResponceParserMethods.getInstance(0).setResponseDataItemValue(dataItemId, connector,
                                            result.toString(), parserItem.getName(), endParsingOnSuccess);
                                } catch (Exception ex) {
                                    Log.e("MNPService", ex.toString());
                                }
                            }
                        }
                        // Set for every service that returned valid text, even if none of its
                        // parser items produced a value.
                        serviceAnswered = true;
                    }
                }
            }
        }
        // послали запросы и спарсили все полученные данные. Теперь готовим их и посылаем определителю
        try {
            // Any exception while building, sending or saving the final reply ends up in the empty
            // catch at the end, so the intent finishes without a log entry.
            boolean fromDatabase = false;
            if (response != null) {
                fromDatabase = true;
            } else {
                response = new Intent("ru.lanlaren.mnpservice");
                response.setPackage(packageName);
            }
            response.putExtra("number", intent.getStringExtra("number"));
            response.putExtra("callid", callId);
            response.putExtra("tag", tag);
            response.putExtra("inetavailable", inetAvailable);
            response.putExtra("protocol_version", "3");
            response.putExtra("request_duration", System.currentTimeMillis() - requestTime);
            // A fresh answer takes precedence over a stored record for response_cashed; when only
            // the stored record is used, request_time is left as putRecordForNumber set it, if at
            // all.
            if (serviceAnswered) {
                response.putExtra("request_time", requestTime);
                response.putExtra("response_cashed", false);
            } else if (fromDatabase) {
                response.putExtra("response_cashed", true);
            } else {
                response.putExtra("request_time", requestTime);
                response.putExtra("response_cashed", false);
            }
            // True when a service answered or a stored record was found; a request with neither
            // gets a reply marked as not valid.
            response.putExtra("data_valid", serviceAnswered || fromDatabase);
            // Copies every value collected from the services into the reply; on the stored-record
            // path these are added on top of the stored extras.
            WSResponceParserMethods.getInstance(0).putResponseDataItemsResultsToIntent(response);
            response.putExtra("intent_count", startCount);
            response.putExtra("intent_processed", handledCount);
            try {
                sendBroadcast(response);
            } catch (Exception e) {
                Log.e("MNPService", e.toString());
            }
            // кэшируем полученные данные, чтобы в следующий раз не запрашивать
            if (serviceAnswered) {
                // чтобы сохранить правильный номер в БД, проведем замену номера в интенте
                response.putExtra("number", number);
                // Saved only after a fresh answer and only after the broadcast, so the receiver
                // sees the caller's original number while the database gets the normalized one.
                mnpHelper.saveFromIntent(response);
            }
        } catch (Exception e) { }
    }
}
