/*
 * Holds the settings of one response-parser rule (regexes, answer formatting, data item and
 * processing method ids, flags). Simple XML fills the annotated fields from attributes, and the
 * same fields can be kept in a key-value preferences store. Every store key comes from
 * makeStorePath, which combines Prefix, a value name and ID, so Prefix and saveSharedPreferences
 * must be set (by the four-argument constructor or by the setters) before LoadPreferences,
 * SavePreferences, DeleteItem or setPosition run. Items order by ID through compareTo, or by
 * Position through OrderedListItemPositionComparator.
 */
package ru.lanlaren.acontactnext.webservices.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.Comparator;

import prefs.PreferencesProvider;
import prefs.PreferencesEditor;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, Simple XML skips XML attributes and elements that have no matching
 * field instead of failing.
 */
@Root(name = "WSObjectResponseParserListItem", strict = false)
public class WSObjectResponseParserListItem implements Comparable<WSObjectResponseParserListItem> {

    public static final boolean bDebugBuild = false;
    public static final String TAG = "WS_ResponseParserListItem";

    @Attribute
    public int ID;

    @Attribute
    public int Position;

    @Attribute
    private int dataItemId;

    @Attribute
    private int processingMethodId;

    @Attribute
    private String name;

    @Attribute
    private String connector;

    @Attribute
    private String defaultValue;

    @Attribute
    private boolean endParsingIfFound;

    @Attribute
    private String regex;

    @Attribute
    private String emptyRegex;

    @Attribute
    private String answerPrefix;

    @Attribute
    private String answerPartsSeparator;

    @Attribute
    private String answerPostfix;

    @Attribute
    private Boolean enableParser;

    /**
     * Starts every store key built by makeStorePath, so it must be non-null before any load, save,
     * delete or position write, since a StringBuilder cannot be created from null.
     */
    @Attribute
    private String Prefix = null;

    /**
     * Not required, so XML without this attribute keeps the value 0 set here and in the
     * constructors.
     */
    @Attribute(required = false)
    private int dataType = 0;

    /**
     * Carries no annotation, so XML parsing never sets it; while it is null, the load, save and
     * delete methods log an error and do nothing.
     */
    PreferencesProvider saveSharedPreferences;

    /**
     * Leaves Prefix and the preferences store null and ID at -1, so an item built this way needs
     * setPrefix and setSaveSharedPreferences before it can use the store.
     */
    public WSObjectResponseParserListItem() {
        super();
        Prefix = null;
        Position = -1;
        ID = -1;
        dataItemId = 0;
        processingMethodId = 0;
        name = "";
        connector = "";
        defaultValue = "";
        endParsingIfFound = true;
        regex = "";
        emptyRegex = "";
        answerPrefix = "";
        answerPartsSeparator = "";
        answerPostfix = "";
        enableParser = true;
        dataType = 0;
    }

    /**
     * Binds the item to a store and key prefix; every other field starts at the same defaults as
     * the no-argument constructor until LoadPreferences replaces them.
     */
    public WSObjectResponseParserListItem(PreferencesProvider preferences, String prefix, int id, int position) {
        super();
        Prefix = prefix;
        saveSharedPreferences = preferences;
        Position = position;
        ID = id;
        dataItemId = 0;
        processingMethodId = 0;
        name = "";
        connector = "";
        defaultValue = "";
        endParsingIfFound = true;
        regex = "";
        emptyRegex = "";
        answerPrefix = "";
        answerPartsSeparator = "";
        answerPostfix = "";
        enableParser = true;
        dataType = 0;
    }

    /**
     * Writes only to the caller's editor without committing, so the caller commits, for example
     * after giving positions to a whole list in one batch.
     */
    public void setPosition(PreferencesEditor editor, int position) {
        Position = position;
        editor.putInt(makeStorePath("position"), Position);
    }

    /**
     * For Prefix "parser", valueName "regex" and ID 3 the key is "parser_regex_3", so items that
     * share a prefix stay apart only while their IDs differ.
     */
    public String makeStorePath(String valueName) {
        return new StringBuilder(Prefix).append('_').append(valueName).append('_').append(ID).toString();
    }

