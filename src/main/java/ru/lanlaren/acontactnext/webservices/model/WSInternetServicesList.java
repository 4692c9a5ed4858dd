/*
 * Keeps the ordered list of internet-service entries for one named preference store and records
 * which entries exist. Each entry is saved by id in the store, and the key "services_items_ids"
 * holds the ids as "|id1|id2|...|". The constructor parses that string, loads each entry and
 * renumbers the positions. addNewItem, deleteItem and updateItem keep the in-memory list, the ids
 * string and maxID/maxPosition in step, and getNewID/getNewPosition derive the next free values
 * from those maxima. The class is also a Simple XML root, so its list and counters can be read
 * from XML.
 */
package ru.lanlaren.acontactnext.webservices.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import prefs.PreferencesProvider;
import prefs.PreferencesEditor;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="WSInternetServicesList", strict = false)
public class WSInternetServicesList {
    /**
     * MNP and UNKNOWN share the value 0, so getServicesType cannot tell them apart. Only CIS
     * differs.
     */
    public static final int INTERNET_SERVICES_UNKNOWN = 0;
    public static final int INTERNET_SERVICES_MNP     = 0;
    public static final int INTERNET_SERVICES_CIS     = 1;

    public static final boolean bDebugBuild = false;
    public static final String TAG = "WS_ServicesList";

    /**
     * These are written and read by Simple XML. servicesType, context and saveSharedPreferences
     * below have no annotation, so after XML reading the context stays null until
     * setSaveSharedPreferences is called.
     */
    @ElementList
    private ArrayList<WSInternetServicesListItem> mServicesListItems;
    @Attribute
    private int maxID = -1;
    @Attribute
    private int maxPosition = -1;
    @Attribute
    private String servicesItemsIds;
    @Attribute(required = false)
    String saveSharedPreferencesName;

    int servicesType;
    Context context;
    PreferencesProvider saveSharedPreferences;

    /**
     * Empty-state values. "|" is the ids string with no ids, and the -1 maxima make getNewID and
     * getNewPosition return 0.
     */
    public WSInternetServicesList() {
        this.mServicesListItems = new ArrayList<WSInternetServicesListItem>();
        this.maxID = -1;
        this.maxPosition = -1;
        this.servicesItemsIds = "|";
        this.saveSharedPreferencesName = "";
        this.servicesType = INTERNET_SERVICES_UNKNOWN;
        this.saveSharedPreferences = null;
    }

    public WSInternetServicesList(Context context, String sharedPreferencesName) {
        this(context, sharedPreferencesName,null);
    }

    public WSInternetServicesList(Context context, String sharedPreferencesName, PreferencesProvider sharedPreferences) {
        this.context = context;
        this.setSaveSharedPreferencesName(sharedPreferencesName);
        // A null store argument makes the list open the store by its name instead.
        if (sharedPreferences == null) this.saveSharedPreferences = PreferencesProvider.getPreferences(0, context, this.saveSharedPreferencesName);
        else this.saveSharedPreferences = sharedPreferences;
        this.mServicesListItems = new ArrayList<WSInternetServicesListItem>();
        // Item ids are stored as "|id1|id2|...|"
        this.servicesItemsIds = saveSharedPreferences.getString("services_items_ids","|");
        // Walks the ids string. For "|3|7|" the text after the first '|' is "3|7|": 3 is read and
        // the rest becomes "7|", then 7 is read, then "" ends the loop. A non-numeric segment
        // becomes -1 and is skipped. An empty segment, as in "|3||7|", leaves '|' at index 0 and
        // stops the loop there.
        if (this.servicesItemsIds.length() > 1) {
            int idEnd;
            int idOfNewItem;
            String idsString = this.servicesItemsIds.substring(this.servicesItemsIds.indexOf('|')+1);
            while (idsString.indexOf('|') > 0) {
                idEnd = idsString.indexOf('|');
                try {idOfNewItem = Integer.parseInt(idsString.substring(0, idEnd));
                } catch (NumberFormatException e) {idOfNewItem = -1;}
                if (idOfNewItem >= 0) {
                    // When LoadPreferences returns null, the id stays in the ids string but no
                    // entry is listed.
                    WSInternetServicesListItem newItem = new WSInternetServicesListItem(this.getContext(), this.getSaveSharedPreferencesName(), this.getSaveSharedPreferences(), idOfNewItem).LoadPreferences();
                    if (newItem != null) {
                        mServicesListItems.add(newItem);
                        if (newItem.ID > this.maxID) this.maxID = newItem.ID;
                        if (newItem.Position > maxPosition) maxPosition = newItem.Position;
                    }
                }
                idsString = idsString.substring(idsString.indexOf('|')+1);
            }
        }
        // Renumbering also recomputes maxID and maxPosition from the loaded items.
        if (this.mServicesListItems.size() > 0) correctOrderedList(mServicesListItems, saveSharedPreferences, false);
    }

