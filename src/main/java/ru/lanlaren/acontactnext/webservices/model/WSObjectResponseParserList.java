/*
 * Keeps the ordered list of response parser items for one service in the same preference store as
 * the service. The key Prefix + "_items_ids" holds the item IDs as a '|'-delimited string such as
 * "|3|5|", and each item stores its own fields under Prefix. The two-argument constructor rebuilds
 * the items from that string and renumbers their positions; addNewItem, deleteItem and
 * deleteAllItems keep the list, the string and the stored keys in step. mMaxID and mMaxPosition
 * track the highest values so that new items receive the next ones.
 */
package ru.lanlaren.acontactnext.webservices.model;

import java.util.ArrayList;
import java.util.Collections;

import prefs.PreferencesEditor;
import prefs.PreferencesProvider;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "responseParserList",strict = false)
public class WSObjectResponseParserList {

    private @Attribute String Prefix = null;
    PreferencesProvider saveSharedPreferences = null;
    private @Attribute String mItemsIds; /* '|' separated list of parser item IDs */
    /**
     * Starts at -1 so that the first new item gets ID 0; mMaxPosition works the same way for
     * positions.
     */
    private @Attribute int mMaxID = -1;
    private @Attribute int mMaxPosition = -1;
    private @ElementList ArrayList<WSObjectResponseParserListItem> mListItems = new ArrayList<>();

    public WSObjectResponseParserList() {
    }

    /**
     * Sorts by Position, then renumbers positions to 0..n-1, writing only the changed ones through
     * a single editor that is opened lazily and committed once. For example, positions 2, 5 and 9
     * become 0, 1 and 2, and mMaxPosition becomes 2. The maxima are recomputed from scratch. With
     * sortBack set, the list is re-sorted into the items' natural order afterwards.
     */
    private void correctOrderedList(ArrayList<WSObjectResponseParserListItem> list, PreferencesProvider sp, boolean sortBack) {
        PreferencesEditor ed = null;

        Collections.sort(list, new WSObjectResponseParserListItem.OrderedListItemPositionComparator());
        mMaxPosition = -1;
        mMaxID = -1;

        int cnt = 0;
        for (WSObjectResponseParserListItem item : list) {
            if (item.Position != cnt) {
                if (ed == null)
                    ed = sp.edit();

                item.setPosition(ed, cnt);
            }
            if (item.Position > mMaxPosition)
                mMaxPosition = item.Position;
            if (item.ID > mMaxID)
                mMaxID = item.ID;

            cnt++;
        }

        if (ed != null)
            ed.commit();

        if (sortBack == true)
            Collections.sort(list);
    }

    /**
     * Persists only the ID string; saveSharedPreferences must already be set.
     */
    public void SavePreferences() {
        PreferencesEditor ed = saveSharedPreferences.edit();

        ed.putString(new StringBuilder().append(Prefix).append("_items_ids").toString(), mItemsIds);

        ed.commit();
    }

    public void setSaveSharedPreferences(PreferencesProvider sp) {
        this.saveSharedPreferences = sp;
        if (mListItems != null)
            for (WSObjectResponseParserListItem item : mListItems) {
                if (item != null)
                    item.setSaveSharedPreferences(sp);
            }
    }

