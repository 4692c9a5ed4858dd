package app.permissions;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.ui.CallsFragment;
import toast.ToastUtils;

/**
 * Обработчик выбора пунктов контекстного меню элемента списка вызовов.
 */
public final class CallItemActionListener implements DialogInterface.OnClickListener {

	public final CallItemLongClickListener listener;
	public final List items;
	public final String number;
	public final boolean canAddContact;
	public final boolean allowUpdate;
	public final CallLogViewHolder holder;
	public final List urls;

	/**
	 * items and urls are parallel lists. urls holds a link only for web-service rows and "!-!" for
	 * every other row. canAddContact is true when the add-to-contacts row is present.
	 */
	public CallItemActionListener(CallItemLongClickListener handler, ArrayList list, String phoneNumber, boolean addContactRow, boolean updateRow, CallLogViewHolder viewHolder, String normalizedNumber, ArrayList urlsList) {
		listener = handler;
		items = list;
		number = phoneNumber;
		canAddContact = addContactRow;
		allowUpdate = updateRow;
		holder = viewHolder;
		urls = urlsList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// process actions specific for call log
		// Row order: 0 copy, 1 dial, then add-to-contacts when present, then update when allowed.
		// The last two rows delete; everything in between opens urls.get(which).
		if (which >= 0 && which < items.size()) {
			CallsFragment callsFragment = listener.fragment;
			if (which == 0) {
				// copy number to clipboard - whole number
				if (!TextUtils.isEmpty(number)) {
					Context context = callsFragment.getContext();
					ClipboardManager clipboard = (ClipboardManager)context.getSystemService("clipboard");
					clipboard.setText(number);
					Resources res = callsFragment.getResources();
					StringBuilder sb = new StringBuilder();
					sb.append(number).append(" ").append(res.getString(R.string.copy_to_clipboard_done));
					Toast toast = ToastUtils.makeText(Toast.LENGTH_LONG, context, sb.toString());
					toast.show();
				}
			}
			else if (which == 1) {
				// start intent for dialing
				try {
					// Any failure to start the dialer is swallowed, so the tap just does nothing.
					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse((new StringBuilder()).append("tel:").append(number).toString()));
					callsFragment.startActivity(intent);
				}
				catch (Exception exception) { }
			}
			else if (canAddContact && which == 2) {
				// start intent for editing
				if (!TextUtils.isEmpty(number)) {
					Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
					intent.putExtra("phone", number);
					intent.setType("vnd.android.cursor.item/person");
					try {
						callsFragment.startActivity(intent);
					}
					catch (ActivityNotFoundException e) { }
				}
			}
			else if (allowUpdate && (canAddContact && which == 3 || !canAddContact && which == 2)) {
				// request to update CID data from remote services - sequentially start CIS and MNP requests
				String query = holder.number;
				boolean forceRequest = true;
				// CIS is queued before MNP, both forced, with the holder's raw number rather than
				// the formatted one.
				CallsFragment.queueCisLookup(callsFragment, query, holder, forceRequest);
				CallsFragment.queueMnpLookup(callsFragment, query, holder, forceRequest);
			}
			else {
				AlertDialog.Builder builder;
				// The delete rows are found from the end because the number of optional rows
				// before them varies.
				if (which == items.size() - 1) {
					// dialog for deleting all records for the number
					builder = new AlertDialog.Builder(callsFragment.getContext());
					CancelClickListener cancelListener;
					builder.setTitle(callsFragment.getString(R.string.action_delete_all_from_history))
						   .setMessage(R.string.alertdialog_delete_all_calllog_item)
						   .setCancelable(false)
						   .setPositiveButton(android.R.string.yes, new DeleteRecordListener(listener, holder, 0));
					cancelListener = new CancelClickListener(0);
					builder.setNegativeButton(android.R.string.no, cancelListener);
					builder.create().show();
				}
				else if (which == items.size() - 2) {
					// dialog for deleting selected record
					builder = new AlertDialog.Builder(callsFragment.getContext());
					CancelClickListener cancelListener;
					builder.setTitle(callsFragment.getString(R.string.action_delete_from_history))
						   .setMessage(R.string.alertdialog_delete_calllog_item)
						   .setCancelable(false)
						   .setPositiveButton(android.R.string.yes, new DeleteRecordListener(listener, holder, 1));
					cancelListener = new CancelClickListener(1);
					builder.setNegativeButton(android.R.string.no, cancelListener);
					builder.create().show();
				}
				else {
					// open web site URL for the number
					HashMap cisCache = callsFragment.cisCache;
					if (cisCache != null) {
						cisCache.remove(holder.number);
					}
					HashMap ociCache = callsFragment.ociCache;
					if (ociCache != null) {
						ociCache.remove(holder.number);
					}
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((String)urls.get(which)));
					try {
						callsFragment.startActivity(intent);
						return;
					}
					catch (ActivityNotFoundException e) { }
				}
			}
		}
	}
}