    /**
     * Sorts by the position comparator, then assigns positions 0, 1, 2, ... in that order. Only
     * positions that change are written, through one editor that is committed once. For positions
     * 2, 5 and 9, all three become 0, 1 and 2, and maxPosition becomes 2. When sortList is true,
     * the list is sorted again at the end by the items' natural order.
     */
    private void correctOrderedList(ArrayList<WSInternetServicesListItem> items, PreferencesProvider prefs, boolean sortList) {
        int itemPosition, workPosition;
        Collections.sort(items, new WSInternetServicesListItem.OrderedListItemPositionComparator());
        workPosition = 0;
        maxID = -1;
        maxPosition = -1;
        PreferencesEditor editor = null;
        for (WSInternetServicesListItem item : items) {
            itemPosition = item.Position;
            if (itemPosition != workPosition) {
                if (editor == null) editor = prefs.edit();
                item.setPosition(editor, workPosition);
            }
            if (item.Position > maxPosition) maxPosition = item.Position;
            if (item.ID > maxID) maxID = item.ID;
            workPosition++;
        }
        if (editor != null) editor.commit();
        if (sortList) Collections.sort(items);
    }

    /**
     * Loads the entry the caller has already saved under this id. If nothing loads, no state
     * changes. The maxima are incremented instead of taken from the item, so they stay exact only
     * when id and position came from getNewID and getNewPosition. For example, maxID 4 with id 5
     * gives 5, but id 9 would also give 5.
     */
    public void addNewItem(int id) {
        WSInternetServicesListItem newItem = new WSInternetServicesListItem(this.getContext(), this.getSaveSharedPreferencesName(), this.getSaveSharedPreferences(), id).LoadPreferences();
        if (newItem != null) {
            this.mServicesListItems.add(newItem);
            this.servicesItemsIds = this.servicesItemsIds + String.valueOf(newItem.ID) + '|';
            maxID++;
            maxPosition++;
            PreferencesEditor prefs = saveSharedPreferences.edit();
            prefs.putString("services_items_ids", this.servicesItemsIds);
            prefs.commit();
        }
    }

    /**
     * Removes only the first entry with this id, and an unknown id changes nothing. The remaining
     * entries are renumbered to 0..n-1, or the maxima go back to -1 when the list empties.
     */
    public void deleteItem(int id) {
        int position = -1;
        for (int i=0; i <  this.mServicesListItems.size(); i++) {
            if (this.mServicesListItems.get(i).ID == id) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            this.mServicesListItems.remove(position);
            if (this.mServicesListItems.size() > 0) correctOrderedList(this.mServicesListItems, this.saveSharedPreferences, false);
            else {
                this.maxID = -1;
                this.maxPosition = -1;
            }
            PreferencesEditor prefs = saveSharedPreferences.edit();
            // Replacing "|id|" with "|" keeps the format: deleting 7 from "|3|7|9|" gives "|3|9|".
            this.servicesItemsIds = this.servicesItemsIds.replace("|"+String.valueOf(id)+"|", "|");
            prefs.putString("services_items_ids", this.servicesItemsIds);
            prefs.commit();
        }
    }