    public WSObjectResponseParserList(String Prefix, PreferencesProvider sp) {
        this.Prefix = Prefix;
        this.saveSharedPreferences = sp;
        mMaxID = -1;
        mMaxPosition = -1;
        mListItems = new ArrayList<>();

        // The default "|" means an empty list. Parsing drops everything up to the first '|' and
        // then reads each segment that ends in '|'; for example "|3|5|" yields IDs 3 and 5. An
        // empty segment ("||") stops the loop, while non-numeric or negative segments are skipped.
        mItemsIds = saveSharedPreferences.getString(Prefix + "_items_ids", "|");
        if (mItemsIds.length() > 1) {
            String buff = mItemsIds.substring(mItemsIds.indexOf('|') + 1);
            int currID;
            while (buff.indexOf('|') > 0) {
                currID = -1;
                String strID = buff.substring(0, buff.indexOf('|'));
                buff = buff.substring(buff.indexOf('|') + 1);
                try {
                    currID = Integer.parseInt(strID);
                }
                catch (NumberFormatException ignored) {}
                if (currID < 0)						                                    // Invalid ListItem format !!!
                    continue;
                // If LoadPreferences returns null, the item is skipped but its ID stays in
                // mItemsIds.
                WSObjectResponseParserListItem currItem = new WSObjectResponseParserListItem(this.saveSharedPreferences, Prefix, currID, 0).LoadPreferences();
                if (currItem != null) {
                    mListItems.add(currItem);
                    if (currItem.ID > mMaxID)
                        mMaxID = currItem.ID;
                    if (currItem.Position > mMaxPosition)
                        mMaxPosition = currItem.Position;
                }
            }
        }
        // Closes any gaps in the loaded positions; the renumbering writes item positions but not
        // the ID string.
        if (mListItems.size() > 0) {
            correctOrderedList(mListItems, this.saveSharedPreferences, false);
        }
    }

    /**
     * The ID and position are each one past the current maximum. LoadPreferences then picks up any
     * values already stored for that ID. The new ID is appended to the string, for example "|3|"
     * becomes "|3|4|", and saved.
     */
    public WSObjectResponseParserListItem addNewItem() {
        mMaxID = getNewID();
        mMaxPosition = getNewPosition();
        WSObjectResponseParserListItem newItem = new WSObjectResponseParserListItem(this.saveSharedPreferences, Prefix, mMaxID, mMaxPosition).LoadPreferences();

        if (newItem == null)
            return null;

        mListItems.add(newItem);
        mItemsIds = mItemsIds + String.valueOf(newItem.ID) + "|";
        SavePreferences();

        return newItem;
    }

    /**
     * Each item removes its own keys, then the ID-string key is removed and the in-memory state
     * returns to the empty "|" form.
     */
    public void deleteAllItems() {
        for (int n = 0; n < mListItems.size(); n++)
            mListItems.get(n).DeleteItem();

        mListItems.clear();
        mMaxID = -1;
        mMaxPosition = -1;
        mItemsIds = "|";

        PreferencesEditor ed = saveSharedPreferences.edit();
        ed.remove(Prefix + "_items_ids");

        ed.commit();
    }

    /**
     * Only the first item with a matching ID is deleted; when none matches, the loop ends past the
     * list and nothing changes. The remaining items are renumbered. The replacement matches the
     * whole "|ID|" token, so deleting 3 from "|13|3|" gives "|13|".
     */
    public void deleteItem(int ID) {
        int n;

        for (n = 0; n < mListItems.size(); n++) {
            WSObjectResponseParserListItem currItem = mListItems.get(n);
            if (currItem.ID == ID) {
                currItem.DeleteItem();
                break;
            }
        }
        // Item not found
        if (n >= mListItems.size())
            n = -1;
        if (n >= 0) {
            mListItems.remove(n);
            if (mListItems.size() > 0)	{
                correctOrderedList(mListItems, saveSharedPreferences, false);
            }
            else {
                mMaxID = -1;
                mMaxPosition = -1;
            }
            mItemsIds = mItemsIds.replace("|" + String.valueOf(ID) + "|", "|");
            SavePreferences();
        }

    }

    public int getMaxID() {
        return mMaxID;
    }

    public int getMaxPosition() {
        return mMaxPosition;
    }

    /**
     * One past the highest ID seen, or 0 for an empty list.
     */
    public int getNewID() {
        return mMaxID + 1;
    }

    public int getNewPosition() {
        return mMaxPosition + 1;
    }

    public String getPrefix() {
        return Prefix;
    }

    public ArrayList<WSObjectResponseParserListItem> getResponseParserListItems() {
        return mListItems;
    }

    public void setPrefix(String prefix) {
        this.Prefix = prefix;
    }

    /**
     * Re-reads one item's fields from the store; nothing happens if no item has that ID.
     */
    public void updateItem(int ID) {
        int n;
        for (n = 0; n < mListItems.size(); n++) {
            WSObjectResponseParserListItem currItem = mListItems.get(n);
            if (currItem.ID == ID) {
                currItem.LoadPreferences();
                break;
            }
        }
    }
}
