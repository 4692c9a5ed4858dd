/*
 * Lists the internet services kept in a named preference store and lets the user reorder, add,
 * edit, delete and import them. onCreate builds a WSInternetServicesList from the store and hands
 * its item list to a drag-and-drop ReorderableAdapter, so the list and the adapter share one
 * ArrayList. Adding or importing shows a notice dialog whose buttons go to
 * ServicesListClickListener. Editing goes through startAddEditActivity, which records the target
 * item on this activity before it launches WSAddEditServiceActivity. onActivityResult then applies
 * the edit by id or, for RESULT_OK with a document Uri, imports a service definition from an XML
 * file.
 */
package ru.lanlaren.acontactnext.webservices.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import app.runtime.BaseActivity;

import java.io.InputStream;
import java.util.ArrayList;

import prefs.PreferencesProvider;

import toast.ToastUtils;

import listeners.ItemClickListener;

import org.simpleframework.xml.core.Persister;

import ru.lanlaren.acontactnext.ui.OrderedListView;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserList;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.whosenumber.R;

import app.webservice.ServicesListClickListener;

import app.webparser.ReorderableAdapter;

public class WSServicesListActivity extends BaseActivity {
    public String sharedPrefsName;
    public PreferencesProvider servicesPrefs;
    public ReorderableAdapter servicesAdapter;
    public OrderedListView listView;
    public WSInternetServicesList servicesList;

    /**
     * Set by startAddEditActivity and read back in onActivityResult, which takes the edited item's
     * id from here and not from the result intent.
     */
    public int editItemId;
    public int editPosition;
    public boolean isNewItem;