    public PreferencesProvider getSaveSharedPreferences() {
        return saveSharedPreferences;
    }

    /**
     * Attaches the context and store, for example after XML reading. The store argument is passed
     * to each entry as given, even when it is null.
     */
    public void setSaveSharedPreferences(Context context, String sharedPreferencesName, PreferencesProvider sharedPreferences) {
        this.context = context;
        this.setSaveSharedPreferencesName(sharedPreferencesName);
        if (sharedPreferences == null) this.saveSharedPreferences = PreferencesProvider.getPreferences(0, context, this.saveSharedPreferencesName);
        else this.saveSharedPreferences = sharedPreferences;
        if (this.mServicesListItems != null) {
            for (WSInternetServicesListItem item : this.mServicesListItems) {
                if (item != null) item.setSaveSharedPreferences(context, sharedPreferencesName, sharedPreferences);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public int getMaxID() {
        return maxID;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    /**
     * With no entries both maxima are -1, so the first id and position are 0.
     */
    public int getNewID() { return maxID + 1; }

    public int getNewPosition() { return maxPosition + 1; }

    public String getSaveSharedPreferencesName() {
        return saveSharedPreferencesName;
    }

    /**
     * Only "cis" selects INTERNET_SERVICES_CIS. Any other name, null or empty gives the value 0.
     */
    public void setSaveSharedPreferencesName(String saveSharedPreferencesName) {
        this.saveSharedPreferencesName = saveSharedPreferencesName;
        if (!TextUtils.isEmpty(this.saveSharedPreferencesName)) {
            switch (this.saveSharedPreferencesName) {
                case "cis":
                    this.servicesType = INTERNET_SERVICES_CIS;
                    break;
                case "mnp":
                    this.servicesType = INTERNET_SERVICES_MNP;
                default:
                    this.servicesType = INTERNET_SERVICES_UNKNOWN;
                    break;
            }
        } else this.servicesType = INTERNET_SERVICES_UNKNOWN;
    }

    public ArrayList<WSInternetServicesListItem> getServicesListItems() {
        return mServicesListItems;
    }

    public int getServicesType() {
        return servicesType;
    }

    /**
     * Reloads the first matching entry in place from the store, so it keeps its list slot and
     * adapter row. An unknown id is ignored.
     */
    public void updateItem(int id) {
        for (int i=0; i < mServicesListItems.size(); i++) {
            WSInternetServicesListItem item = mServicesListItems.get(i);
            if (item.ID == id) {
                item.LoadPreferences();
                break;
            }
        }
    }

    /**
     * Reads only the ids string of the named store, using the same parsing as the constructor.
     * Returns true as soon as one segment parses to a non-negative id, without loading that entry.
     * "|" and "|x|" both give false.
     */
    public static boolean hasCISObjectServices(Context context,String sharedPreferencesName) {
        boolean hasCISServices = false;
        PreferencesProvider sharedPreferences = PreferencesProvider.getPreferences(0,context, sharedPreferencesName);
        String servicesItemsIds = sharedPreferences.getString("services_items_ids","|");
        if (servicesItemsIds.length() > 1) {
            int idEnd;
            int idOfNewItem;
            String idsString = servicesItemsIds.substring(servicesItemsIds.indexOf('|')+1);
            while (idsString.indexOf('|') > 0) {
                idEnd = idsString.indexOf('|');
                try {idOfNewItem = Integer.parseInt(idsString.substring(0, idEnd));
                } catch (NumberFormatException e) {idOfNewItem = -1;}
                if (idOfNewItem >= 0) {
                    hasCISServices = true;
                    break;
                }
                idsString = idsString.substring(idsString.indexOf('|')+1);
            }
        }
        return hasCISServices;
    }

}
