/*
 * Holds one internet service's settings: request and page-open URLs, number length bounds, day and
 * month limits, region data and a list of response parsers. It can be read from XML through the
 * Simple XML annotations and is persisted to a key-value preference store. Every stored value uses
 * a key built by makeStorePath from Prefix, a field suffix and ID, so items with different IDs
 * share one store without clashing. A store must be attached first, through the four-argument
 * constructor or setSaveSharedPreferences; otherwise LoadPreferences, SavePreferences and
 * DeleteItem log an error and do nothing.
 */
package ru.lanlaren.acontactnext.webservices.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Comparator;
import java.util.Locale;

import prefs.PreferencesEditor;
import prefs.PreferencesProvider;

/**
 * With strict = false, Simple XML skips XML attributes and elements that have no matching field
 * instead of failing.
 */
@org.simpleframework.xml.Root(name="WSInternetServicesListItem",strict = false)
public class WSInternetServicesListItem implements Comparable<WSInternetServicesListItem>  {

    public static final String TAG = "WS_ServicesListItem";
    public static final boolean bDebugBuild = false;

    /**
     * Set only by the four-argument constructor and setSaveSharedPreferences; it is needed only to
     * open a store by name when no PreferencesProvider is passed in.
     */
    Context context;

    /**
     * First part of every preference key; for example "checked" with ID 3 becomes
     * "services_items_checked_3".
     */
    private @org.simpleframework.xml.Attribute String Prefix = "services_items";          // preference key prefix
    public @org.simpleframework.xml.Attribute() int ID;                                  // Item ID
    private @org.simpleframework.xml.Attribute String name = "";                       	 // Short description
    public @org.simpleframework.xml.Attribute() int Position = 0;                        // Position in list
    private @org.simpleframework.xml.Attribute(required = false) int requestMethod = 1;
    public @org.simpleframework.xml.Attribute() boolean Checked = true;                  // Internet service enable
    private @org.simpleframework.xml.Attribute() String url = "";                        // URL for request
    private @org.simpleframework.xml.Attribute(required = false) String openUrl;          // URL for open web page
    private @org.simpleframework.xml.Attribute(required = false) String openUrlTitle;          // Title for open web page
    public @org.simpleframework.xml.Attribute(required = false) int dayLimit = 0;             // Day limit
    public @org.simpleframework.xml.Attribute(required = false) int monthLimit = 0;           // Month limit
    /**
     * A required XML element, but both constructors leave it null until LoadPreferences builds it
     * from the store or XML fills it.
     */
    @org.simpleframework.xml.Element() WSObjectResponseParserList responseParserList = null; // Response parsers list
    public @org.simpleframework.xml.Attribute() int minNumberLength = 0;      				 // Minimal number length for this service
    public @org.simpleframework.xml.Attribute(required = false) int maxNumberLength = 0;     // Maximal number length for this service
    private @org.simpleframework.xml.Attribute(required = false) String jsonSettings = "";    // JSON settings
    private @org.simpleframework.xml.Attribute(required = false) String numberPrefix = "";
    private @org.simpleframework.xml.Attribute(required = false) String countryCode = "";
    private @org.simpleframework.xml.Attribute(required = false) String regionNames = "";
    private @org.simpleframework.xml.Attribute(required = false) boolean openUrlForContact = false;
    private @org.simpleframework.xml.Attribute(required = false) boolean openUrlForUnknownNumber = true;
    /**
     * Carries no XML annotation, so a deserialized item has no store until
     * setSaveSharedPreferences is called.
     */
    PreferencesProvider saveSharedPreferences;
    private @org.simpleframework.xml.Attribute(required = false) String saveSharedPreferencesName = "";
    /**
     * Never read from the store; setSaveSharedPreferencesName derives it from the store name.
     */
    private @org.simpleframework.xml.Attribute(required = false) int servicesType = 0;

    public PreferencesProvider getSaveSharedPreferences() {
        return saveSharedPreferences;
    }

    /**
     * Commits immediately, so a single toggle persists without the caller committing.
     */
    public void setChecked(PreferencesEditor ed, boolean checked) {
        Checked= checked;
        ed.putBoolean(makeStorePath("checked"), Checked);
        ed.commit();
    }