    public final static int DEFAULT_VALUE = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cisactivity_services_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.internet_services);
        sharedPrefsName = getIntent().getStringExtra("ws_shared_prefs_name");
        // Without a store name there is nothing to load, so the screen closes before any list or
        // adapter is built.
        if (TextUtils.isEmpty(sharedPrefsName)) {
            finish();
            return;
        }
        servicesPrefs = PreferencesProvider.getPreferences(0,this, sharedPrefsName);
        // getServicesListItems returns the list's own ArrayList, and that same object goes to the
        // adapter. Changes made by addNewItem, updateItem and deleteItem therefore appear after
        // notifyDataSetChanged.
        servicesList = new WSInternetServicesList(this, sharedPrefsName, servicesPrefs);
        ArrayList<WSInternetServicesListItem> servicesListItems = servicesList.getServicesListItems();
        ReorderableAdapter adapter = new ReorderableAdapter(this, R.layout.cisordered_list_activity_item, servicesListItems);
        adapter.background = getResources().getColor(android.R.color.darker_gray);
        adapter.scale = getResources().getDisplayMetrics().density;
        StateListDrawable checkBoxDrawable = new StateListDrawable();
        checkBoxDrawable.addState(new int[]{android.R.attr.state_pressed}, getDrawable(R.drawable.outline_check_box_24));
        checkBoxDrawable.addState(new int[]{android.R.attr.state_checked}, getDrawable(R.drawable.outline_check_box_24));
        checkBoxDrawable.addState(StateSet.WILD_CARD, getDrawable(R.drawable.outline_check_box_outline_blank_24));
        adapter.selectable = true;
        adapter.movingPosition = -1;
        adapter.expandedPosition = -1;
        adapter.expandFullRow = false;
        adapter.contentRowId = R.id.topSpacer;
        adapter.bottomRowId = R.id.bottomSpacer;
        adapter.dragRowId = R.id.middleSpacer;
        adapter.menuRowId = R.id.dataItem;
        adapter.itemLayoutId = R.layout.cisordered_list_activity_item;
        adapter.nameViewId = R.id.text;
        adapter.checkBoxId = R.id.checkbox;
        adapter.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The adapter is given an editor on the same store that servicesPrefs opened.
        adapter.editor = servicesPrefs.edit();
        adapter.handleViewId = R.id.handler;
        adapter.items = servicesListItems;
        adapter.rebuildOrder();
        servicesAdapter = adapter;
        listView = findViewById(R.id.list1);
        View footerView = new View(this);
        // 80 dp of empty footer. At a density of 2.0 this is 160 pixels of blank space below the
        // last row.
        footerView.setMinimumHeight((int) (80 * getResources().getDisplayMetrics().density));
        listView.addFooterView(footerView);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setDragNDropAdapter(servicesAdapter);
        // Row clicks go to ItemClickListener with mode 3 and this activity.
        listView.setOnItemClickListener(new ItemClickListener(3, this));

    }

    /**
     * Does not open the editor directly. The agree and refuse buttons pass modes 0 and 1, with
     * this activity, to ServicesListClickListener, which decides what follows.
     */
    public void onAddServiceButtonClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_scrolled_textview, null);
        TextView messageText = view.findViewById(R.id.messageTextView);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        messageText.setText(Html.fromHtml(getString(R.string.add_internet_service_notification)));
        builder.setView(view);
        builder.setPositiveButton(R.string.agree, new ServicesListClickListener(this, 0));
        builder.setNegativeButton(R.string.refuse, new ServicesListClickListener(this, 1));
        builder.create().show();
    }

    /**
     * Static helper that takes the activity explicitly. The three edit fields are stored first
     * because onActivityResult reads editItemId when it applies request 102. A failure to start is
     * only logged, and those fields stay set.
     */
    public static void startAddEditActivity(WSServicesListActivity activity, int id, int position, boolean isNew) {
        activity.editItemId = id;
        activity.editPosition = position;
        activity.isNewItem = isNew;

        Intent intent = new Intent().setClass(activity, WSAddEditServiceActivity.class);
        intent.putExtra("itemid", activity.editItemId);
        intent.putExtra("position", activity.editPosition);
        intent.putExtra("isnew", activity.isNewItem);
        intent.putExtra("ws_shared_prefs_name", activity.sharedPrefsName);
        try {
            activity.startActivityForResult(intent, 102);
        } catch (Exception e) {
            Log.e("WSServicesListActivity", "startAddEditActivity() exception: " + e.toString());
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 102 comes from startAddEditActivity. 104 only falls through to the import check
        // below. Any other request code returns here and never reaches that check.
        switch (requestCode) {
            case 102:
                // Result codes 2, 3 and 4 mean add, update and delete of editItemId. Each changes
                // servicesList in place and then refreshes the shared adapter.
                if (resultCode == 2) {
                    servicesList.addNewItem(editItemId);
                    servicesAdapter.notifyDataSetChanged();
                } else if (resultCode == 3) {
                    servicesList.updateItem(editItemId);
                    servicesAdapter.notifyDataSetChanged();
                } else if (resultCode == 4) {
                    servicesList.deleteItem(editItemId);
                    servicesAdapter.notifyDataSetChanged();
                }
                break;
            case 104:
                break;
            default:
                return;
        }
        // Reached for requests 102 and 104. RESULT_OK is -1, so the edit results 2 to 4 never
        // enter this import branch.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {

                ContentResolver resolver = getContentResolver();
                // Takes a persistable read grant on the document before the stream is opened, so
                // the grant outlasts this activity.
                resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    // Simple XML builds the item from the file. A parse or read failure ends in
                    // the catch below, which logs it and tells the user.
                    WSInternetServicesListItem item = new Persister().read(WSInternetServicesListItem.class, in);
                    if (item != null) {
                        item.setSaveSharedPreferences(this, sharedPrefsName, servicesPrefs);
                        // Any id from the file is replaced by the next free ID and Position. For
                        // example, maxID 4 and maxPosition 4 give 5 and 5.
                        item.ID = servicesList.getNewID();
                        item.Position = servicesList.getNewPosition();
                        WSObjectResponseParserList list = item.getResponseParserList();
                        if (list != null) {
                            // Each parser entry below takes this list's prefix, so every entry is
                            // saved under the one path made from the item.
                            list.setPrefix(item.makeStorePath("parser"));
                            if (item.getResponseParserList().getResponseParserListItems() != null && item.getResponseParserList().getResponseParserListItems().size() > 0) {
                                for (int i=0; i < item.getResponseParserList().getResponseParserListItems().size(); i++) {
                                    WSObjectResponseParserListItem currentItem = item.getResponseParserList().getResponseParserListItems().get(i);
                                    currentItem.setPrefix(list.getPrefix());
                                    currentItem.SavePreferences();
                                }
                            }
                            list.SavePreferences();
                        }
                        // Saved before addNewItem, because addNewItem reloads the entry from the
                        // store by ID instead of using this object.
                        item.SavePreferences();
                        servicesList.addNewItem(item.ID);
                        servicesAdapter.notifyDataSetChanged();
                    }
                    Log.i("WSServicesListActivity", "done");

                } catch (Exception e) {
                    Log.e("WSServicesListActivity", "performImportFromFile: ", e);
                    ToastUtils.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ws_services_list_menu, menu); // Используем наш XML-файл с меню

        return true;
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Import shows the same notice as adding, but its buttons pass modes 2 and 3 to
            // ServicesListClickListener.
            case R.id.menu_import:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_scrolled_textview, null);
                TextView messageText = view.findViewById(R.id.messageTextView);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                messageText.setText(Html.fromHtml(getString(R.string.add_internet_service_notification)));
                builder.setView(view);
                builder.setPositiveButton(R.string.agree, new ServicesListClickListener(this, 2));
                builder.setNegativeButton(R.string.refuse, new ServicesListClickListener(this, 3));
                builder.create().show();
                break;
        }
        // Both handled cases still return the superclass result instead of true.
        return super.onOptionsItemSelected(menuItem);
    }

}
