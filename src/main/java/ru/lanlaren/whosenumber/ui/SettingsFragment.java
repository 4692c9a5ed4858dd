/*
 * Builds and maintains the app's settings screen: a list of caller-ID (CIS), number-portability
 * (MNP), database-update, theme and service items, plus import and export of the call log and of
 * reviews as JSON files. onCreateView finds the views, stores them in binding and registers
 * updateReceiver. onViewCreated then fills the list through buildSettingsList, and onResume calls
 * refreshItems(-1) so every item's enabled state and visibility match the current preferences and
 * checksums. File import and export start from startExport or startImport, which open the system
 * document picker. The work itself happens in onActivityResult, which reads or writes the JSON
 * through CallsDatabase or CisRecordStore and then reports the outcome with a toast.
 */
package ru.lanlaren.whosenumber.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.support.NotificationHelper;

import app.calls.CallsDatabase;

import app.calldb.CisRecordStore;

import app.cis.description.CisDescription;

import app.offlinedb.DatabaseRegistry;

import messages.Options;

import app.permissions.EmptyClickListener;
import app.permissions.SettingsDelayedTask;

import app.runtime.CisReceiver;

import app.ui.ActionDispatcher;

import app.util.AppUtils;

import cis.services.CisUtils;

import adapter.PermissionItemAdapterData;

import items.PermissionItem;

import views.SettingsViews;
import databinding.ViewFinder;

import prefs.PreferencesEditor;
import prefs.PreferencesProvider;

import mnp.MNPDescription;

import numbers.NumberUtils;

import toast.ToastUtils;

import androidx.fragment.app.Fragment;