    /**
     * Does not commit, which lets the parser list renumber several items through one editor and
     * commit once; callers must commit ed themselves.
     */
    public void setPosition(PreferencesEditor ed, int position) {
        Position = position;
        ed.putInt(makeStorePath("position"), Position);
    }

    /**
     * Used after XML deserialization. The name is set first because it drives servicesType and,
     * when sp is null, chooses which store opens in mode 0.
     */
    public void setSaveSharedPreferences(Context context, String saveName, PreferencesProvider sp) {
        this.context = context;
        setSaveSharedPreferencesName(saveName);
        if (sp == null)
            this.saveSharedPreferences = PreferencesProvider.getPreferences(0, this.context, saveSharedPreferencesName);
        else
            saveSharedPreferences = sp;

        // Hands the same store down to the parser list, which passes it on to each of its items so
        // they can persist too.
        if (responseParserList != null)
            responseParserList.setSaveSharedPreferences(saveSharedPreferences);
    }

    /**
     * Orders items by ascending Position, returning the difference of the two positions.
     */
    public static class OrderedListItemPositionComparator implements Comparator<WSInternetServicesListItem> {

        @Override
        public int compare(WSInternetServicesListItem lhs, WSInternetServicesListItem rhs) {

            return lhs.Position - rhs.Position;
        }
    }

    /**
     * No-argument constructor for XML deserialization: ID is -1 and there is no context or store,
     * so the persistence methods only log until one is attached.
     */
    public WSInternetServicesListItem() {
        Prefix = "services_items";
        name = "";
        Position = 0;
        requestMethod = 1;
        ID = -1;
        Checked = true;
        url = "";
        openUrl = "";
        openUrlTitle = "";
        responseParserList = null;
        minNumberLength = 0;
        dayLimit = 0;
        monthLimit = 0;
        maxNumberLength = 0;
        jsonSettings = "";
        numberPrefix = "";
        countryCode = "";
        regionNames = "";
        openUrlForContact = false;
        openUrlForUnknownNumber = true;
        saveSharedPreferencesName = "";
        servicesType = 0;
    }
    /**
     * The store is resolved before the fields are reset. saveSharedPreferencesName and
     * servicesType are not reset afterwards, so they keep the values derived from saveName.
     */
    public WSInternetServicesListItem(Context context, String saveName, PreferencesProvider sp, int itemID) {
        this.context = context;
        setSaveSharedPreferencesName(saveName);
        if (sp == null)
            this.saveSharedPreferences = PreferencesProvider.getPreferences(0, this.context, saveSharedPreferencesName);
        else
            saveSharedPreferences = sp;

        Prefix = "services_items";
        name = "";
        Position = 0;
        requestMethod = 1;
        ID = itemID;
        Checked = true;
        url = "";
        openUrl = "";
        openUrlTitle = "";
        responseParserList = null;
        minNumberLength = 0;
        dayLimit = 0;
        monthLimit = 0;
        maxNumberLength = 0;
        jsonSettings = "";
        numberPrefix = "";
        countryCode = "";
        regionNames = "";
        openUrlForContact = false;
        openUrlForUnknownNumber = true;
    }

    /**
     * Natural order is by ID, whereas OrderedListItemPositionComparator orders by Position.
     */
    @Override
    public int compareTo(WSInternetServicesListItem item) {
        return ID - item.ID;
    }

    /**
     * Removes the same 17 keys that SavePreferences writes and commits them together. The
     * in-memory fields keep their values.
     */
    public void DeleteItem() {
        if (saveSharedPreferences == null) {
            Log.e(TAG, "DeleteItem() error: saveSharedPreferences is null");
            return;
        }

        PreferencesEditor ed = saveSharedPreferences.edit();
        // The parser items live under their own "parser" key path, so the list clears them, and
        // its ID string, before this item's own keys are removed.
        responseParserList.deleteAllItems();

        ed.remove(makeStorePath("position"));
        ed.remove(makeStorePath("checked"));
        ed.remove(makeStorePath("title"));
        ed.remove(makeStorePath("url"));
        ed.remove(makeStorePath("openurl"));
        ed.remove(makeStorePath("openurltitle"));
        ed.remove(makeStorePath("minnumberlength"));
        ed.remove(makeStorePath("maxnumberlength"));
        ed.remove(makeStorePath("jsonsettings"));
        ed.remove(makeStorePath("number_prefix"));
        ed.remove(makeStorePath("country_code"));
        ed.remove(makeStorePath("region_names"));
        ed.remove(makeStorePath("openurl_contact"));
        ed.remove(makeStorePath("openurl_number"));
        ed.remove(makeStorePath("request_method"));
        ed.remove(makeStorePath("daylimit"));
        ed.remove(makeStorePath("monthlimit"));
        ed.commit();
    }

