/*
 * Lets the user edit one internet lookup service that is stored in shared preferences, then save
 * it, export it as XML or delete it. onCreate reads the preferences name, item id, position and
 * new-item flag from the intent and loads the item; if anything is missing it finishes at once. It
 * then fills the form and builds one parser view for each stored response parser. The item, its
 * config flags and the chosen request method index are kept in public fields, where the listener
 * and task objects built with this activity can reach them. Save copies the form back into the
 * item and persists it, and the menu's state follows hasValidUrl.
 */
package ru.lanlaren.acontactnext.webservices.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import callutil.QueryBuilder;

import app.runtime.BaseActivity;

import app.webservice.AddEditTask;
import webservice.CountryCodeClickListener;
import webservice.DialogButtonListener;
import webservice.FieldTextWatcher;
import webservice.DayLimitClickListener;
import webservice.MaxNumberLengthClickListener;
import webservice.MinNumberLengthClickListener;
import webservice.MonthLimitClickListener;
import webservice.NameClickListener;
import webservice.OpenUrlClickListener;
import webservice.OpenUrlTitleClickListener;
import webservice.FabClickListener;
import webservice.JsonSettingsClickListener;
import webservice.NumberPrefixClickListener;
import webservice.RegionNamesClickListener;
import webservice.UrlClickListener;
import app.webservice.EditorKeyboardListener;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.OutputStream;
import java.util.List;

import widget.AutoCompleteItemClickListener;

import org.simpleframework.xml.core.Persister;

import ru.lanlaren.acontactnext.ui.AGTextInputLayout;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItemConfig;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSRequestMethods;
import ru.lanlaren.acontactnext.webservices.model.WSResponceDataItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnext.webservices.model.WSSpanDataItem;
import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

import prefs.PreferencesProvider;

import toast.ToastUtils;

import service.ServiceChecker;

import numbers.NumberUtils;

public class WSAddEditServiceActivity extends BaseActivity {

    /**
     * Built in onCreate from the item's save-preferences name. Its four open-URL flags decide
     * whether each open-URL field is shown, saved, delay-checked and counted by hasValidUrl.
     */
    public WSInternetServicesListItemConfig config;

    public boolean hasChanges = false;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity.
     * onResume posts the check tasks to it and onPause removes them.
     */
    public final Handler handler = new Handler();
    /**
     * Eight check tasks, each given this activity and a distinct int from 0 to 7. They are final,
     * so onResume and onPause can remove and repost the same instances.
     */
    public final AddEditTask urlCheckTask = new AddEditTask(this, 7);
    public final AddEditTask openUrlCheckTask = new AddEditTask(this, 6);
    public final AddEditTask jsonCheckTask = new AddEditTask(this, 5);
    public final AddEditTask nameCheckTask = new AddEditTask(this, 1);
    public final AddEditTask dayLimitCheckTask = new AddEditTask(this, 3);
    public final AddEditTask minLengthCheckTask = new AddEditTask(this, 0);
    public final AddEditTask monthLimitCheckTask = new AddEditTask(this, 4);
    public final AddEditTask maxLengthCheckTask = new AddEditTask(this, 2);
    /**
     * Each form view is bound by findViewById in onCreate and stays null until then.
     */
    public AGTextInputLayout nameLayout;
    public AGTextInputLayout urlLayout;
    public AGTextInputLayout openUrlLayout;
    public AGTextInputLayout openUrlTitleLayout;
    public SwitchMaterial openUrlForContactSwitch;
    public SwitchMaterial openUrlForUnknownNumberSwitch;
    public AGTextInputLayout minNumberLengthLayout;
    public AGTextInputLayout dayLimitLayout;
    public AGTextInputLayout monthLimitLayout;
    public AGTextInputLayout maxNumberLengthLayout;
    public AGTextInputLayout jsonSettingsLayout;
    public AGTextInputLayout countryCodeLayout;
    public AGTextInputLayout regionNamesLayout;
    public AGTextInputLayout numberPrefixLayout;
    public AGTextInputLayout requestMethodLayout;
    public LayoutInflater inflater;
    public LinearLayout responseParsersLayout;
    public ExtendedFloatingActionButton floatingActionButton;
    /**
     * Taken from the intent extras "ws_shared_prefs_name", "itemid", "position" and "isnew".
     * itemId and position default to -1 when absent, and isNew defaults to false.
     */
    public String sharedPrefsName;
    public int itemId;
    public int position;
    public boolean isNew;
    /**
     * Index into the request method adapter. onCreate sets it from the item's stored method id,
     * and save reads it to look up the method to store.
     */
    public int requestMethodIndex;
    /**
     * The service being edited. It stays null if loading failed, and in that case onCreate
     * finishes before any form field is filled.
     */
    public WSInternetServicesListItem servicesListItem;
    public ArrayAdapter requestMethodAdapter;
    /**
     * Captured in onPrepareOptionsMenu, and null until the menu has been prepared once, which is
     * why onCreate checks it before use.
     */
    public MenuItem saveMenuItem;