    public void setPrefix(String prefix) {
        this.Prefix = prefix;
    }

    public void setSaveSharedPreferences(PreferencesProvider preferences) {
        this.saveSharedPreferences = preferences;
    }

    @Override
    public int compareTo(WSObjectResponseParserListItem another) {
        // Subtraction gives ascending ID order; both constructors can leave ID at -1, which sorts
        // before any non-negative ID.
        return this.ID - another.ID;
    }

    public static class OrderedListItemPositionComparator implements Comparator<WSObjectResponseParserListItem> {

        @Override
        public int compare(WSObjectResponseParserListItem o1, WSObjectResponseParserListItem o2) {
            // Sorts in ascending Position order; -1, the default from the no-argument constructor,
            // sorts before stored positions of zero or more.
            return o1.Position - o2.Position;
        }
    }

    /**
     * Removes the same fourteen keys that SavePreferences writes and commits them in one edit, so
     * a new stored value has to be added to both methods.
     */
    public void DeleteItem() {
        if (saveSharedPreferences == null) {
            Log.e(TAG, "DeleteItem() error: saveSharedPreferences is null");
            return;
        }
        PreferencesEditor editor = saveSharedPreferences.edit();
        editor.remove(makeStorePath("position"));
        editor.remove(makeStorePath("name"));
        editor.remove(makeStorePath("connector"));
        editor.remove(makeStorePath("defvalue"));
        editor.remove(makeStorePath("endparsing"));
        editor.remove(makeStorePath("dataitemid"));
        editor.remove(makeStorePath("processingmethodid"));
        editor.remove(makeStorePath("regex"));
        editor.remove(makeStorePath("empty_regex"));
        editor.remove(makeStorePath("answer_prefix"));
        editor.remove(makeStorePath("answer_parts_separator"));
        editor.remove(makeStorePath("answer_postfix"));
        editor.remove(makeStorePath("enableparser"));
        editor.remove(makeStorePath("datatype"));
        editor.commit();
    }

    /**
     * Each read passes the current field value as the default, so a missing key leaves the
     * constructor or XML value in place. Returns this so the call can be chained, or null when
     * there is no store.
     */
    public WSObjectResponseParserListItem LoadPreferences() {
        if (saveSharedPreferences == null) {
            Log.e(TAG, "LoadPreferences() error: saveSharedPreferences is null");
            return null;
        }
        Position = saveSharedPreferences.getInt(makeStorePath("position"), Position);
        name = saveSharedPreferences.getString(makeStorePath("name"), name);
        connector = saveSharedPreferences.getString(makeStorePath("connector"), connector);
        defaultValue = saveSharedPreferences.getString(makeStorePath("defvalue"), defaultValue);
        endParsingIfFound = saveSharedPreferences.getBoolean(makeStorePath("endparsing"), endParsingIfFound);
        dataItemId = saveSharedPreferences.getInt(makeStorePath("dataitemid"), dataItemId);
        processingMethodId = saveSharedPreferences.getInt(makeStorePath("processingmethodid"), processingMethodId);
        regex = saveSharedPreferences.getString(makeStorePath("regex"), regex);
        emptyRegex = saveSharedPreferences.getString(makeStorePath("empty_regex"), emptyRegex);
        answerPrefix = saveSharedPreferences.getString(makeStorePath("answer_prefix"), answerPrefix);
        answerPartsSeparator = saveSharedPreferences.getString(makeStorePath("answer_parts_separator"), answerPartsSeparator);
        answerPostfix = saveSharedPreferences.getString(makeStorePath("answer_postfix"), answerPostfix);
        enableParser = saveSharedPreferences.getBoolean(makeStorePath("enableparser"), enableParser);
        // When no datatype is stored, the default comes from the regex just loaded on the line
        // above: an empty or null regex gives 1, any other regex gives 2. This read must stay
        // after the regex read.
        dataType = saveSharedPreferences.getInt(makeStorePath("datatype"), TextUtils.isEmpty(regex) ? 1 : 2);
        return this;
    }