    /**
     * Each read falls back to the current field value, so keys that are missing from the store
     * keep the constructor or XML values. Returns this so it can be chained onto a constructor, or
     * null when no store is attached.
     */
    public WSInternetServicesListItem LoadPreferences() {
        if (saveSharedPreferences == null) {
            Log.e(TAG, "LoadPreferences() error: saveSharedPreferences is null");
            return null;
        }

        Position            = saveSharedPreferences.getInt(makeStorePath("position"), Position);
        Checked             = saveSharedPreferences.getBoolean(makeStorePath("checked"), Checked);
        // The name is stored under the "title" key, not "name"; SavePreferences and DeleteItem use
        // the same key.
        name                = saveSharedPreferences.getString(makeStorePath("title"), name);
        url                 = saveSharedPreferences.getString(makeStorePath("url"), url);
        openUrl             = saveSharedPreferences.getString(makeStorePath("openurl"), openUrl);
        openUrlTitle        = saveSharedPreferences.getString(makeStorePath("openurltitle"), openUrlTitle);
        minNumberLength     = saveSharedPreferences.getInt(makeStorePath("minnumberlength"), minNumberLength);
        maxNumberLength     = saveSharedPreferences.getInt(makeStorePath("maxnumberlength"), maxNumberLength);
        jsonSettings        = saveSharedPreferences.getString(makeStorePath("jsonsettings"), jsonSettings);
        numberPrefix        = saveSharedPreferences.getString(makeStorePath("number_prefix"), numberPrefix);
        countryCode         = saveSharedPreferences.getString(makeStorePath("country_code"), countryCode);
        regionNames         = saveSharedPreferences.getString(makeStorePath("region_names"), regionNames);
        openUrlForContact   = saveSharedPreferences.getBoolean(makeStorePath("openurl_contact"), openUrlForContact);
        openUrlForUnknownNumber = saveSharedPreferences.getBoolean(makeStorePath("openurl_number"), openUrlForUnknownNumber);
        requestMethod       = saveSharedPreferences.getInt(makeStorePath("request_method"), requestMethod);
        dayLimit            = saveSharedPreferences.getInt(makeStorePath("daylimit"), dayLimit);
        monthLimit          = saveSharedPreferences.getInt(makeStorePath("monthlimit"), monthLimit);

        // Replaces any parser list that came from XML with one rebuilt from the store; with ID 3
        // its prefix is "services_items_parser_3".
        responseParserList = new WSObjectResponseParserList(makeStorePath("parser"), saveSharedPreferences);
        return this;
    }

    /**
     * Writes every persisted field in one commit. The parser list is not written here, because its
     * items and ID string are saved by the list's own operations.
     */
    public void SavePreferences() {
        if (saveSharedPreferences == null) {
            Log.e(TAG, "SavePreferences() error: saveSharedPreferences is null");
            return;
        }

        PreferencesEditor ed = saveSharedPreferences.edit();
        ed.putInt(makeStorePath("position"), Position);
        ed.putBoolean(makeStorePath("checked"), Checked);
        ed.putString(makeStorePath("title"), name);
        ed.putString(makeStorePath("url"), url);
        ed.putString(makeStorePath("openurl"), openUrl);
        ed.putString(makeStorePath("openurltitle"), openUrlTitle);
        ed.putInt(makeStorePath("minnumberlength"), minNumberLength);
        ed.putInt(makeStorePath("maxnumberlength"), maxNumberLength);
        ed.putString(makeStorePath("jsonsettings"), jsonSettings);
        ed.putString(makeStorePath("number_prefix"), numberPrefix);
        ed.putString(makeStorePath("country_code"), countryCode);
        ed.putString(makeStorePath("region_names"), regionNames);
        ed.putBoolean(makeStorePath("openurl_contact"), openUrlForContact);
        ed.putBoolean(makeStorePath("openurl_number"), openUrlForUnknownNumber);
        ed.putInt(makeStorePath("request_method"), requestMethod);
        ed.putInt(makeStorePath("daylimit"), dayLimit);
        ed.putInt(makeStorePath("monthlimit"), monthLimit);

        ed.commit();
    }