    // Returns true when both lengths are set and the maximum is below the minimum.
    public static boolean isLengthRangeInvalid(WSAddEditServiceActivity activity) {
        // Empty or unparsable text, such as "abc" or a number too large for an int, leaves the
        // value at 0. The final test then treats 0 as unset.
        int intMinLength = 0;
        if (activity.minNumberLengthLayout.getEditText().getText().length() > 0) {
            try {
                intMinLength = Integer.valueOf(activity.minNumberLengthLayout.getEditText().getText().toString());
            } catch (Exception ignored) {
            }
        }
        int intMaxLength = 0;
        if (activity.maxNumberLengthLayout.getEditText().getText().length() > 0) {
            try {
                intMaxLength = Integer.valueOf(activity.maxNumberLengthLayout.getEditText().getText().toString());
            } catch (Exception ignored) {
            }
        }
        // Example: min "10" and max "7" give true. Min "10" and max "" give false because max
        // stays 0. Min "7" and max "7" give false.
        return intMinLength > 0 && intMaxLength > 0 && intMaxLength < intMinLength;
    }

    /**
     * Receives the document chosen by the export picker started with request code 103.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled picker or any other request code is ignored.
        if (requestCode != 103 || resultCode != RESULT_OK) return;
        Uri uri = resultData.getData();
        if (uri != null) {
            // Mode "wt" opens the document for writing and truncates it, so a shorter export
            // leaves no old bytes at the end. The try-with-resources block closes the stream.
            try (OutputStream fileout = getContentResolver().openOutputStream(uri, "wt")) {
                (new Persister()).write(servicesListItem, fileout);
                fileout.flush();
                Log.i("WSAddEditServiceAct", "done");
            } catch (Exception e) {
                Log.e("WSAddEditServiceAct", "performExportToFile: ", e);
                ToastUtils.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ws_add_edit_service_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // This local shadows the itemId field; here it holds the menu item's id.
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_export) {
            // Opens the system document picker to create an XML file, offering the service name as
            // the file title. The chosen location comes back to onActivityResult with code 103.
            Intent fileintent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            fileintent.addCategory(Intent.CATEGORY_OPENABLE);
            fileintent.setType("text/xml");
            fileintent.putExtra(Intent.EXTRA_TITLE, nameLayout.getEditText().getText().toString());
            startActivityForResult(fileintent, 103);
        } else if (itemId == R.id.menu_save) {
            // The text fields are copied into the item unchanged, empty strings included.
            servicesListItem.setName(nameLayout.getEditText().getText().toString());
            servicesListItem.setUrl(urlLayout.getEditText().getText().toString());
            servicesListItem.setJsonSettings(jsonSettingsLayout.getEditText().getText().toString());
            servicesListItem.setNumberPrefix(numberPrefixLayout.getEditText().getText().toString());
            servicesListItem.setCountryCode(countryCodeLayout.getEditText().getText().toString());
            servicesListItem.setRegionNames(regionNamesLayout.getEditText().getText().toString());

            // The adapter entry at requestMethodIndex is cast to WSSpanDataItem. If that entry is
            // null, method id 1 is stored instead.
            WSSpanDataItem methodItem = (WSSpanDataItem) ((AutoCompleteTextView) requestMethodLayout.getEditText()).getAdapter().getItem(requestMethodIndex);
            if (methodItem != null) {
                servicesListItem.setRequestMethod(methodItem.getMethodId());
            } else {
                servicesListItem.setRequestMethod(1);
            }
            // Open-URL values are written only when the config enables them. Otherwise the item
            // keeps the values it was loaded with.
            if (config.isOpenUrlEnabled())
                servicesListItem.setOpenUrl(openUrlLayout.getEditText().getText().toString());

            if (config.isOpenUrlTitleEnabled())
                servicesListItem.setOpenUrlTitle(openUrlTitleLayout.getEditText().getText().toString());

            if (config.isOpenUrlForContactEnabled())
                servicesListItem.setOpenUrlForContact(openUrlForContactSwitch.isChecked());

            if (config.isOpenUrlForUnknownNumberEnabled())
                servicesListItem.setOpenUrlForUnknownNumber(openUrlForUnknownNumberSwitch.isChecked());

            // Each of the four numeric fields follows the same rule: empty or unparsable text is
            // stored as 0. For example "15" becomes 15, "" becomes 0 and "1.5" becomes 0. A
            // negative entry such as "-3" parses and is stored as it is.
            if (minNumberLengthLayout.getEditText().getText().length() > 0) {
                try {
                    int intMinLength = Integer.valueOf(minNumberLengthLayout.getEditText().getText().toString());
                    servicesListItem.setMinNumberLength(intMinLength);
                } catch (Exception ignored) {
                    servicesListItem.setMinNumberLength(0);
                }
            } else {
                servicesListItem.setMinNumberLength(0);
            }

            if (dayLimitLayout.getEditText().getText().length() > 0) {
                try {
                    int intDayLimit = Integer.valueOf(dayLimitLayout.getEditText().getText().toString());
                    servicesListItem.setDayLimit(intDayLimit);
                } catch (Exception ignored) {
                    servicesListItem.setDayLimit(0);
                }
            } else {
                servicesListItem.setDayLimit(0);
            }

            if (monthLimitLayout.getEditText().getText().length() > 0) {
                try {
                    int intMonthLimit = Integer.valueOf(monthLimitLayout.getEditText().getText().toString());
                    servicesListItem.setMonthLimit(intMonthLimit);
                } catch (Exception ignored) {
                    servicesListItem.setMonthLimit(0);
                }
            } else {
                servicesListItem.setMonthLimit(0);
            }

            if (maxNumberLengthLayout.getEditText().getText().length() > 0) {
                try {
                    int intMaxLength = Integer.valueOf(maxNumberLengthLayout.getEditText().getText().toString());
                    servicesListItem.setMaxNumberLength(intMaxLength);
                } catch (Exception ignored) {
                    servicesListItem.setMaxNumberLength(0);
                }
            } else {
                servicesListItem.setMaxNumberLength(0);
            }
            // The item is persisted first, then each response parser is saved on its own.
            servicesListItem.SavePreferences();

            // Every child of responseParsersLayout is cast to WSResponseParserView.
            // getEditorsValues is called on each one before its list item is fetched and saved,
            // and null items are skipped.
            for (int i = 0; i < responseParsersLayout.getChildCount(); i++) {
                WSResponseParserView view = (WSResponseParserView) responseParsersLayout.getChildAt(i);
                if (view != null) {
                    view.getEditorsValues();
                    WSObjectResponseParserListItem listItem = view.getResponseParserListItem();
                    if (listItem != null) {
                        listItem.SavePreferences();
                    }
                }
            }
            // RESULT_FIRST_USER is 1, so a new item returns 2 and an edited item returns 3. This
            // lets the caller tell the two apart.
            setResult(isNew ? RESULT_FIRST_USER + 1 : RESULT_FIRST_USER + 2);
            finish();
        } else if (itemId == R.id.menu_delete) {
            // The message is the service label, then the quoted name if the name field is not
            // empty, then the confirmation question. The dialog cannot be cancelled, so one of the
            // two buttons must be pressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message;
            message = getString(R.string.cis_internet_service);
            if (!QueryBuilder.isEmpty(nameLayout)) {
              message += "\n\"" + nameLayout.getEditText().getText().toString() + "\"";
            }
            message += "\n\n" + getString(R.string.are_you_sure);
            // Both buttons go to DialogButtonListener with this activity: 1 for yes and 0 for no.
            builder.setTitle(R.string.menu_deleteContact)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes,
                            new DialogButtonListener(this, 1))
                    .setNegativeButton(android.R.string.no,
                            new DialogButtonListener(this, 0));
            builder.create().show();
        }
        // Every branch, the handled ones included, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters here: views are bound and listeners attached first, then the intent is
        // read and the item loaded, and only then are fields filled. Filling a field fires the
        // watchers attached here.
        setContentView(R.layout.wsactivity_add_service);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameLayout = findViewById(R.id.name);
        urlLayout = findViewById(R.id.url);
        minNumberLengthLayout = findViewById(R.id.minNumberLength);
        dayLimitLayout = findViewById(R.id.dayLimit);
        monthLimitLayout = findViewById(R.id.monthLimit);
        maxNumberLengthLayout = findViewById(R.id.maxNumberLength);
        requestMethodLayout = findViewById(R.id.requestMethodId);
        jsonSettingsLayout = findViewById(R.id.jsonSettings);
        numberPrefixLayout = findViewById(R.id.numberPrefix);
        countryCodeLayout = findViewById(R.id.countryCode);
        regionNamesLayout = findViewById(R.id.regionNames);
        openUrlLayout = findViewById(R.id.openUrl);
        openUrlTitleLayout = findViewById(R.id.openUrlTitle);
        openUrlForContactSwitch = findViewById(R.id.openUrlForContact);
        openUrlForUnknownNumberSwitch = findViewById(R.id.openUrlForUnknownNumber);

        responseParsersLayout = findViewById(R.id.responseParsers);
        // Used by createResponseParserView to inflate each parser section.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new FabClickListener(this));
        // Each watched field gets a FieldTextWatcher with its own int, 0 to 7, and each end icon
        // gets a listener class of its own.
        urlLayout.getEditText().addTextChangedListener(new FieldTextWatcher(this, 4));
        urlLayout.setEndIconOnClickListener(new UrlClickListener(this));
        openUrlLayout.getEditText().addTextChangedListener(new FieldTextWatcher(this, 5));
        openUrlLayout.setEndIconOnClickListener(new OpenUrlClickListener(this));
        openUrlTitleLayout.setEndIconOnClickListener(new OpenUrlTitleClickListener(this));
        nameLayout.getEditText().addTextChangedListener(new FieldTextWatcher(this, 6));
        nameLayout.setEndIconOnClickListener(new NameClickListener(this));
        jsonSettingsLayout.getEditText().addTextChangedListener(new FieldTextWatcher(this, 7));
        jsonSettingsLayout.setEndIconOnClickListener(new JsonSettingsClickListener(this));
        numberPrefixLayout.setEndIconOnClickListener(new NumberPrefixClickListener(this));
        countryCodeLayout.setEndIconOnClickListener(new CountryCodeClickListener(this));

        regionNamesLayout.setEndIconOnClickListener(new RegionNamesClickListener(this));
        minNumberLengthLayout.getEditText().addTextChangedListener(new FieldTextWatcher(this, 0));
        minNumberLengthLayout.setEndIconOnClickListener(new MinNumberLengthClickListener(this));
        dayLimitLayout.getEditText().addTextChangedListener(new FieldTextWatcher(this, 1));
        dayLimitLayout.setEndIconOnClickListener(new DayLimitClickListener(this));
        monthLimitLayout.getEditText().addTextChangedListener(new FieldTextWatcher(this, 2));
        monthLimitLayout.setEndIconOnClickListener(new MonthLimitClickListener(this));
        maxNumberLengthLayout.getEditText().addTextChangedListener(new FieldTextWatcher(this, 3));
        maxNumberLengthLayout.setEndIconOnClickListener(new MaxNumberLengthClickListener(this));
        ((AutoCompleteTextView) requestMethodLayout.getEditText()).setOnItemClickListener(new AutoCompleteItemClickListener(2, this));

        ServiceChecker.check(this, new EditorKeyboardListener(this));

        // onCreate finds the selected index by searching getRequestMethods and then applies it to
        // this adapter. getRequestMethodsArray must therefore list the methods in the same order.
        requestMethodAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, WSRequestMethods.getInstance().getRequestMethodsArray());
        ((AutoCompleteTextView) requestMethodLayout.getEditText()).setAdapter(requestMethodAdapter);

        Intent intent = getIntent();
        sharedPrefsName = intent.getStringExtra("ws_shared_prefs_name");
        itemId = intent.getIntExtra("itemid", -1);
        position = intent.getIntExtra("position", -1);
        isNew = intent.getBooleanExtra("isnew", false);

        // The item is loaded only when all three extras are present. A -1 from getIntExtra marks
        // an extra as missing.
        if (!TextUtils.isEmpty(sharedPrefsName) && itemId != -1 && position != -1) {
            PreferencesProvider preferencesProvider = PreferencesProvider.getPreferences(MODE_PRIVATE, this, sharedPrefsName);
            servicesListItem = (new WSInternetServicesListItem(this, sharedPrefsName, preferencesProvider, itemId)).LoadPreferences();
        }
        // Without a loaded item nothing below can run, so the activity closes right away.
        if (servicesListItem == null) {
            finish();
            return;
        }
        config = new WSInternetServicesListItemConfig(servicesListItem.getSaveSharedPreferencesName());
        // Stores the list position passed by the caller on the item.
        servicesListItem.Position = position;
        nameLayout.getEditText().setText(servicesListItem.getName());
        urlLayout.getEditText().setText(servicesListItem.getUrl());

        int requestMethodId = servicesListItem.getRequestMethod();

        // A linear search for the stored method id. If no method matches, the index stays 0 and
        // the first method is shown. For example, a stored id absent from the list selects entry
        // 0, and saving would then store that entry's id.
        int requestMethodIndex = 0;
        List<WSSpanDataItem> requestMethods = WSRequestMethods.getInstance().getRequestMethods();
        for (int j = 0, requestMethodsSize = requestMethods.size(); j < requestMethodsSize; j++) {
            WSSpanDataItem requestMethod = requestMethods.get(j);
            if (requestMethod.getMethodId() == requestMethodId) {
                requestMethodIndex = j;
                break;
            }
        }
        // This field assignment is what the save action reads. Passing false to setText fills the
        // text without running the dropdown filter.
        this.requestMethodIndex = requestMethodIndex;
        ((AutoCompleteTextView) requestMethodLayout.getEditText()).setText(((AutoCompleteTextView) requestMethodLayout.getEditText()).getAdapter().getItem(this.requestMethodIndex).toString(), false);


        // A zero or negative stored value shows as an empty field, and save writes an empty field
        // back as 0. So a stored -3 becomes 0 after an unchanged save.
        if (servicesListItem.getMinNumberLength() > 0) {
            minNumberLengthLayout.getEditText().setText(String.valueOf(servicesListItem.getMinNumberLength()));
        } else {
            minNumberLengthLayout.getEditText().setText("");
        }
        if (servicesListItem.getDayLimit() > 0) {
            dayLimitLayout.getEditText().setText(String.valueOf(servicesListItem.getDayLimit()));
        } else {
            dayLimitLayout.getEditText().setText("");
        }
        if (servicesListItem.getMonthLimit() > 0) {
            monthLimitLayout.getEditText().setText(String.valueOf(servicesListItem.getMonthLimit()));
        } else {
            monthLimitLayout.getEditText().setText("");
        }
        if (servicesListItem.getMaxNumberLength() > 0) {
            maxNumberLengthLayout.getEditText().setText(String.valueOf(servicesListItem.getMaxNumberLength()));
        } else {
            maxNumberLengthLayout.getEditText().setText("");
        }
        jsonSettingsLayout.getEditText().setText(servicesListItem.getJsonSettings());
        numberPrefixLayout.getEditText().setText(servicesListItem.getNumberPrefix());
        countryCodeLayout.getEditText().setText(servicesListItem.getCountryCode());
        regionNamesLayout.getEditText().setText(servicesListItem.getRegionNames());

        // Open-URL views that the config disables are removed from the layout with GONE and are
        // not filled.
        if (config.isOpenUrlEnabled()) {
            openUrlLayout.getEditText().setText(servicesListItem.getOpenUrl());
        } else {
            openUrlLayout.setVisibility(View.GONE);
        }

        if (config.isOpenUrlTitleEnabled()) {
            openUrlTitleLayout.getEditText().setText(servicesListItem.getOpenUrlTitle());
        } else {
            openUrlTitleLayout.setVisibility(View.GONE);
        }
        if (config.isOpenUrlForContactEnabled()) {
            openUrlForContactSwitch.setChecked(servicesListItem.isOpenUrlForContact());
        } else {
            openUrlForContactSwitch.setVisibility(View.GONE);
        }
        if (config.isOpenUrlForUnknownNumberEnabled()) {
            openUrlForUnknownNumberSwitch.setChecked(servicesListItem.isOpenUrlForUnknownNumber());
        } else {
            openUrlForUnknownNumberSwitch.setVisibility(View.GONE);
        }

        // One parser view is added for each stored parser, in list order.
        if (servicesListItem.getResponseParserList().getResponseParserListItems().size() > 0) {

            for (int i = 0; i < servicesListItem.getResponseParserList().getResponseParserListItems().size(); i++) {
                WSResponseParserView view = createResponseParserView((WSObjectResponseParserListItem) servicesListItem.getResponseParserList().getResponseParserListItems().get(i));
                responseParsersLayout.addView(view);
            }
        }
        if (isNew)
            getSupportActionBar().setTitle(R.string.cis_add_service);
        else
            getSupportActionBar().setTitle(R.string.cis_edit_service);
        // This only takes effect if the menu was already prepared; otherwise onPrepareOptionsMenu
        // sets the enabled state.
        if (saveMenuItem != null)
            saveMenuItem.setEnabled(hasValidUrl());
    }

    /**
     * Delete is hidden for new items, and save is enabled only when hasValidUrl passes. Export is
     * shown only when the name has non-whitespace text, so a name of "  " hides it.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_delete);
        item.setVisible(!isNew);
        saveMenuItem = menu.findItem(R.id.menu_save);
        saveMenuItem.setEnabled(hasValidUrl());
        item = menu.findItem(R.id.menu_export);
        item.setVisible(nameLayout != null && nameLayout.getEditText() != null && nameLayout.getEditText().getText() != null && !TextUtils.isEmpty(nameLayout.getEditText().getText().toString().trim()));
        return true;
    }

    /**
     * The view is inflated with attachToRoot false, so the caller adds it. A null list item gives
     * a bare section with an add icon and no adapters or values. A non-null item gets three
     * adapters, a selection in each and all of its text and switch values.
     */
    public final WSResponseParserView createResponseParserView(WSObjectResponseParserListItem responseParserListItem) {
        WSResponseParserView responseParserView = (WSResponseParserView) inflater.inflate(R.layout.cisresponse_parser_view_layout, responseParsersLayout, false);
        int servicesType = servicesListItem.getServicesType();
        EditorKeyboardListener editorListener = new EditorKeyboardListener(this);
        responseParserView.responseParserListItem = responseParserListItem;
        responseParserView.editorListener = editorListener;
        if (responseParserListItem != null) {
            // The three adapters come from the parser methods for this service's type. Each
            // selection is found by id in the matching list, so each array must share its list's
            // order.
            responseParserView.dataItemAdapter = new ArrayAdapter<>(responseParserView.getContext(), android.R.layout.simple_list_item_1, WSResponceParserMethods.getInstance(servicesType).getResponceDataItemsArray());
            ((AutoCompleteTextView) responseParserView.dataItemIdLayout.getEditText()).setAdapter(responseParserView.dataItemAdapter);
            responseParserView.processingMethodAdapter = new ArrayAdapter<>(responseParserView.getContext(), android.R.layout.simple_list_item_1, WSResponceParserMethods.getInstance(servicesType).getResponceProcessingMethodsArray());
            ((AutoCompleteTextView) responseParserView.processingMethodLayout.getEditText()).setAdapter(responseParserView.processingMethodAdapter);
            responseParserView.dataTypeAdapter = new ArrayAdapter<>(responseParserView.getContext(), android.R.layout.simple_list_item_1, WSResponceParserMethods.getInstance(servicesType).getDataTypesArray());
            ((AutoCompleteTextView) responseParserView.dataTypeLayout.getEditText()).setAdapter(responseParserView.dataTypeAdapter);

            // As with the request method, an id that is not found falls back to index 0. The same
            // holds for the processing method and the data type below.
            int dataItemId = responseParserListItem.getDataItemId();
            int dataItemIndex = 0;
            List<WSResponceDataItem> dataItems = WSResponceParserMethods.getInstance(servicesType).getResponceDataItems();
            for (int j = 0, dataItemsSize = dataItems.size(); j < dataItemsSize; j++) {
                if (dataItems.get(j).getMethodId() == dataItemId) {
                    dataItemIndex = j;
                    break;
                }
            }
            responseParserView.dataItemPosition = dataItemIndex;
            ((AutoCompleteTextView) responseParserView.dataItemIdLayout.getEditText()).setText(((AutoCompleteTextView) responseParserView.dataItemIdLayout.getEditText()).getAdapter().getItem(responseParserView.dataItemPosition).toString(), false);

            int processingMethodId = responseParserListItem.getProcessingMethodId();
            int processingMethodIndex = 0;
            List<WSSpanDataItem> processingMethods = WSResponceParserMethods.getInstance(servicesType).getProcessingMethods();
            for (int j = 0, processingMethodsSize = processingMethods.size(); j < processingMethodsSize; j++) {
                if (processingMethods.get(j).getMethodId() == processingMethodId) {
                    processingMethodIndex = j;
                    break;
                }
            }
            responseParserView.processingMethodPosition = processingMethodIndex;
            ((AutoCompleteTextView) responseParserView.processingMethodLayout.getEditText()).setText(((AutoCompleteTextView) responseParserView.processingMethodLayout.getEditText()).getAdapter().getItem(responseParserView.processingMethodPosition).toString(), false);

            int dataType = responseParserListItem.getDataType();
            int dataTypeIndex = 0;
            List<WSSpanDataItem> dataTypes = WSResponceParserMethods.getInstance(servicesType).getDataTypes();
            for (int j = 0, dataTypesSize = dataTypes.size(); j < dataTypesSize; j++) {
                if (dataTypes.get(j).getMethodId() == dataType) {
                    dataTypeIndex = j;
                    break;
                }
            }
            responseParserView.dataTypePosition = dataTypeIndex;
            ((AutoCompleteTextView) responseParserView.dataTypeLayout.getEditText()).setText(((AutoCompleteTextView) responseParserView.dataTypeLayout.getEditText()).getAdapter().getItem(responseParserView.dataTypePosition).toString(), false);

            // The update calls are spread between the setters: updateParserTitle and
            // updateEditorsEnabled run around the name, and updateFieldVisibility runs after both
            // switches are set from the item.
            responseParserView.updateParserTitle();
            responseParserView.nameLayout.getEditText().setText(responseParserListItem.getName());
            responseParserView.updateEditorsEnabled();
            responseParserView.connectorLayout.getEditText().setText(responseParserListItem.getConnector());
            responseParserView.defaultValueLayout.getEditText().setText(responseParserListItem.getDefaultValue());
            responseParserView.endParsingSwitch.setChecked(responseParserListItem.isEndParsingIfFound());
            responseParserView.enableParserCheckBox.setChecked(responseParserListItem.isEnableParser());
            responseParserView.updateFieldVisibility();
            responseParserView.regexLayout.getEditText().setText(responseParserListItem.getRegex());
            responseParserView.emptyRegexLayout.getEditText().setText(responseParserListItem.getEmptyRegex());
            responseParserView.answerPrefixLayout.getEditText().setText(responseParserListItem.getAnswerPrefix());
            responseParserView.answerPartsSeparatorLayout.getEditText().setText(responseParserListItem.getAnswerPartsSeparator());
            responseParserView.answerPostfixLayout.getEditText().setText(responseParserListItem.getAnswerPostfix());
            // Existing parsers show a delete icon and the empty section shows an add icon.
            responseParserView.sectionActionIcon.setImageResource(R.drawable.outline_delete_24);
        } else {
            responseParserView.sectionActionIcon.setImageResource(R.drawable.outline_add_circle_outline_24);
        }
        return responseParserView;
    }