import ru.lanlaren.whosenumber.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult. onActivityResult dispatches on these values,
     * so each must stay distinct from the others.
     */
    private final static int REQUEST_CIS = 108;
    private final static int REQUEST_MNP = 109;
    private final static int REQUEST_EXPORT_CALLS_FILENAME = 110;
    private final static int REQUEST_IMPORT_CALLS_FILENAME = 111;
    private final static int REQUEST_EXPORT_CIS_FILENAME = 112;
    private final static int REQUEST_IMPORT_CIS_FILENAME = 113;
    /**
     * refreshItems is called with NO_FLAGS - 1, which is -1, the value that refreshes every item.
     */
    public static final int NO_FLAGS = 0;

    /**
     * Holds the views found in onCreateView and is set back to null in onDestroyView, so any
     * method reached outside that window has to check it first, as refreshItems does.
     */
    public SettingsViews binding;

    public final Handler handler = new Handler();
    public final SettingsDelayedTask updateRunnable = new SettingsDelayedTask(this, 1, NO_FLAGS);
    public final SettingsDelayedTask reloadRunnable = new SettingsDelayedTask(this, 0, NO_FLAGS);
    public final ActionDispatcher itemListener = new ActionDispatcher(11, this);
    public int versionTapCount = 0;
    public long lastVersionTapTime;
    /**
     * Filled lazily by isMnpAvailable and kept afterwards. A null result from NumberUtils leaves
     * the field null, so the lookup runs again on the next call.
     */
    public String simCountry = null;
    public String networkCountry = null;
    /**
     * Holds the most recently shown toast so that showToast can cancel it before showing a new
     * one.
     */
    public Toast toast;
    public Integer inputSidePadding;
    /**
     * Toast padding in pixels, worked out once from 16dp. Both null and 0 count as not yet
     * computed.
     */
    public Integer toastPadding;
    public final CisReceiver updateReceiver = new CisReceiver(4, this);

    /**
     * requestCode 0 selects the call log and any other value selects reviews. The suggested file
     * name is "call_log_" or "reviews_" followed by the current local time in yyyy-MM-dd_HH-mm
     * form, and the result arrives in onActivityResult under the matching REQUEST_EXPORT code.
     */
    public static void startExport(SettingsFragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        String format = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date());
        intent.putExtra(Intent.EXTRA_TITLE, requestCode == 0 ? "call_log_" + format : "reviews_" + format);
        fragment.startActivityForResult(intent, requestCode == 0 ? REQUEST_EXPORT_CALLS_FILENAME : REQUEST_EXPORT_CIS_FILENAME);
    }

    /**
     * Uses the same 0-or-other convention as startExport. Only documents the picker offers as
     * application/json can be chosen, and the chosen Uri is handled in onActivityResult under the
     * matching REQUEST_IMPORT code.
     */
    public static void startImport(SettingsFragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        fragment.startActivityForResult(intent, requestCode == 0 ? REQUEST_IMPORT_CALLS_FILENAME : REQUEST_IMPORT_CIS_FILENAME);
    }

    public static void showToast(SettingsFragment fragment, String message, boolean shortDuration) {
        // Cancelling first stops toasts from queuing up when the user taps several items quickly.
        // Note that the old toast is cancelled even when the context check below then skips
        // showing the new one.
        if (fragment.toast != null) {
            fragment.toast.cancel();
        }
        if (fragment.toastPadding == null || fragment.toastPadding == 0) {
            // Converts 16dp to pixels and rounds to nearest. For example, at density 2.0 the value
            // is 16 * 2.0 + 0.5 = 32.5, which the int cast truncates to 32.
            fragment.toastPadding = (int)(16 * fragment.getResources().getDisplayMetrics().density + 0.5);
        }
        if (fragment.getContext() != null) {
            // On API 30 and above the toast is built around a custom TextView with its own
            // background, colour and padding. Earlier versions use the stock Toast.makeText
            // layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                TextView textView = new TextView(fragment.getContext());
                textView.setText(message);
                textView.setBackgroundResource(R.drawable.toast_custom_background);
                textView.setTextColor(fragment.getContext().getColor(R.color.main_text_black_color));
                textView.setPadding(fragment.toastPadding, fragment.toastPadding, fragment.toastPadding, fragment.toastPadding);
                fragment.toast = new Toast(fragment.getContext());
                fragment.toast.setView(textView);
                fragment.toast.setDuration(shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            } else {
                fragment.toast = Toast.makeText(fragment.getContext(), message, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            }
            // Both branches centre the toast on screen instead of using the default bottom
            // position.
            fragment.toast.setGravity(Gravity.CENTER, 0, 0);
            fragment.toast.show();
        }
    }

    /**
     * Returns what AppUtils.computeCrc32 gives for cis.xml, or 0 when the file does not exist. The
     * result is compared against 2104738109 to choose which CIS items to show.
     */
    public final long getCisChecksum() {
        // A missing file gives 0 rather than a checksum, so it never equals the compared constant.
        // With no cis.xml, the add-services item is hidden and the install-default-set item is
        // shown.
        File file = new File(AppUtils.getPrefsPath(getContext(), "cis.xml"));
        return file.exists() ? AppUtils.computeCrc32(file) : 0L;
    }

    /**
     * Works like getCisChecksum but for mnp.xml. The result is compared against 2452089103.
     */
    public final long getMnpChecksum() {
        File file = new File(AppUtils.getPrefsPath(getContext(), "mnp.xml"));
        return file.exists() ? AppUtils.computeCrc32(file) : 0L;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilds each item's enabled state and visibility every time the screen returns to the
        // foreground, so changes made in other screens or by import show up here.
        refreshItems(NO_FLAGS - 1);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Relies on binding already being set by onCreateView, because buildSettingsList
        // dereferences binding.scrollView and binding.itemListView without a null check.
        buildSettingsList();
        ((TextView) binding.changeSettingsMode).setOnClickListener(new EmptyClickListener());
    }

    /**
     * With shortFormat set it returns only the last-update text, or "-" when none is recorded.
     * Otherwise it builds a bulleted summary whose counts come from the accumulative version if
     * present, falling back to the stable one. A missing Options object leaves a count at 0.
     */
    public final String getDatabaseInfo(boolean shortFormat) {
        // Each read of DatabaseRegistry's static fields is preceded by getInstance(getContext()),
        // and the same order is kept below before every read of the version fields.
        DatabaseRegistry.getInstance(getContext());
        String lastUpdate = DatabaseRegistry.getLastUpdate();
        if (shortFormat) {
            if (lastUpdate == null) {
                lastUpdate = "-";
            }
            return lastUpdate;
        } else {
            int phoneNumbers = 0;
            int reviewsWithText = 0;
            long ratingsWithoutText = 0;
            // the downloaded database wins over the default one
            DatabaseRegistry.getInstance(getContext());
            Options data = DatabaseRegistry.accumulativeVersion != null ? DatabaseRegistry.accumulativeVersion : DatabaseRegistry.stableVersion;
            if (data != null) {
                phoneNumbers = data.numberCount;
            }
            DatabaseRegistry.getInstance(getContext());
            data = DatabaseRegistry.accumulativeVersion != null ? DatabaseRegistry.accumulativeVersion : DatabaseRegistry.stableVersion;
            if (data != null) {
                reviewsWithText = data.textReviewCount;
            }
            DatabaseRegistry.getInstance(getContext());
            data = DatabaseRegistry.accumulativeVersion != null ? DatabaseRegistry.accumulativeVersion : DatabaseRegistry.stableVersion;
            if (data != null) {
                ratingsWithoutText = data.ratingOnlyCount;
            }
            // When no update has ever been recorded, the long form returns "-" even if counts are
            // available.
            if (lastUpdate != null) {
                StringBuilder info = new StringBuilder();
                // The three counts appear only when all of them are positive. If any count is 0,
                // for example when no version data is loaded, the summary shrinks to the single
                // last-update line.
                if (phoneNumbers > 0 && reviewsWithText > 0 && ratingsWithoutText > 0) {
                    // NumberFormat.getNumberInstance uses the default locale's grouping, so
                    // 1234567 appears as "1,234,567" in an English locale.
                    info.append("• ").append(getString(R.string.last_update)).append(": ").append(lastUpdate)
                            .append("\n• ").append(getString(R.string.total_phone_numbers)).append(": ").append(NumberFormat.getNumberInstance().format(phoneNumbers))
                            .append("\n• ").append(getString(R.string.total_reviews_with_text)).append(": ").append(NumberFormat.getNumberInstance().format(reviewsWithText))
                            .append("\n• ").append(getString(R.string.total_ratings_without_text)).append(": ").append(NumberFormat.getNumberInstance().format(ratingsWithoutText));
                } else {
                    info.append("• ").append(getString(R.string.last_update)).append(": ").append(lastUpdate);
                }
                return info.toString();
            } else {
                return "-";
            }
        }
    }

    /**
     * Rebuilds the whole item list from current preferences and file checksums and hands it to the
     * list view together with itemListener. The 2xx values passed here are the same values
     * refreshItems switches on, so adding or renumbering an item needs the matching case there.
     */
    public final void buildSettingsList() {
        boolean isCisActive = CisDescription.isServiceAllowed(getContext());
        boolean isMnpActive = MNPDescription.isServiceAllowed(getContext());
        long cisChecksum = getCisChecksum();
        long mnpChecksum = getMnpChecksum();
        // only_basic_settings defaults to true, so on first launch only the short basic list is
        // built.
        boolean basicMode = AppUtils.getBooleanPref(getContext(), "only_basic_settings", true);
        boolean ociUpdateDb = AppUtils.getBooleanPref(getContext(), "oci_update_db", true);
        ArrayList<PermissionItem> settingsItems = new ArrayList<>();
        // position of each item in the list
        int id = 0;
        if (basicMode) {
            // Basic mode shows a single section header, followed only by the items added outside
            // the mode checks further down.
            settingsItems.add(new PermissionItem(R.string.basic_settings, R.string.basic_settings, id++));
        } else {
            settingsItems.add(new PermissionItem(R.string.request_permissions_title, R.string.request_permissions_title, id++));
            settingsItems.add(new PermissionItem(false, null, 200, R.string.permissions_setup, R.string.request_permissions_summary, null, null, true, true, false, id++));
            settingsItems.add(new PermissionItem(R.string.cis_title, R.string.cis_title, id++));
            // Both service switches are enabled unconditionally. Their checked state reflects
            // whether the service is currently allowed, and it is the dependent CIS items below
            // that take isCisActive as their enabled flag.
            settingsItems.add(new PermissionItem("service_allowed", 210, R.string.enable_cis_service_title, R.string.enable_cis_service, null, true, isCisActive, false, id++));
            settingsItems.add(new PermissionItem(false, null, 201, R.string.caller_id_service_setup, R.string.cis_summary, null, null, isCisActive, true, false, id++));
            boolean showIncallWarning = AppUtils.getBooleanPref(getContext(), "incall_show_warning", true);
            settingsItems.add(new PermissionItem("incall_show_warning", 216, R.string.incall_warning_title, R.string.incall_warning_summary, null, isCisActive, showIncallWarning, false, id++));
            // 2104738109 is the checksum of the default CIS set
            settingsItems.add(new PermissionItem(214, R.string.add_third_party_internet_services, R.string.add_third_party_internet_services_cis, isCisActive, id++, cisChecksum == 2104738109L));
            settingsItems.add(new PermissionItem(212, R.string.install_default_set, R.string.install_default_set_cis, isCisActive, id++, cisChecksum != 2104738109L));
            settingsItems.add(new PermissionItem(R.string.mnp_title, R.string.mnp_title, id++));
            settingsItems.add(new PermissionItem("service_allowed", 211, R.string.enable_mnp_service_title, R.string.enable_mnp_service, null, true, isMnpActive, false, id++));
            settingsItems.add(new PermissionItem(false, null, 202, R.string.mnp_service_setup, R.string.mnp_summary, null, null, isMnpActive, true, false, id++));
            // Unlike the CIS pair, the MNP "add services" item also needs an RU country. So with a
            // non-RU SIM and network and the 2452089103 value, both MNP items are hidden.
            settingsItems.add(new PermissionItem(215, R.string.add_third_party_internet_services, R.string.add_third_party_internet_services_mnp, isMnpActive, id++, isMnpAvailable(mnpChecksum)));
            settingsItems.add(new PermissionItem(213, R.string.install_default_set, R.string.install_default_set_mnp, isMnpActive, id++, mnpChecksum != 2452089103L));
            settingsItems.add(new PermissionItem(R.string.geoinformation, R.string.geoinformation, id++));
            // An empty or absent own_regions_list is shown as the "undefined" string. refreshItems
            // repeats the same fallback for item 226.
            String customRegions = getContext() != null ? PreferencesProvider.getPreferences(getContext()).getString("own_regions_list", "") : "";
            if (TextUtils.isEmpty(customRegions)) {
                customRegions = getString(R.string.undefined);
            }
            settingsItems.add(new PermissionItem(false, null, 226, R.string.own_regions_list_title, -1, customRegions, null, true, true, false, id++));
            settingsItems.add(new PermissionItem(R.string.oci_title, R.string.oci_title, id++));
        }
        // The database-update items are added in both modes. Their enabled flag depends on the CIS
        // service, since they are passed isCisActive.
        settingsItems.add(new PermissionItem("oci_update_db", 203, R.string.oci_update_db_title, R.string.oci_update_db_summary, null, isCisActive, ociUpdateDb, false, id++));
        boolean updateOverWifi = AppUtils.getBooleanPref(getContext(), "oci_update_over_wifi_only", false);
        // The trailing flag is ociUpdateDb here and its negation on the next item, the same pair
        // refreshItems passes to updateVisibility for 204 and 205. So the wifi-only option and the
        // manual check item show in opposite cases.
        settingsItems.add(new PermissionItem("oci_update_over_wifi_only", 204, R.string.oci_update_over_wifi_only_title, R.string.oci_update_over_wifi_only_summary, isCisActive, updateOverWifi, id++, ociUpdateDb));
        settingsItems.add(new PermissionItem(205, R.string.oci_check_update_db_title, R.string.oci_check_update_db_summary, isCisActive, id++, !ociUpdateDb));
        // The full database summary sits here in advanced mode, while basic mode adds the short
        // form of the same 206 item further down, after the about entry.
        if (!basicMode) {
            settingsItems.add(new PermissionItem(false, null, 206, R.string.database_version, -1, getDatabaseInfo(false), null, isCisActive, true, false, id++));
        }
        settingsItems.add(new PermissionItem(R.string.information_window, R.string.information_window, id++));
        // Below API 29 the day-night preference is treated as off even if it was stored as true,
        // and its switch is not added at all.
        boolean isDayNightThemeApplied = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUtils.getBooleanPref(getContext(), "apply_daynight_theme", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settingsItems.add(new PermissionItem("apply_daynight_theme", 225, R.string.apply_day_night_theme_title, R.string.apply_day_night_theme_summary, null, true, isDayNightThemeApplied, false, id++));
        }
        boolean useLightTheme = AppUtils.getBooleanPref(getContext(), "white_theme", false);
        // The light-theme switch is hidden while the day-night theme is applied, matching case 223
        // in refreshItems.
        settingsItems.add(new PermissionItem("white_theme", 223, R.string.white_theme_title, R.string.white_theme_summary, true, useLightTheme, id++, !isDayNightThemeApplied));
        boolean areFontsLarge = AppUtils.getBooleanPref(getContext(), "large_fonts", false);
        settingsItems.add(new PermissionItem("large_fonts", 224, R.string.large_fonts_title, R.string.large_fonts_summary, null, true, areFontsLarge, false, id++));
        settingsItems.add(new PermissionItem(R.string.service, R.string.service, id++));
        // Clearing, exporting and importing the call log are offered only in advanced mode. Review
        // export and import are added in both modes.
        if (!basicMode) {
            settingsItems.add(new PermissionItem(false, null, 219, R.string.clear_call_log, R.string.delete_all_handled_call_log_entries, null, null, true, true, false, id++));
            settingsItems.add(new PermissionItem(false, null, 217, R.string.export_call_log, R.string.export_handled_call_log_to_file, null, null, true, true, false, id++));
            settingsItems.add(new PermissionItem(false, null, 218, R.string.import_call_log, R.string.import_handled_call_log_from_file, null, null, true, true, false, id++));
        }
        settingsItems.add(new PermissionItem(false, null, 220, R.string.export_reviews, R.string.export_reviews_to_file, null, null, true, true, false, id++));
        settingsItems.add(new PermissionItem(false, null, 221, R.string.import_reviews, R.string.import_reviews_from_file, null, null, true, true, false, id++));
        settingsItems.add(new PermissionItem(R.string.about, R.string.about, id++));
        String appName = getString(R.string.app_name);
        String version = "Copyright © 2023-2024 Example Studio";
        try {
            version = getString(R.string.version) + " v" + requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionName + "\nCopyright © 2023-2024 Example Studio";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        settingsItems.add(new PermissionItem(false, null, 207, -1, appName, -1, version, null, true, true, false, id++, true));
        if (basicMode) {
            settingsItems.add(new PermissionItem(false, null, 206, R.string.database_version, -1, getDatabaseInfo(true), null, isCisActive, true, false, id++));
        }
        settingsItems.add(new PermissionItem(false, null, 208, R.string.privacy_policy, R.string.privacy_policy_summary, null, null, true, true, false, id++));
        // The final item uses id without incrementing it, since no further position follows.
        settingsItems.add(new PermissionItem(false, null, 209, R.string.terms_of_use, R.string.terms_of_use_summary, null, null, true, true, false, id));
        ((ScrollView) binding.scrollView).scrollTo(0, 0);
        ((PermissionItemListView) binding.itemListView).setPermissionItems(new PermissionItemAdapterData(settingsItems), itemListener);
    }

    /**
     * Reads and caches the SIM and network country on first use, so later calls reuse the stored
     * values without querying them again.
     */
    public final boolean isMnpAvailable(long checksum) {
        if (simCountry == null) {
            simCountry = NumberUtils.getSimCountry(getContext());
        }
        if (networkCountry == null) {
            networkCountry = NumberUtils.getNetworkCountry(getContext());
        }
        // only offered in Russia while the default MNP set is installed
        return ("RU".equals(simCountry) || "RU".equals(networkCountry)) && checksum == 2452089103L;
    }

    // id == -1 refreshes every item, otherwise only the item with that id
    public final void refreshItems(int id) {
        // cisPrefetched and prefetched are 1 when service states, checksums and oci_update_db
        // were read up front (full refresh), and 0 when each case reads them itself. The checksums
        // use -1 to mean "not read".
        int cisPrefetched, prefetched;
        long cisChecksum, mnpChecksum;
        boolean isCisActive, isMnpActive, ociUpdateDb;

        // Does nothing before onCreateView or after onDestroyView, when binding is null, and also
        // before the list view has produced its item views.
        if (this.binding == null || this.binding.itemListView == null) {
            return;
        }

        List<PermissionItemView> views = ((PermissionItemListView) this.binding.itemListView).getPermissionItemViewList();
        if (views == null) {
            return;
        }

        // A full refresh reads each shared value once for all items. A single-item refresh leaves
        // them at placeholder values and reads inside its case only what that item needs.
        if (id == -1) {
            cisChecksum = getCisChecksum();
            cisPrefetched = 1;
            mnpChecksum = getMnpChecksum();
            prefetched = 1;
            isCisActive = CisDescription.isServiceAllowed(getContext());
            isMnpActive = MNPDescription.isServiceAllowed(getContext());
            ociUpdateDb = AppUtils.getBooleanPref(getContext(), "oci_update_db", true);
        } else {
            cisChecksum = -1;
            mnpChecksum = -1;
            isCisActive = false;
            isMnpActive = false;
            ociUpdateDb = false;
            prefetched = 0;
            cisPrefetched = 0;
        }

        // Item views whose item is null are skipped, and with a specific id only the matching view
        // gets past the filter. If no view matches, the loop has no effect.
        for (PermissionItemView view : views) {
            if (view.getPermissionItem() == null) {
                continue;
            }
            if (id != -1 && id != view.getPermissionItem().id) {
                continue;
            }
            switch (view.getPermissionItem().id) {
                case 201:
                case 203: {
                    boolean isEnabled;
                    if (cisPrefetched != 0) {
                        isEnabled = isCisActive;
                    } else {
                        isEnabled = CisDescription.isServiceAllowed(getContext());
                    }
                    // Only the enabled flag changes. The checked and locked values are passed back
                    // unchanged from the item itself.
                    view.updateState(isEnabled, view.getPermissionItem().checked, view.getPermissionItem().locked);
                    break;
                }
                case 204: {
                    boolean isEnabled;
                    if (cisPrefetched != 0) {
                        isEnabled = isCisActive;
                    } else {
                        isEnabled = CisDescription.isServiceAllowed(getContext());
                    }
                    boolean ociAutoUpdateDb;
                    if (prefetched != 0) {
                        ociAutoUpdateDb = ociUpdateDb;
                    } else {
                        ociAutoUpdateDb = AppUtils.getBooleanPref(getContext(), "oci_update_db", true);
                    }
                    // Item 204 is visible only while automatic database update is on, defaulting
                    // to true when the preference is missing. Case 205 below uses the negation, so
                    // the two items switch places when the preference changes.
                    view.updateVisibility(isEnabled, ociAutoUpdateDb);
                    break;
                }
                case 216: {
                    boolean isEnabled;
                    if (cisPrefetched != 0) {
                        isEnabled = isCisActive;
                    } else {
                        isEnabled = CisDescription.isServiceAllowed(getContext());
                    }
                    view.updateState(isEnabled, view.getPermissionItem().checked, view.getPermissionItem().locked);
                    break;
                }
                case 205: {
                    boolean isEnabled;
                    if (cisPrefetched != 0) {
                        isEnabled = isCisActive;
                    } else {
                        isEnabled = CisDescription.isServiceAllowed(getContext());
                    }
                    boolean ociAutoUpdateDb;
                    if (prefetched != 0) {
                        ociAutoUpdateDb = !ociUpdateDb;
                    } else {
                        ociAutoUpdateDb = !AppUtils.getBooleanPref(getContext(), "oci_update_db", true);
                    }
                    view.updateVisibility(isEnabled, ociAutoUpdateDb);
                    break;
                }
                case 202: {
                    boolean isEnabled;
                    if (prefetched != 0) {
                        isEnabled = isMnpActive;
                    } else {
                        isEnabled = MNPDescription.isServiceAllowed(getContext());
                    }
                    view.updateState(isEnabled, view.getPermissionItem().checked, view.getPermissionItem().locked);
                    break;
                }
                case 226: {
                    String text = "";
                    if (getContext() != null) {
                        text = PreferencesProvider.getPreferences(getContext()).getString("own_regions_list", "");
                    }
                    if (TextUtils.isEmpty(text)) {
                        text = getString(R.string.undefined);
                    }
                    view.updateStateAndTitle(true, view.getPermissionItem().checked, view.getPermissionItem().locked, text);
                    break;
                }
                case 214: {
                    boolean isEnabled;
                    if (cisPrefetched != 0) {
                        isEnabled = isCisActive;
                    } else {
                        isEnabled = CisDescription.isServiceAllowed(getContext());
                    }
                    // The -1 placeholder means the checksum was not read up front. For example,
                    // refreshItems(214) computes getCisChecksum() here, while a full refresh
                    // reuses the value read at the start.
                    boolean visible = cisChecksum == -1 ? getCisChecksum() == 2104738109L : cisChecksum == 2104738109L;
                    view.updateVisibility(isEnabled, visible);
                    break;
                }
                case 212: {
                    boolean isEnabled;
                    if (cisPrefetched != 0) {
                        isEnabled = isCisActive;
                    } else {
                        isEnabled = CisDescription.isServiceAllowed(getContext());
                    }
                    boolean visible = cisChecksum == -1 ? getCisChecksum() != 2104738109L : cisChecksum != 2104738109L;
                    view.updateVisibility(isEnabled, visible);
                    break;
                }
                case 210: {
                    // Unlike the other CIS cases, the service switch itself is always enabled, and
                    // only its checked state follows whether the service is allowed.
                    view.updateState(true, cisPrefetched != 0 ? isCisActive : CisDescription.isServiceAllowed(getContext()), false);
                    break;
                }
                case 206: {
                    boolean isEnabled;
                    if (cisPrefetched != 0) {
                        isEnabled = isCisActive;
                    } else {
                        isEnabled = CisDescription.isServiceAllowed(getContext());
                    }
                    // The database summary is recomputed on every refresh, in short or long form
                    // according to the current only_basic_settings value, with the same default of
                    // true used in buildSettingsList.
                    view.updateStateAndTitle(isEnabled, view.getPermissionItem().checked, view.getPermissionItem().locked, getDatabaseInfo(AppUtils.getBooleanPref(getContext(), "only_basic_settings", true)));
                    break;
                }
                case 213: {
                    boolean isEnabled;
                    if (prefetched != 0) {
                        isEnabled = isMnpActive;
                    } else {
                        isEnabled = MNPDescription.isServiceAllowed(getContext());
                    }
                    boolean visible = mnpChecksum == -1 ? getMnpChecksum() != 2452089103L : mnpChecksum != 2452089103L;
                    view.updateVisibility(isEnabled, visible);
                    break;
                }
                case 215: {
                    boolean isEnabled;
                    if (prefetched != 0) {
                        isEnabled = isMnpActive;
                    } else {
                        isEnabled = MNPDescription.isServiceAllowed(getContext());
                    }
                    // Visibility depends on both the checksum and the cached SIM or network
                    // country, through the same isMnpAvailable check buildSettingsList uses.
                    boolean visible = isMnpAvailable(mnpChecksum == -1 ? getMnpChecksum() : mnpChecksum);
                    view.updateVisibility(isEnabled, visible);
                    break;
                }
                case 211: {
                    view.updateState(true, prefetched != 0 ? isMnpActive : MNPDescription.isServiceAllowed(getContext()), false);
                    break;
                }
                case 223: {
                    // Hides the light-theme switch whenever the day-night theme is in effect.
                    // Below API 29 the condition is false, so the switch stays visible.
                    boolean visible = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUtils.getBooleanPref(getContext(), "apply_daynight_theme", false));
                    view.updateVisibility(true, visible);
                    break;
                }
                case 225:
                case 224: {
                    // These switches are always enabled, and their checked state is taken from the
                    // item as it stands.
                    view.updateState(true, view.getPermissionItem().checked, false);
                    break;
                }
            }
        }
    }

    /**
     * Handles the results of the settings screens launched with REQUEST_CIS and REQUEST_MNP, and
     * of the document pickers started by startExport and startImport. Export writes the chosen
     * table as one JSON array. Import checks every entry before changing any stored data.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The CIS and MNP branches run whatever resultCode the launched screen returned, so
        // cancelling there still triggers a reload flag, a cache-clear broadcast and, for CIS, a
        // full refresh.
        if (requestCode == REQUEST_CIS) {
            CisUtils.setReloadFlag(getContext(), true);
            CisDescription.sendClearCacheBroadcast(getContext());
            refreshItems(NO_FLAGS - 1);
        } else if (requestCode == REQUEST_MNP) {
            PreferencesEditor editor = PreferencesProvider.getPreferences(Context.MODE_MULTI_PROCESS, getContext(), "mnp").edit();
            editor.putBoolean("RELOAD", true);
            editor.remove("RELOAD");
            editor.commit();
            MNPDescription.sendClearCache(getContext(), false);
        } else if (requestCode == REQUEST_EXPORT_CALLS_FILENAME || requestCode == REQUEST_EXPORT_CIS_FILENAME) {
            // Only RESULT_OK is handled. On that path data is dereferenced without a null check,
            // so a successful result is expected to carry an Intent.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    // Mode 0 exports every call log entry from CallsDatabase. Mode 1 exports the
                    // records CisRecordStore.loadRecords(true) returns.
                    int mode = requestCode == REQUEST_EXPORT_CALLS_FILENAME ? 0 : 1;
                    // The "wt" mode truncates an existing document, so exporting over an older
                    // file replaces its content instead of appending to it.
                    try (OutputStream outputStream = getContext().getContentResolver().openOutputStream(uri, "wt")) {
                        List<JSONObject> result = mode == 0
                                ? CallsDatabase.getInstance(getContext()).listAll()
                                : CisRecordStore.getInstance(getContext()).loadRecords(true);
                        JSONArray array = new JSONArray();
                        for (JSONObject obj : result) {
                            array.put(obj);
                        }
                        // The array is written as a single string encoded with the platform
                        // default charset. Any exception is caught below, logged, and reported
                        // with the generic error toast.
                        outputStream.write(array.toString().getBytes());
                        outputStream.flush();
                        outputStream.close();
                        Log.i("SettingsFragment", "done");
                        ToastUtils.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e("SettingsFragment", "performExportToFile: ", e);
                        ToastUtils.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if ((requestCode == REQUEST_IMPORT_CALLS_FILENAME || requestCode == REQUEST_IMPORT_CIS_FILENAME) && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // Asks to keep read access to the chosen document beyond this call. An exception
                // thrown here is not inside the try block below.
                getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try (InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {
                    int importMode = requestCode == REQUEST_IMPORT_CALLS_FILENAME ? 0 : 1;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Reads the whole file into memory line by line. Re-adding a '\n' after each
                    // line keeps line breaks, which JSON ignores between tokens.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                    // The parse result is checked for null below, and a null array makes the file
                    // count as invalid.
                    JSONArray array = CisUtils.parseJsonArray(sb.toString());
                    // every entry must carry all required columns of the target table
                    boolean valid = false;
                    // Reviews need non-null values for the first 9 entries of
                    // CisRecordStore.summaryColumns, and call log entries for the first 5 of
                    // CallsDatabase.columns. isNull is true both for a missing key and for a JSON
                    // null. A null or empty array is rejected.
                    if (importMode == 1) {
                        CisRecordStore.getInstance(getContext());
                        if (array != null && array.length() > 0) {
                            valid = true;
                            // The loop stops at the first bad entry. For example, in a three-entry
                            // array where the second entry lacks a required column, j = 1 sets
                            // valid to false and entry 2 is never examined.
                            for (int j = 0; valid && j < array.length(); j++) {
                                try {
                                    JSONObject obj = array.getJSONObject(j);
                                    if (obj == null) {
                                        valid = false;
                                    } else {
                                        for (int k = 0; k < 9; k++) {
                                            if (obj.isNull(CisRecordStore.summaryColumns[k].name)) {
                                                valid = false;
                                                break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    valid = false;
                                }
                            }
                        }
                    }
                    if (importMode == 0) {
                        CallsDatabase.getInstance(getContext());
                        if (array != null && array.length() > 0) {
                            valid = true;
                            for (int j = 0; valid && j < array.length(); j++) {
                                try {
                                    JSONObject obj = array.getJSONObject(j);
                                    if (obj == null) {
                                        valid = false;
                                    } else {
                                        for (int k = 0; k < 5; k++) {
                                            if (obj.isNull(CallsDatabase.columns[k].name)) {
                                                valid = false;
                                                break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    valid = false;
                                }
                            }
                        }
                    }
                    // Stops before any stored data is touched, so a rejected file leaves both the
                    // call log and the reviews as they were.
                    if (!valid) {
                        ToastUtils.makeText(getContext(), R.string.invalid_file_format, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (importMode == 0) {
                        // Call log import replaces the stored log. It is cleared once here and
                        // then refilled with insertOrReplace. If an exception is thrown during the
                        // inserts, the log keeps only the entries inserted so far.
                        CallsDatabase.getInstance(getContext()).clearAll();
                    }
                    if (array != null) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject obj = array.getJSONObject(j);
                            if (obj != null) {
                                if (importMode == 0) {
                                    CallsDatabase.getInstance(getContext()).insertOrReplace(obj);
                                } else {
                                    // Review import is a merge: each entry is saved through
                                    // saveFromJson and existing reviews are not cleared first.
                                    CisRecordStore.getInstance(getContext()).saveFromJson(obj);
                                }
                            }
                        }
                    }
                    if (importMode == 1) {
                        // Only a review import sends the CIS cache-clear broadcast, as the CIS
                        // result branch above also does.
                        CisDescription.sendClearCacheBroadcast(getContext());
                    }
                    ToastUtils.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    Log.i("SettingsFragment", "done");
                } catch (Exception e) {
                    // Any failure after the picker, whether a read error, JSON error or database
                    // error, is reported as an invalid file format rather than the generic error
                    // used on export.
                    Log.e("SettingsFragment", "performImportFromFile: ", e);
                    ToastUtils.makeText(getContext(), R.string.invalid_file_format, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Inflates the layout and looks up the three required views in a fixed order. The local id
     * always names the view being looked up, so if one is missing the exception message names that
     * view's resource. For example, a missing list view gives a message ending in its full
     * resource name, "package:type/entry".
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        int id = R.id.change_settings_mode;
        TextView changeSettingsMode = (TextView) ViewFinder.findChildViewById(root, R.id.change_settings_mode);
        if (changeSettingsMode != null) {
            id = R.id.settings_item_list_view;
            PermissionItemListView settingsItemListView = (PermissionItemListView) ViewFinder.findChildViewById(root, R.id.settings_item_list_view);
            if (settingsItemListView != null) {
                id = R.id.settings_scroll_view;
                ScrollView settingsScrollView = (ScrollView) ViewFinder.findChildViewById(root, R.id.settings_scroll_view);
                if (settingsScrollView != null) {
                    LinearLayout rootLayout = (LinearLayout) root;
                    binding = new SettingsViews();
                    binding.root = rootLayout;
                    binding.changeSettingsMode = changeSettingsMode;
                    binding.itemListView = settingsItemListView;
                    binding.scrollView = settingsScrollView;
                    // The ru.lanlaren.ocireset receiver is registered only after all views are found,
                    // and onDestroyView unregisters it. The two calls must stay paired.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On API 26 and above registration goes through NotificationHelper. Older
                        // versions call registerReceiver on the activity directly, with the same
                        // filter.
                        NotificationHelper.registerBroadcastReceiver(requireActivity(), updateReceiver, new IntentFilter("ru.lanlaren.ocireset"));
                    } else {
                        requireActivity().registerReceiver(updateReceiver, new IntentFilter("ru.lanlaren.ocireset"));
                    }
                    return rootLayout;
                }
            }
        }
        // Reached only when one of the lookups returns null. binding stays unset and the receiver
        // is not registered in that case.
        String missingId = "Missing required view with ID: ".concat(root.getResources().getResourceName(id));
        throw new NullPointerException(missingId);
    }

    @Override
    public final void onDestroyView() {
        // Unregisters on the same activity used for registration in onCreateView. If onCreateView
        // threw before registering, there is nothing registered here to remove.
        requireActivity().unregisterReceiver(updateReceiver);
        super.onDestroyView();
        // Clearing binding after the views are gone makes later refreshItems calls return early
        // instead of touching destroyed views.
        binding = null;
    }
}
