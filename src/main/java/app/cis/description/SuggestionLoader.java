/*
 * Loads autocomplete suggestions for a review title or comment from the local CIS record store on
 * a background thread. It then attaches them to an AutoCompleteTextView on the UI thread.
 * doInBackground reopens the database once if it is closed, reads the distinct stored values for
 * the given category, and returns them de-duplicated and sorted. It returns null when the database
 * stays closed or nothing is found. onPostExecute installs an adapter only for a non-empty list,
 * so an empty result leaves the view's existing adapter in place.
 */
package app.cis.description;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.AutoCompleteTextView;

import app.calldb.CisRecordStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Queries CIS local db and shows results in AutoCompleteTextView after load */
public final class SuggestionLoader extends AsyncTask<Void, Void, List<String>> {

	public final Context context;
	public final AutoCompleteTextView view;
	/**
	 * Category label, matched against di_nickname in both queries.
	 */
	public final String nickname;
	/**
	 * true reads stored review titles (di_displayname). false reads stored review comments
	 * (di_notes).
	 */
	public final boolean includeTitle;
	public final CisRecordStore recordStore;
	/**
	 * Constructor
	 * @param view view to set completion suggestion
	 * @param nickname category name to search
	 * @param includeTitle pass true if search title
	 * @param context context
	 */
	public SuggestionLoader(Context context, AutoCompleteTextView view, String nickname, boolean includeTitle) {
		super();
		this.view = view;
		this.context = context;
		this.nickname = nickname;
		this.includeTitle = includeTitle;
		recordStore = CisRecordStore.getInstance(context);
	}

	@Override
	public List<String> doInBackground(Void... params) {
		List<String> suggestions;
		if (includeTitle) {
			// Reopens once. If the database is still missing or closed afterwards, the task yields
			// null and the view is left unchanged.
			if( (recordStore.database==null) || (!recordStore.database.isOpen()) ) {
				recordStore.reopen();
			}
			if( (recordStore.database==null) || (!recordStore.database.isOpen()) ) {
				return null;
			}
			String query = "SELECT DISTINCT di_displayname from cis_records where t_displayname='user_review_title' and di_nickname=?";

			Cursor cursor = null;
			suggestions = new ArrayList<String>();
			try {
				// String.valueOf turns a null nickname into the text "null", so the query still
				// runs and simply matches that literal.
				cursor = recordStore.database.rawQuery(query, new String[] { String.valueOf(nickname) });
				if( (cursor != null) && (cursor.moveToFirst()) ) {
					do {
						String suggestion = cursor.getString(0);
						suggestions.add(suggestion);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			if( (recordStore.database==null) || (!recordStore.database.isOpen()) ) {
				recordStore.reopen();
			}
			if( (recordStore.database==null) || (!recordStore.database.isOpen()) ) {
				return null;
			}
			String query = "SELECT DISTINCT di_notes from cis_records where t_notes='user_review_comment' and di_nickname=?";

			Cursor cursor = null;
			suggestions = new ArrayList<String>();
			try {
				cursor = recordStore.database.rawQuery(query, new String[] { String.valueOf(nickname) });
				if( (cursor != null) && (cursor.moveToFirst()) ) {
					do {
						String suggestion = cursor.getString(0);
						suggestions.add(suggestion);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// Collapses any repeats and sorts in String natural order, which is case-sensitive. For
		// example, beta, Alpha, alpha becomes Alpha, alpha, beta.
		HashSet<String> unique = new HashSet<String>(suggestions);
		if (unique.size() > 0) {
			List<String> finalSuggestions =
					new ArrayList<String>( unique );
			Collections.sort(finalSuggestions);
			return finalSuggestions;
		}

		// An empty result is returned as null, so onPostExecute has only one absent case to test.
		return null;
	}

	@Override
	public void onPostExecute(List<String> result) {
		super.onPostExecute(result);

		if ((result != null) && (result.size() > 0)) {
			TextListAdapter listAdapter =
					new TextListAdapter(context, result);
			view.setAdapter(listAdapter);
			// AutoCompleteTextView treats a threshold of 0 as 1, so suggestions appear after the
			// first typed character.
			view.setThreshold(0);
		}
	}
}
