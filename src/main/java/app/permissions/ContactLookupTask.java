/*
 * Checks off the UI thread whether a phone number belongs to a saved contact and stores the answer
 * for the list row that asked. The constructor copies the holder's row id and swap timestamp.
 * onPostExecute compares them with the holder's current values and writes hasContact and the
 * fragment's contactsCache only on a match, so a recycled holder never receives another row's
 * answer.
 */
package app.permissions;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

public final class ContactLookupTask extends AsyncTask<String, Void, Boolean> {
    public final long timestamp;
    public final long rowId;
    public final CallLogViewHolder holder;
    public final CallLogAdapter owner;

    public ContactLookupTask(CallLogViewHolder holder, CallLogAdapter owner) {
        super();
        this.owner = owner;
        this.holder = holder;
        this.timestamp = holder.timestamp;
        this.rowId = holder.rowId;
    }

    /**
     * Any unmet precondition yields null, which onPostExecute stores as false. A PhoneLookup query
     * that returns at least one row means the number is known.
     */
    @Override
    public final Boolean doInBackground(String... values) {
        if ((values.length < 1) || !owner.fragment.ignoreContacts || !owner.fragment.hasContactsPermission || TextUtils.isEmpty(values[0])) {
            return null;
        }
        long myContactsId = -1;
        Uri myContactsLookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, values[0]);
        Cursor myContactsCursor = owner.fragment.getAppContext()
                                              .getContentResolver()
                                              .query(myContactsLookup,
                                                      new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (myContactsCursor != null) {
            if (myContactsCursor.moveToFirst()) {
                myContactsId = myContactsCursor.getInt(0);
            }
            myContactsCursor.close();
        }
        return myContactsId != -1;
    }

    /**
     * Runs on the UI thread, so it can update the holder and the cache directly.
     */
    @Override
    public final void onPostExecute(Boolean result) {
        if (holder != null) {
            boolean flag = (result != null) && result;
            // set and cache only while the holder still shows the same row
            if ((holder.rowId == rowId) && (timestamp == holder.timestamp)) {
                holder.hasContact = flag;
                owner.fragment.contactsCache.put(holder.number, flag);
            }
        }
    }
}