    public Context getContext() {
        return context;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getDayLimit() {
        return dayLimit;
    }

    public int getID() {
        return ID;
    }

    public String getJsonSettings() {
        return jsonSettings;
    }

    public int getMaxNumberLength() {
        return maxNumberLength;
    }

    public int getMinNumberLength() {
        return minNumberLength;
    }

    public int getMonthLimit() {
        return monthLimit;
    }

    public String getName() {
        return name;
    }

    public String getNumberPrefix() {
        return numberPrefix;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getOpenUrlTitle() {
        return openUrlTitle;
    }

    public String getRegionNames() {
        return regionNames;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public WSObjectResponseParserList getResponseParserList() {
        return responseParserList;
    }

    public String getSaveSharedPreferencesName() {
        return saveSharedPreferencesName;
    }

    public int getServicesType() {
        return servicesType;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlForPrefKey() {
        StringBuilder res = new StringBuilder();
        char chr;

        for (int i = 0; i < url.length(); i++) {
            chr = url.charAt(i);
            if (Character.isLetter(chr)) {
                res.append(Character.toLowerCase(chr));
            }
        }
        return res.toString();
    }

    public boolean isChecked() {
        return Checked;
    }

    public boolean isOpenUrlForContact() {
        return openUrlForContact;
    }

    public boolean isOpenUrlForUnknownNumber() {
        return openUrlForUnknownNumber;
    }

    /**
     * Joins Prefix, suffix and ID with underscores; for example Prefix "services_items", suffix
     * "url" and ID 7 give "services_items_url_7". An unassigned ID of -1 gives a key ending in
     * "_-1".
     */
    public String makeStorePath(String suffix) {
        StringBuilder sb = new StringBuilder(Prefix).append('_').append(suffix).append('_').append(ID);
        return sb.toString();
    }

    /**
     * Locale.ROOT keeps the upper-casing independent of the device locale. countryCode must not be
     * null.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode.toUpperCase(Locale.ROOT);
    }

    public void setDayLimit(int dayLimit) {
        this.dayLimit = dayLimit;
    }

    public void setJsonSettings(String jsonSettings) {
        this.jsonSettings = jsonSettings;
    }

    public void setMaxNumberLength(int maxNumberLength) {
        this.maxNumberLength = maxNumberLength;
    }

    public void setMinNumberLength(int minNumberLength) {
        this.minNumberLength = minNumberLength;
    }

    public void setMonthLimit(int monthLimit) {
        this.monthLimit = monthLimit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberPrefix(String numberPrefix) {
        this.numberPrefix = numberPrefix;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public void setOpenUrlForContact(boolean openUrlForContact) {
        this.openUrlForContact = openUrlForContact;
    }

    public void setOpenUrlForUnknownNumber(boolean openUrlForUnknownNumber) {
        this.openUrlForUnknownNumber = openUrlForUnknownNumber;
    }

    public void setOpenUrlTitle(String openUrlTitle) {
        this.openUrlTitle = openUrlTitle;
    }

    public void setRegionNames(String regionNames) {
        this.regionNames = regionNames;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * Also resets servicesType: "cis" gives 1, while "mnp", any other name or an empty name gives
     * 0.
     */
    public void setSaveSharedPreferencesName(String saveSharedPreferencesName) {
        this.saveSharedPreferencesName = saveSharedPreferencesName;
        servicesType = 0;

        // The emptiness check also catches null, which the string switch would otherwise reject
        // with an exception.
        if (!TextUtils.isEmpty(saveSharedPreferencesName))
            switch (saveSharedPreferencesName) {
                case "mnp":
                    break;
                case "cis":
                    servicesType = 1;
                    break;
            }
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