    /**
     * Writes every field, Position included, and commits in one edit, so a later LoadPreferences
     * with the same Prefix and ID gets them back.
     */
    public void SavePreferences() {
        if (saveSharedPreferences == null) {
            Log.e(TAG, "SavePreferences() error: saveSharedPreferences is null");
            return;
        }
        PreferencesEditor editor = saveSharedPreferences.edit();
        editor.putInt(makeStorePath("position"), Position);
        editor.putString(makeStorePath("name"), name);
        editor.putString(makeStorePath("connector"), connector);
        editor.putString(makeStorePath("defvalue"), defaultValue);
        editor.putBoolean(makeStorePath("endparsing"), endParsingIfFound);
        editor.putInt(makeStorePath("dataitemid"), dataItemId);
        editor.putInt(makeStorePath("processingmethodid"), processingMethodId);
        editor.putString(makeStorePath("regex"), regex);
        editor.putString(makeStorePath("empty_regex"), emptyRegex);
        editor.putString(makeStorePath("answer_prefix"), answerPrefix);
        editor.putString(makeStorePath("answer_parts_separator"), answerPartsSeparator);
        editor.putString(makeStorePath("answer_postfix"), answerPostfix);
        editor.putBoolean(makeStorePath("enableparser"), enableParser);
        editor.putInt(makeStorePath("datatype"), dataType);
        editor.commit();
    }

    public String getAnswerPartsSeparator() {
        return answerPartsSeparator;
    }

    public String getAnswerPostfix() {
        return answerPostfix;
    }

    public String getAnswerPrefix() {
        return answerPrefix;
    }

    public String getConnector() {
        return connector;
    }

    public int getDataItemId() {
        return dataItemId;
    }

    public int getDataType() {
        return dataType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getEmptyRegex() {
        return emptyRegex;
    }

    public String getName() {
        return name;
    }

    public int getProcessingMethodId() {
        return processingMethodId;
    }

    public String getRegex() {
        return regex;
    }

    /**
     * Checks only the eight string fields, and TextUtils.isEmpty counts both null and "" as empty;
     * ids, flags and dataType are ignored, so an item with only dataItemId set still reports
     * empty.
     */
    public boolean isEmpty() {
        if (!TextUtils.isEmpty(name)) return false;
        if (!TextUtils.isEmpty(connector)) return false;
        if (!TextUtils.isEmpty(defaultValue)) return false;
        if (!TextUtils.isEmpty(regex)) return false;
        if (!TextUtils.isEmpty(emptyRegex)) return false;
        if (!TextUtils.isEmpty(answerPrefix)) return false;
        if (!TextUtils.isEmpty(answerPartsSeparator)) return false;
        if (!TextUtils.isEmpty(answerPostfix)) return false;

        return true;
    }

    /**
     * Returns the Boolean wrapper, which can be null if setEnableParser was given null.
     */
    public Boolean isEnableParser() {
        return enableParser;
    }

    public boolean isEndParsingIfFound() {
        return endParsingIfFound;
    }

    public void setAnswerPartsSeparator(String answerPartsSeparator) {
        this.answerPartsSeparator = answerPartsSeparator;
    }

    public void setAnswerPostfix(String answerPostfix) {
        this.answerPostfix = answerPostfix;
    }

    public void setAnswerPrefix(String answerPrefix) {
        this.answerPrefix = answerPrefix;
    }

    public void setConnector(String connector) {
        this.connector = connector;
    }

    public void setDataItemId(int dataItemId) {
        this.dataItemId = dataItemId;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setEmptyRegex(String emptyRegex) {
        this.emptyRegex = emptyRegex;
    }

    public void setEnableParser(Boolean enableParser) {
        this.enableParser = enableParser;
    }

    public void setEndParsingIfFound(boolean endParsingIfFound) {
        this.endParsingIfFound = endParsingIfFound;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProcessingMethodId(int processingMethodId) {
        this.processingMethodId = processingMethodId;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

}