    /**
     * Each task is removed before it is reposted, so repeated resumes never queue it twice, and
     * each runs 500 ms later. The open-URL task is posted only when the config enables that field.
     */
    @Override
    public final void onResume() {
        super.onResume();
        handler.removeCallbacks(urlCheckTask);
        handler.postDelayed(urlCheckTask, 500);
        if (config.isOpenUrlEnabled()) {
            handler.removeCallbacks(openUrlCheckTask);
            handler.postDelayed(openUrlCheckTask, 500);
        }
        handler.removeCallbacks(jsonCheckTask);
        handler.postDelayed(jsonCheckTask, 500);
        handler.removeCallbacks(nameCheckTask);
        handler.postDelayed(nameCheckTask, 500);
        handler.removeCallbacks(dayLimitCheckTask);
        handler.postDelayed(dayLimitCheckTask, 500);
        handler.removeCallbacks(minLengthCheckTask);
        handler.postDelayed(minLengthCheckTask, 500);
        handler.removeCallbacks(monthLimitCheckTask);
        handler.postDelayed(monthLimitCheckTask, 500);
        handler.removeCallbacks(maxLengthCheckTask);
        handler.postDelayed(maxLengthCheckTask, 500);
    }

    /**
     * Every pending task is removed, so none of them runs while the activity is paused.
     */
    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacks(urlCheckTask);
        if (config.isOpenUrlEnabled())
            handler.removeCallbacks(openUrlCheckTask);
        handler.removeCallbacks(jsonCheckTask);
        handler.removeCallbacks(nameCheckTask);
        handler.removeCallbacks(dayLimitCheckTask);
        handler.removeCallbacks(maxLengthCheckTask);
        handler.removeCallbacks(minLengthCheckTask);
        handler.removeCallbacks(monthLimitCheckTask);
    }

    /**
     * Returns false when both URLs are empty, or when the main URL is empty and the open URL is
     * disabled. It also returns false when the name is empty. For example, name "A", an empty URL
     * and a disabled open URL give false before any pattern is checked.
     */
    public final boolean hasValidUrl() {
        if (QueryBuilder.isEmpty(urlLayout) && QueryBuilder.isEmpty(openUrlLayout)
                || (QueryBuilder.isEmpty(urlLayout) && !config.isOpenUrlEnabled())) {
            return false;
        }
        if (QueryBuilder.isEmpty(nameLayout)) { return false; }

        // At least one non-empty URL must match Patterns.WEB_URL, and the open URL counts only
        // when enabled. Each is first passed through NumberUtils.buildUrl with the same
        // fixed argument, so the pattern sees that result rather than the raw text.
        return (!QueryBuilder.isEmpty(urlLayout) && Patterns.WEB_URL.matcher(NumberUtils.buildUrl(urlLayout.getEditText().getText().toString(), "1234567")).matches()) || (config.isOpenUrlEnabled() && !QueryBuilder.isEmpty(openUrlLayout) && Patterns.WEB_URL.matcher(NumberUtils.buildUrl(openUrlLayout.getEditText().getText().toString(), "1234567")).matches());
    }
}
