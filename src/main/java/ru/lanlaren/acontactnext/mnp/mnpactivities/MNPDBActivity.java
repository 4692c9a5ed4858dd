/*
 * Shows the cached records from MnpDbHelper as a list. The user can export them to a JSON
 * document, import them from one, or clear them all after a confirmation dialog. onCreate fills
 * itemListView from queryAllRecords. The menu handler starts a create-document or open-document
 * request, and onActivityResult finishes that request by matching its code. Export writes the list
 * view's own record list as one JSON array. Import saves each object in the array to the database,
 * then reloads the list and rebuilds the menu, so export and clear-all appear once rows exist.
 */
package ru.lanlaren.acontactnext.mnp.mnpactivities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import cis.services.CisUtils;

import app.ui.ActionDispatcher;

import androidx.appcompat.app.AlertDialog;
import app.runtime.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import app.db.MnpDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import dialogs.DialogClickListener;

import ru.lanlaren.acontactnext.mnp.mnpui.MNPDBItemListView;
import ru.lanlaren.whosenumber.R;

public class MNPDBActivity
        extends BaseActivity
{
    private static final String TAG = "MNPDBActivity";
    /**
     * Request codes tie each picker result back to its action in onActivityResult, so the two
     * values must differ.
     */
    private final static int REQUEST_CODE_EXPORT = 103;
    private final static int REQUEST_CODE_IMPORT = 104;

    public MNPDBItemListView itemListView;
    public MnpDbHelper cacheManager;
    /**
     * One dispatcher is shared by every row the list view builds, both at start and after each
     * import.
     */
    public final ActionDispatcher listener = new ActionDispatcher(9, this);

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker writes nothing.
        if (requestCode == REQUEST_CODE_EXPORT && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // The "wt" mode truncates an existing document, so exporting again to the same
                // file replaces its contents rather than leaving trailing bytes from a longer
                // earlier export.
                try (OutputStream outputStream = getContentResolver().openOutputStream(uri, "wt")) {
                    // Exports the list that showItems last received and sorted, not a fresh
                    // database query.
                    List records = itemListView.getJsonObjectList();
                    JSONArray array = new JSONArray();
                    JSONObject record;
                    // The loop's update clause appends each record after the body casts it, so
                    // every element must be a JSONObject.
                    for (Iterator iterator = records.iterator(); iterator.hasNext(); array.put(record))
                        record = (JSONObject)iterator.next();

                    // getBytes encodes with the platform default charset.
                    outputStream.write(array.toString().getBytes());
                    outputStream.flush();
                    Log.i(TAG, "done");
                } catch (Exception e)
                {
                    Log.e(TAG, "performExportToFile: ", e);
                    return;
                }
            }
        } else if (requestCode == REQUEST_CODE_IMPORT && resultCode == Activity.RESULT_OK)
        {
            Uri uri = data.getData();
            if (uri != null)
            {
                // Keeps read access to the picked document across restarts.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try (InputStream inputStream = getContentResolver().openInputStream(uri);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)))
                {
                    // The reader drops line breaks, so each line is rejoined with '\n' before the
                    // text goes to the parser.
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                        stringBuilder.append('\n');
                    }
                    JSONArray imported = CisUtils.parseJsonArray(stringBuilder.toString());
                    // A null or empty array saves nothing, yet the list and menu are still
                    // refreshed below.
                    if (imported != null && imported.length() > 0) {
                        JSONObject record;
                        // optJSONObject returns null for non-object entries, which are skipped.
                        // Objects are saved one at a time, so an exception midway keeps the
                        // earlier records but skips the reload below.
                        for(int i = 0; i < imported.length(); i++)
                            if((record = imported.optJSONObject(i)) != null)
                                cacheManager.saveFromJson(record);
                    }
                    itemListView.showItems(cacheManager.queryAllRecords(), listener);
                    // Menu visibility depends on the list's row count, so the menu is rebuilt
                    // after the rows change.
                    invalidateOptionsMenu();
                    Log.i(TAG, "done");
                } catch (Exception e)
                {
                    Log.e(TAG, "performImportFromFile: ", e);
                }
            }
        }
    }
    public final boolean onOptionsItemSelected(MenuItem selectedItem)
    {
        int id = selectedItem.getItemId();
        // Every branch falls through to the superclass call, and its result is returned.
        if (id == android.R.id.home)
            finish();
        else if (id == R.id.menu_export)
        {
            Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
            exportIntent.setType("application/json");
            // This is only a suggested file name, and the user can change it in the picker.
            exportIntent.putExtra(Intent.EXTRA_TITLE, "mnp_cache");
            startActivityForResult(exportIntent, REQUEST_CODE_EXPORT);
        } else if (id == R.id.menu_import)
        {
            Intent importIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            importIntent.addCategory(Intent.CATEGORY_OPENABLE);
            importIntent.setType("application/json");
            startActivityForResult(importIntent, REQUEST_CODE_IMPORT);
        } else if (id == R.id.menu_clearall)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.clear_all);
            // Being cancelable, the dialog can be dismissed with back and no action is taken.
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.clear_all, new DialogClickListener(this, 0));
            builder.setNegativeButton(R.string.custom_message_cancel, new DialogClickListener(this, 1));
            builder.show();
        }
        return super.onOptionsItemSelected(selectedItem);
    }

    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mnpactivity_dbactivity);
        // The helper must be set before the list is filled or a picker result arrives, since both
        // use it.
        cacheManager = MnpDbHelper.getInstance(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.mnp_cache);
        itemListView = findViewById(R.id.mnpDBItemListView);
        // Rows are added here, so the row count that onPrepareOptionsMenu checks is ready when the
        // menu is first built.
        itemListView.showItems(cacheManager.queryAllRecords(), listener);
    }

    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ws_cache_menu, menu);
        return true;
    }

    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem exportItem = menu.findItem(R.id.menu_export);
        // Export and clear-all show only when at least one row was added; the import item is left
        // as inflated, so an empty cache can still be filled.
        boolean visible = itemListView.getChildCount() > 0;
        exportItem.setVisible(visible);
        menu.findItem(R.id.menu_clearall).setVisible(itemListView.getChildCount() > 0);
        return true;
    }
}
