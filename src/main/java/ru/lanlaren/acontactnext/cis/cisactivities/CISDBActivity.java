/*
 * Shows the records kept in CisRecordStore as a list and lets the user export them to a JSON file,
 * import records from one, or clear them all. onCreate loads the records from the store and binds
 * them to CISDBItemListView. The export and import menu items open the system document picker with
 * request codes 103 and 104, and onActivityResult does the file work when the picker returns.
 * After an import the list is reloaded and the menu is rebuilt, because the export and clear-all
 * items are shown only while the list has rows.
 */
package ru.lanlaren.acontactnext.cis.cisactivities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import cis.services.CisUtils;

import app.ui.ActionDispatcher;

import dialogs.DialogClickListener;

import androidx.appcompat.app.AlertDialog;
import app.runtime.BaseActivity;

import app.calldb.CisRecordStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.lanlaren.acontactnext.cis.cisui.CISDBItemListView;
import ru.lanlaren.whosenumber.R;

public class CISDBActivity extends BaseActivity {

    public CISDBItemListView listView;
    public CisRecordStore cache;

    public final ActionDispatcher itemListener = new ActionDispatcher(7, this);

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Code 103 comes from the export picker; RESULT_OK means the user chose a destination
        // document.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            Uri uri = resultData.getData();
            if (uri != null) {
                // Mode "wt" truncates the target, so a shorter export leaves none of an older
                // file's bytes behind; try-with-resources closes the stream on success and on
                // failure.
                try (java.io.OutputStream os = this.getContentResolver().openOutputStream(uri, "wt")) {
                    // Exports the list that is bound to the view, which bindItems has already
                    // sorted, rather than reading the store again.
                    List<JSONObject> records = listView.getJsonObjectList();
                    JSONArray array = new JSONArray();
                    for (JSONObject obj : records)
                        array.put(obj);
                    // getBytes() encodes with the platform default charset, which is UTF-8 on
                    // Android.
                    os.write(array.toString().getBytes());
                    os.flush();
                    Log.i("CIS_DBActivity", "done");
                } catch (Exception e) {
                    // Any I/O or JSON failure is only logged and nothing is shown to the user.
                    Log.e("CIS_DBActivity", "performExportToFile: ", e);
                }
            }
        } else if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            Uri uri = resultData.getData();
            if (uri != null) {
                // Persists the read grant on the chosen document beyond this result.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try (java.io.InputStream is = this.getContentResolver().openInputStream(uri);
                     java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is))) {
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line terminators, so one is added back and multi-line
                        // JSON keeps its original line breaks.
                        builder.append(line).append('\n');
                    }
                    JSONArray array = CisUtils.parseJsonArray(builder.toString());
                    // A null or empty array imports nothing. Elements that are not objects give
                    // null from optJSONObject and are skipped.
                    if (array != null && array.length() > 0) {
                        for (int i=0; i<array.length(); i++) {
                            JSONObject record = array.optJSONObject(i);
                            if (record != null) {
                                // Records are saved one at a time. If one throws, the catch skips
                                // the remaining records and the list refresh, but records saved
                                // before it stay in the store.
                                cache.saveFromJson(record);
                            }
                        }
                    }
                    ArrayList<JSONObject> list = cache.loadRecords(false);
                    listView.bindItems(list, itemListener);
                    // Rebuilds the menu so onPrepareOptionsMenu sees the new row count and can
                    // show export and clear-all.
                    invalidateOptionsMenu();
                    Log.i("CIS_DBActivity", "done");
                } catch (Exception e) {
                    Log.e("CIS_DBActivity", "performImportFromFile: ", e);
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_export) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/json");
            // Suggested file name in the save picker.
            intent.putExtra(Intent.EXTRA_TITLE, "cis_cache");
            startActivityForResult(intent, 103);
        } else if (item.getItemId() == R.id.menu_import) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/json");
            startActivityForResult(intent, 104);
        } else if (item.getItemId() == R.id.menu_clearall) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.clear_all);
            // Nothing is cleared here. The dialog's two buttons hand off to DialogClickListener,
            // distinguished by 0 and 1.
            builder.setPositiveButton(R.string.clear_all, new DialogClickListener(this, 0));
            builder.setNegativeButton(R.string.custom_message_cancel, new DialogClickListener(this, 1));
            builder.show();
        }
        // Reached for every item, handled or not, so the superclass result is always returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cisactivity_dbactivity);
        cache = CisRecordStore.getInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cis_cache);
        listView = findViewById(R.id.dbItemListView);
        // Uses the same loadRecords(false) call as the import path, so both show the same set of
        // records.
        ArrayList<JSONObject> list = cache.loadRecords(false);
        listView.bindItems(list, itemListener);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ws_cache_menu, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // getChildCount equals the number of rows bindItems added, so with an empty store export
        // and clear-all are hidden while import stays available.
        menu.findItem(R.id.menu_export).setVisible(listView.getChildCount() > 0);
        menu.findItem(R.id.menu_clearall).setVisible(listView.getChildCount() > 0);
        return true;
    }

}
