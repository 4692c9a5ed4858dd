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
	public final boolean hasContact;
	public final boolean allowUpdate;
	public final CallLogViewHolder tag;
	public final List urls;

	/**
	 * items and urls are parallel lists. urls holds a link only for web-service rows and "!-!" for
	 * every other row. hasContact is true when the add-to-contacts row is present.
	 */
	public CallItemActionListener(CallItemLongClickListener handler, ArrayList list, String phoneNumber, boolean numberSaved, boolean associateServiceEnabled, CallLogViewHolder viewHolder, String phoneCode, ArrayList urlsList) {
		listener = handler;
		items = list;
		number = phoneNumber;
		hasContact = numberSaved;
		allowUpdate = associateServiceEnabled;
		tag = viewHolder;
		urls = urlsList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// process actions specific for call log
		CallItemLongClickListener lvcl = listener;
		// Row order: 0 copy, 1 dial, then add-to-contacts when present, then update when allowed.
		// The last two rows delete; everything in between opens urls.get(which).
		if (which >= 0 && which < items.size()) {
			CallLogViewHolder holder = tag;
			String number = this.number;
			CallsFragment context = lvcl.fragment;
			if (which == 0) {
				// copy number to clipboard - whole number
				if (!TextUtils.isEmpty(number)) {
					Context environ = context.getContext();
					ClipboardManager cm = (ClipboardManager)environ.getSystemService("clipboard");
					cm.setText(number);
					Context env = context.getContext();
					Resources res = context.getResources();
					StringBuilder sb = new StringBuilder();
					sb.append(number).append(" ").append(res.getString(R.string.copy_to_clipboard_done));
					Toast toast = ToastUtils.makeText(1, env, sb.toString());
					toast.show();
				}
			}
			else if (which == 1) {
				// start intent for dialing
				try {
					// Any failure to start the dialer is swallowed, so the tap just does nothing.
					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse((new StringBuilder()).append("tel:").append(number).toString()));
					context.startActivity(intent);
				}
				catch (Exception exception) { }
			}
			else if (hasContact && which == 2) {
				// start intent for editing
				if (!TextUtils.isEmpty(number)) {
					CallsFragment frag = context;
					Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
					intent.putExtra("phone", number);
					intent.setType("vnd.android.cursor.item/person");
					try {
						frag.startActivity(intent);
					}
					catch (ActivityNotFoundException e) { }
				}
			}
			else if (allowUpdate && (hasContact && which == 3 || !hasContact && which == 2)) {
				// request to update CID data from remote services - sequentially start CIS and MNP requests
				String query = holder.number;
				boolean forceRequest = true;
				CallsFragment cisFrag = context;
				CallLogViewHolder cisHolder = holder;
				// CIS is queued before MNP, both forced, with the holder's raw number rather than
				// the formatted one.
				CallsFragment.queueCisLookup(cisFrag, query, cisHolder, forceRequest);
				CallsFragment.queueMnpLookup(cisFrag, query, cisHolder, forceRequest);
			}
			else {
				AlertDialog.Builder builder;
				// The delete rows are found from the end because the number of optional rows
				// before them varies.
				if (which == items.size() - 1) {
					// dialog for deleting all records for the number
					builder = new AlertDialog.Builder(context.getContext());
					CancelClickListener cancelListener;
					builder.setTitle(context.getString(R.string.action_delete_all_from_history))
						   .setMessage(R.string.alertdialog_delete_all_calllog_item)
						   .setCancelable(false)
						   .setPositiveButton(android.R.string.yes, new DeleteRecordListener(lvcl, holder, 0));
					cancelListener = new CancelClickListener(0);
					builder.setNegativeButton(android.R.string.no, cancelListener);
					builder.create().show();
				}
				else if (which == items.size() - 2) {
					// dialog for deleting selected record
					builder = new AlertDialog.Builder(context.getContext());
					CancelClickListener cancelListener;
					builder.setTitle(context.getString(R.string.action_delete_from_history))
						   .setMessage(R.string.alertdialog_delete_calllog_item)
						   .setCancelable(false)
						   .setPositiveButton(android.R.string.yes, new DeleteRecordListener(lvcl, holder, 1));
					cancelListener = new CancelClickListener(1);
					builder.setNegativeButton(android.R.string.no, cancelListener);
					builder.create().show();
				}
				else {
					// open web site URL for the number
					HashMap cisCache = context.cisCache;
					if (cisCache != null) {
						cisCache.remove(holder.number);
					}
					HashMap ociCache = context.ociCache;
					if (ociCache != null) {
						ociCache.remove(holder.number);
					}
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((String)urls.get(which)));
					try {
						context.startActivity(intent);
						return;
					}
					catch (ActivityNotFoundException e) { }
				}
			}
		}
	}
}
