/*
 * Performs the confirmed delete from the call item menu. Mode 0 removes every calls_records row
 * for the holder's number, and any other mode removes only the row with the holder's id. Both
 * paths reopen the database if it is closed, skip the delete if it is still not open, and then
 * refresh the call log.
 */
package app.permissions;

import android.content.DialogInterface;
import android.database.DatabaseUtils;

import app.calls.CallsDatabase;
import numbers.NumberUtils;

public final class DeleteRecordListener implements DialogInterface.OnClickListener {

	public final int mode;
	public final CallItemLongClickListener listener;
	public final CallLogViewHolder holder;

	public DeleteRecordListener(CallItemLongClickListener callItemLongClickListener, CallLogViewHolder callLogViewHolder, int mode) {
		this.mode = mode;
		listener = callItemLongClickListener;
		holder = callLogViewHolder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0: {
				CallsDatabase callsDb = CallsDatabase.getInstance(listener.fragment.getContext());
				String number = holder.number;
				if (callsDb.database == null || !callsDb.database.isOpen()) {
					callsDb.reopen();
				}
				if (callsDb.database != null && callsDb.database.isOpen()) {
					// The holder's number is normalized before it is matched against the number
					// column.
					String cleanPhoneNumber = NumberUtils.normalizeNumber(CallsDatabase.appContext, number);
					// sqlEscapeString wraps the value in quotes and escapes embedded quotes, so
					// the number cannot break the statement.
					String query = "delete from calls_records where number = " + DatabaseUtils.sqlEscapeString(String.valueOf(cleanPhoneNumber));
					CallsDatabase.execQuietly(callsDb.database, query);
				}
				listener.fragment.refreshCallLog();
				break;
			}
			default: {
				CallsDatabase callsDb = CallsDatabase.getInstance(listener.fragment.getContext());
				long rowId = holder.rowId;
				if (callsDb.database == null || !callsDb.database.isOpen()) {
					callsDb.reopen();
				}
				if (callsDb.database != null && callsDb.database.isOpen()) {
					// The row id is a long, so it is concatenated without quoting.
					String query = "delete from calls_records where _id = " + rowId;
					CallsDatabase.execQuietly(callsDb.database, query);
				}
				// The refresh runs even when the database could not be opened and nothing was
				// deleted.
				listener.fragment.refreshCallLog();

			}
		}
	}

}
