/*
 * Routes UI events from several screens through one listener object, with kind choosing the branch
 * in each method and the type target is cast to. Cache-list clicks on the CIS and MNP database
 * screens either rebuild a stored answer into an Intent and show it in a dialog, or delete the
 * record and rebind the list. Keyboard changes hide or show a hint view. Permission rows either
 * request a permission or role, or open a settings hint. Settings rows toggle preferences, start
 * activities, open dialogs and run export or import. Dialog listeners built here get this
 * dispatcher, so their clicks come back to the same object, and state such as keyboardOpen or the
 * version-tap counters lives on the target, not here.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import app.permissions.ConfirmClickListener;
import app.permissions.ConfirmDialogClickListener;
import app.permissions.EmptyCancelListener;
import app.permissions.PermissionClickListener;
import app.permissions.SettingsDialogClickListener;

import items.PermissionItem;

import app.util.AppUtils;
import cis.services.CisUtils;
import prefs.PreferencesEditor;
import prefs.PreferencesProvider;
import app.offlinedb.DatabaseRegistry;
import app.offlinedb.OfflineDbManager;
import toast.ToastUtils;
import app.calls.CallUtils;

import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.acontactnext.cis.cisactivities.CISDBActivity;
import ru.lanlaren.acontactnext.cis.cisui.CISDBItemView;
import app.cis.description.CisDescription;
import ru.lanlaren.acontactnext.mnp.MNPMainActivity;
import ru.lanlaren.acontactnext.mnp.mnpactivities.MNPDBActivity;
import ru.lanlaren.acontactnext.mnp.mnpui.MNPDBItemView;
import mnp.MNPDescription;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.RequestAgreementsAndPermissionsActivity;
import ru.lanlaren.whosenumber.ui.PermissionsRequestFragment;
import ru.lanlaren.whosenumber.ui.SettingsFragment;


/**
 * The constructor sets kind, and kind decides what target must hold. Kind 5 holds a String, kind 6
 * a CISMainActivity and kind 10 a PermissionsRequestFragment. Any other kind is
 * read as an MNPMainActivity for keyboard changes and as a SettingsFragment for item clicks. A
 * target of the wrong type fails with ClassCastException.
 */
public final class ActionDispatcher implements KeyboardVisibilityEventListener, PermissionClickListener {

	/**
	 * Read on every call, not only at construction, so changing it later reroutes the next event;
	 * target must then match the new kind.
	 */
	public int kind;
	/**
	 * Kept as Object and cast again inside each branch, so nothing is checked until an event
	 * arrives.
	 */
	public Object target;

	public ActionDispatcher(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	/* A cache row was clicked: kind 7 shows the stored CIS answer of its number. */
	public final void onCacheItemClick(View row) {
		// Kinds other than 7 and 9 fall out of the switch and the click is ignored.
		switch (kind) {
			case 7: {
				CISDBActivity activity = (CISDBActivity) target;
				String number = ((CISDBItemView) row).getNumber();
				Intent intent = new Intent("ru.lanlaren.cisservice");
				// A dialog appears only when the cache reports a record and put at least one
				// extra; Intent.getExtras returns null when no extra was ever added.
				if (activity.cache.fillIntent(intent, number) && intent.getExtras() != null) {
					// The extras CIService puts when it answers from its store.
					intent.putExtra("inetavailable", CisUtils.isNetworkAvailable(activity, false));
					// Unlike the MNP branch below, the CIS answer is also marked data_valid before
					// CisDescription reads the bundle.
					intent.putExtra("data_valid", true);
					intent.putExtra("response_cashed", true);
					// The null button listener means OK only dismisses the dialog.
					new AlertDialog.Builder(activity).setTitle(number)
							.setMessage(new CisDescription(intent.getExtras()).toString())
							.setPositiveButton(android.R.string.ok, null).show();
				}
				// When the lookup fails nothing is shown and the click ends silently.
				return;
			}
			case 9: {
				// Kind 9 shows the stored MNP answer of its number.
				MNPDBActivity activity = (MNPDBActivity) target;
				String number = ((MNPDBItemView) row).getNumber();
				Intent intent = new Intent("ru.lanlaren.mnpservice");
				// Same contract as the CIS branch: a true result plus non-null extras is needed
				// before MNPDescription reads the bundle.
				if (activity.cacheManager.putRecordForNumber(intent, number) && intent.getExtras() != null) {
					// The extras MNPService puts when it answers from its store.
					intent.putExtra("inetavailable", CisUtils.isNetworkAvailable(activity, false));
					intent.putExtra("response_cashed", true);
					new AlertDialog.Builder(activity).setTitle(number)
							.setMessage(new MNPDescription(intent.getExtras()).toString())
							.setPositiveButton(android.R.string.ok, null).show();
				}
				return;
			}
		}
	}

	/* A cache row's delete icon was clicked: kind 7 deletes the CIS record and reloads the list. */
	public final void onCacheItemDelete(View row) {
		// Kinds other than 7 and 9 ignore the delete.
		switch (kind) {
			case 7: {
				CISDBActivity activity = (CISDBActivity) target;
				activity.cache.deleteByNumber(((CISDBItemView) row).getNumber());
				// The list is reloaded from the cache after the delete so it shows the stored
				// rows, and passing this makes the new rows send their clicks and deletes back
				// here.
				activity.listView.bindItems(activity.cache.loadRecords(false), this);
				// Makes the activity run its options-menu preparation again against the changed
				// cache.
				activity.invalidateOptionsMenu();
				return;
			}
			case 9: {
				// Kind 9 deletes the MNP record and reloads the list.
				MNPDBActivity activity = (MNPDBActivity) target;
				activity.cacheManager.deleteRecord(((MNPDBItemView) row).getNumber());
				// Same order as the CIS branch: delete, requery all records, rebind with this
				// dispatcher, then refresh the menu.
				activity.itemListView.showItems(activity.cacheManager.queryAllRecords(), this);
				activity.invalidateOptionsMenu();
				return;
			}
		}
	}

	// ------------------------------------------------------------------
	// Interface methods
	// ------------------------------------------------------------------

	@Override
	public final void onVisibilityChanged(boolean open) {
		// Only kind 6 takes the CIS screen; every other kind, including the cache and permission
		// kinds, is cast to the MNP screen here.
		switch (kind) {
			case 6: {
				CISMainActivity activity = (CISMainActivity) target;
				// The stored flag filters repeated events, so the hint is touched only when the
				// state really changes.
				if (activity.keyboardOpen != open) {
					activity.keyboardOpen = open;
					if (open) {
						// The one-line limit set here stays in force after the hint is shown
						// again, since the closed branch changes only visibility.
						activity.hintText.setMaxLines(1);
						activity.hintText.setVisibility(View.GONE);
					} else {
						activity.hintText.setVisibility(View.VISIBLE);
					}
				}
				return;
			}
			default: {
				MNPMainActivity activity = (MNPMainActivity) target;
				if (activity.keyboardOpen != open) {
					activity.keyboardOpen = open;
					if (open) {
						activity.hintText.setMaxLines(1);
						activity.hintText.setVisibility(View.GONE);
					} else {
						activity.hintText.setVisibility(View.VISIBLE);
					}
				}
				return;
			}
		}
	}

	@Override
	public final void onItemClicked(PermissionItem item) {
		// Kind 10 handles rows on the permission request screen; every other kind treats target as
		// the settings screen.
		switch (kind) {
			case 10:
				PermissionsRequestFragment fragment = (PermissionsRequestFragment) target;
				// While the fragment's snackbarShown flag is true, every permission row click is
				// dropped.
				if (fragment.snackbarShown) return;
				// Only ids 0 to 5 are handled; any other id does nothing.
				switch (item.id) {
					case 0:
						// Before API 29 this row does nothing. If the preference below is true,
						// the item goes to showSettingsHint instead of a new role request.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
						  && !CallUtils.isCallScreeningRoleHeld(fragment.requireContext())) {
							if (!AppUtils.getBooleanPref(fragment.requireContext(),
									"callerid_and_spam_filter_app_denied_permanently", false)) {
								CallUtils.requestCallScreeningRole(fragment);
								// This early break skips the settings hint below; each later
								// permission row uses the same early break, so a request and a
								// hint never both happen.
								break;
							}
							PermissionsRequestFragment.showSettingsHint(fragment, item);
						}
						break;
					case 1:
						// Unlike the other rows, the overlay row has no denied-for-good check, so
						// it requests again on every click while the permission is missing.
						if (!CallUtils.canDrawOverlays(fragment.requireContext()))
							CallUtils.requestOverlayPermission(fragment);
						break;
					case 2:
						if (!CallUtils.hasPhoneStatePermissions(fragment.requireContext())) {
							// Each permission row works the same way. When the check on requireActivity() and
							// item.prefKey returns false, a request is made. When it returns
							// true, the item goes to showSettingsHint.
							if (!CallUtils.arePhonePermissionsDeniedForGood(fragment.requireActivity(), item.prefKey)) {
								CallUtils.requestCallPermissions(fragment);
								break;
							}
							PermissionsRequestFragment.showSettingsHint(fragment, item);
						}
						break;
					case 3:
						if (!CallUtils.hasOutgoingCallPermissions(fragment.requireContext())) {
							if (!CallUtils.areCallLogPermissionsDeniedForGood(fragment.requireActivity(), item.prefKey)) {
								CallUtils.requestOutgoingCallPermissions(fragment);
								break;
							}
							PermissionsRequestFragment.showSettingsHint(fragment, item);
						}
						break;
					case 4:
						if (!CallUtils.hasReadContactsPermission(fragment.requireContext())) {
							if (!CallUtils.isPermissionDeniedForGood(fragment.requireActivity(), Manifest.permission.READ_CONTACTS, item.prefKey)) {
								// 9005 is the request code the fragment's permission result
								// callback receives for this request.
								fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 9005);
								break;
							}
							PermissionsRequestFragment.showSettingsHint(fragment, item);
						}
						break;
					case 5:
						if (!CallUtils.hasNotificationPermission(fragment.requireContext())) {
							if (!CallUtils.isNotificationPermissionDeniedForGood(fragment.requireActivity(), item.prefKey)) {
								// Same pattern as the contacts row, with 9006 as the request code.
								fragment.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 9006);
								break;
							}
							PermissionsRequestFragment.showSettingsHint(fragment, item);
						}
						break;
				}
				// Leaves the outer switch so the settings branch never runs for kind 10.
				break;

			default:
				// Rows with id -2 take no action at all.
				if (item.id == -2) break;
				Fragment settingsFragment;
				Intent intent;
				// Most rows act only when item.enabled is true; ids 207, 208, 209 and 217 to 221
				// act whatever its value.
				switch (item.id) {
					case 200:
						if (item.enabled) {
							// Started from the activity, so its result goes to the activity; rows
							// 201 and 202 start from the fragment, so the fragment receives 108 or
							// 109.
							Intent intentAgree = new Intent(((SettingsFragment) target).requireActivity(), RequestAgreementsAndPermissionsActivity.class);
							((SettingsFragment) target).requireActivity().startActivityForResult(intentAgree, MainActivity.REQUEST_AGREEMENTS_AND_PERMISSIONS);
						}
						break;

					case 201:
						if (item.enabled) {
							intent = new Intent(((SettingsFragment) target).requireActivity(), CISMainActivity.class);
							settingsFragment = (SettingsFragment) target;
							settingsFragment.startActivityForResult(intent, 108);
						}
						break;

					case 202:
						if (item.enabled) {
							intent = new Intent(((SettingsFragment) target).requireActivity(), MNPMainActivity.class);
							settingsFragment = (SettingsFragment) target;
							settingsFragment.startActivityForResult(intent, 109);
						}
						break;

					case 203:
					// Flips the row, stores it under item.prefKey and refreshes with -1. The
					// next group passes its own code instead.
					case 225:
						if (item.enabled) {
							// The new value is flipped on the item first and that flipped value is
							// what gets stored.
							item.checked = !item.checked;
							AppUtils.setBooleanPref(((SettingsFragment) target).requireContext(), item.prefKey, item.checked);
							((SettingsFragment) target).refreshItems(-1);
						}
						break;

					case 204:
					case 216:
					case 223:
					case 224:
						if (item.enabled) {
							item.checked = !item.checked;
							AppUtils.setBooleanPref(((SettingsFragment) target).requireContext(), item.prefKey, item.checked);
							((SettingsFragment) target).refreshItems(item.id);
						}
						break;

					case 205:
						if (item.enabled) {
							Toast toastUpdate;
							// Checks run in order: no internet gives an error toast, a running
							// update gives a wait toast, and only otherwise is expiry checked.
							if (!CisUtils.hasInternetCapability(((SettingsFragment) target).requireContext())) {
								toastUpdate = ToastUtils.makeText(((SettingsFragment) target).requireContext(), R.string.internet_connection_error, Toast.LENGTH_LONG);
							} else if (OfflineDbManager.updateRunning) {
								toastUpdate = ToastUtils.makeText(((SettingsFragment) target).requireContext(), R.string.wait_message, Toast.LENGTH_LONG);
							} else {
								((SettingsFragment) target).requireContext();
								if (OfflineDbManager.isExpired()) {
									DatabaseRegistry.invalidate(((SettingsFragment) target).requireContext().getApplicationContext(), false);
									ToastUtils.makeText(((SettingsFragment) target).requireContext(), R.string.checking_for_updates, Toast.LENGTH_LONG).show();
									// getView is null when the fragment's view is not created, and
									// then navigation is skipped while the toast still shows.
									View root = ((SettingsFragment) target).getView();
									if (root != null) {
										CisUtils.findNavControllerByView(root).navigate(R.id.navigation_calls, null);
									}
									// The break skips toastUpdate.show below, because this path
									// already showed its own toast and left toastUpdate unset.
									break;
								}
								toastUpdate = ToastUtils.makeText(((SettingsFragment) target).requireContext(), R.string.oci_db_error_updated_less_hour_ago, Toast.LENGTH_LONG);
							}
							// Each path that reaches here has assigned toastUpdate.
							toastUpdate.show();
						}
						break;

					case 207:
						((SettingsFragment) target).handler.removeCallbacks(((SettingsFragment) target).updateRunnable);
						// A tap within 1000 ms of the last one extends the streak, otherwise the
						// count restarts at 1; taps at 0, 400 and 800 ms give counts 1, 2 and 3.
						if (System.currentTimeMillis() - ((SettingsFragment) target).lastVersionTapTime < 1000) {
							((SettingsFragment) target).versionTapCount++;
						} else {
							((SettingsFragment) target).versionTapCount = 1;
							((SettingsFragment) target).handler.postDelayed(((SettingsFragment) target).updateRunnable, 1000);
						}
						((SettingsFragment) target).lastVersionTapTime = System.currentTimeMillis();
						// The count keeps rising while taps stay fast, so the tenth and later
						// quick taps each switch the mode again.
						if (((SettingsFragment) target).versionTapCount >= 9) {
							((SettingsFragment) target).binding.changeSettingsMode.setVisibility(View.VISIBLE);
							// With no stored value the default true is read, so the first switch
							// stores false.
							boolean newOnlyBasic = !AppUtils.getBooleanPref(((SettingsFragment) target).requireContext(), "only_basic_settings", true);
							AppUtils.setBooleanPref(((SettingsFragment) target).requireContext(), "only_basic_settings", newOnlyBasic);
							((SettingsFragment) target).buildSettingsList();
							SettingsFragment.showToast(
								((SettingsFragment) target),
								((SettingsFragment) target).getString(R.string.settings_switched_to_mode) + ": "
									+ ((SettingsFragment) target).getString(newOnlyBasic ? R.string.simple : R.string.advanced),
								false);
							((SettingsFragment) target).handler.removeCallbacks(((SettingsFragment) target).reloadRunnable);
							((SettingsFragment) target).handler.postDelayed(((SettingsFragment) target).reloadRunnable, 1500);
						} else if (((SettingsFragment) target).versionTapCount > 3) {
							// Counts 1 to 3 stay silent; count 4 gives 5 taps left and count 8
							// gives 1.
							int remaining = 9 - ((SettingsFragment) target).versionTapCount;
							SettingsFragment.showToast(
								((SettingsFragment) target),
								((SettingsFragment) target).getResources().getQuantityString(R.plurals.clicks_left, remaining, remaining),
								true);
						}
						break;

					case 208:
						// Any exception from parsing or from startActivity is logged and the click does
						// nothing else.
						try {
							// The langcode string resource is added as the query value, so the
							// page follows the app's language resources.
							Intent intentPrivacy = new Intent(Intent.ACTION_VIEW, Uri.parse(
								"https://legal.example/privacy-policy-whose-number?lang=" + ((SettingsFragment) target).getString(R.string.langcode)));
							((SettingsFragment) target).startActivity(intentPrivacy);
						} catch (Exception ex) {
							Log.e("SettingsFragment", ex.toString());
						}
						break;

					case 209:
						try {
							Intent intentTerms = new Intent(Intent.ACTION_VIEW, Uri.parse(
								"https://legal.example/terms-of-use-whose-number?lang=" + ((SettingsFragment) target).getString(R.string.langcode)));
							((SettingsFragment) target).startActivity(intentTerms);
						} catch (Exception ex) {
							Log.e("SettingsFragment", ex.toString());
						}
						break;

					case 210:
						if (item.enabled) {
							// An unchecked row opens a confirmation dialog, and
							// ConfirmClickListener with code 2 does the enabling; a checked row is
							// turned off at once without a dialog.
							if (!item.checked) {
								AlertDialog.Builder dialogEnable = new AlertDialog.Builder(((SettingsFragment) target).requireContext());
								dialogEnable.setTitle(R.string.enable_cis_service_title);
								dialogEnable.setMessage(
									((SettingsFragment) target).getString(R.string.enable_cis_service) + "\n\n"
										+ ((SettingsFragment) target).getString(R.string.enable_cis_service_hint));
								dialogEnable.setPositiveButton(R.string.enable, new ConfirmClickListener(this, 2, item));
								dialogEnable.setNegativeButton(R.string.cancel, new SettingsDialogClickListener(this, 5));
								dialogEnable.setOnCancelListener(new EmptyCancelListener());
								dialogEnable.show();
							} else {
								item.checked = false;
								PreferencesEditor editor = PreferencesProvider.getPreferences(0, ((SettingsFragment) target).requireContext(), "cis").edit();
								editor.putBoolean("service_allowed", false);
								editor.commit();
								// The registry is fetched for this context and the returned object
								// dropped before clear runs.
								DatabaseRegistry.forContext(((SettingsFragment) target).requireContext()).getClass();
								DatabaseRegistry.clear();
								((SettingsFragment) target).refreshItems(-1);
								AppUtils.cancelReviewNotification(((SettingsFragment) target).requireContext());
								// Both update flags are reset together with the service switch.
								AppUtils.setBooleanPref(((SettingsFragment) target).requireContext(), "oci_full_update_db_request", false);
								AppUtils.setBooleanPref(((SettingsFragment) target).requireContext(), "oci_full_update_db_enabled", false);
							}
						}
						break;

					case 211:
						if (item.enabled) {
							// Enabling goes through a dialog whose ConfirmDialogClickListener
							// carries the item and the new state; disabling writes the preference
							// at once.
							boolean newMnpState = !item.checked;
							if (newMnpState) {
								AlertDialog.Builder dialogMnp = new AlertDialog.Builder(((SettingsFragment) target).requireContext());
								dialogMnp.setTitle(R.string.enable_mnp_service_title);
								dialogMnp.setMessage(
									((SettingsFragment) target).getString(R.string.enable_mnp_service) + "\n\n"
										+ ((SettingsFragment) target).getString(R.string.enable_mnp_service_hint));
								dialogMnp.setPositiveButton(R.string.enable, new ConfirmDialogClickListener(this, item, newMnpState));
								dialogMnp.setNegativeButton(R.string.cancel, new SettingsDialogClickListener(this, 6));
								dialogMnp.setOnCancelListener(new EmptyCancelListener());
								dialogMnp.show();
							} else {
								item.checked = newMnpState;
								PreferencesEditor editor = PreferencesProvider.getPreferences(0, ((SettingsFragment) target).requireContext(), "mnp").edit();
								editor.putBoolean("service_allowed", newMnpState);
								editor.commit();
								((SettingsFragment) target).refreshItems(-1);
							}
						}
						break;

					case 212:
					case 214:
						if (item.enabled) {
							// Rows 212 and 214 share one dialog, told apart only by the boolean
							// passed.
							CisUtils.showCisServicesDialog(((SettingsFragment) target).requireContext(), item.id == 214, new SettingsDialogClickListener(this, 2));
						}
						break;

					case 213:
					case 215:
						if (item.enabled) {
							// Row 215 always takes the toast, so the item.id == 215 argument below
							// is always false when the dialog is shown.
							if (item.id == 215) {
								Toast toastMnpEmpty = ToastUtils.makeText(Toast.LENGTH_LONG, ((SettingsFragment) target).requireContext(),
									Html.fromHtml("<h2>" + ((SettingsFragment) target).getString(R.string.mnp_title) + "</h2><br>"
										+ ((SettingsFragment) target).getString(R.string.there_are_no_recommended_internet_services_to_add)));
								toastMnpEmpty.show();
							} else {
								CisUtils.showMnpServicesDialog(((SettingsFragment) target).requireContext(), item.id == 215, new SettingsDialogClickListener(this, 3));
							}
						}
						break;

					case 217:
						try {
							// Rows 217 and 218 pass 0 to the export and import helpers, while 220
							// and 221 pass 1 to the same helpers.
							SettingsFragment.startExport((SettingsFragment) target, 0);
						} catch (Exception exExport) {
							Log.e("SettingsFragment", exExport.toString());
						}
						break;

					case 218:
						try {
							SettingsFragment.startImport((SettingsFragment) target, 0);
						} catch (Exception exImport) {
							Log.e("SettingsFragment", exImport.toString());
						}
						break;

					case 219:
						try {
							AlertDialog.Builder dialogClear = new AlertDialog.Builder(((SettingsFragment) target).requireContext());
							dialogClear.setTitle(R.string.clear_call_log);
							// The choice returns through SettingsDialogClickListener with code 0
							// for clear all and 1 for cancel.
							dialogClear.setPositiveButton(R.string.clear_all, new SettingsDialogClickListener(this, 0));
							dialogClear.setNegativeButton(R.string.custom_message_cancel, new SettingsDialogClickListener(this, 1));
							dialogClear.show();
						} catch (Exception exClear) {
							Log.e("SettingsFragment", exClear.toString());
						}
						break;

					case 220:
						try {
							SettingsFragment.startExport((SettingsFragment) target, 1);
						} catch (Exception exExportHistory) {
							Log.e("SettingsFragment", exExportHistory.toString());
						}
						break;

					case 221:
						try {
							SettingsFragment.startImport((SettingsFragment) target, 1);
						} catch (Exception exImportHistory) {
							Log.e("SettingsFragment", exImportHistory.toString());
						}
						break;

					case 226:
						if (item.enabled) {
							AlertDialog.Builder dialogRegions = new AlertDialog.Builder(((SettingsFragment) target).requireContext());
							EditText regionsInput = new EditText(((SettingsFragment) target).requireContext());
							regionsInput.setInputType(InputType.TYPE_CLASS_TEXT);
							Context ctx = ((SettingsFragment) target).requireContext();
							// own_regions_list defaults to an empty string, so the field starts
							// empty until a list is saved.
							String regions = ctx != null
								? PreferencesProvider.getPreferences(ctx).getString("own_regions_list", "")
								: "";
							regionsInput.setText(regions);
							// Both paddings are cached on the fragment, with null or 0 meaning not
							// yet computed; density times dp plus 0.5 then truncation rounds to
							// the nearest pixel, so density 1.33 gives 21.78 to 21 here and 43.06
							// to 43 below.
							if (((SettingsFragment) target).toastPadding == null || ((SettingsFragment) target).toastPadding == 0) {
								float density = ((SettingsFragment) target).getResources().getDisplayMetrics().density;
								((SettingsFragment) target).toastPadding = (int) ((density * 16) + 0.5);
							}
							if (((SettingsFragment) target).inputSidePadding == null || ((SettingsFragment) target).inputSidePadding == 0) {
								float density = ((SettingsFragment) target).getResources().getDisplayMetrics().density;
								((SettingsFragment) target).inputSidePadding = (int) ((density * 32) + 0.5);
							}
							// The wider padding goes on the left and right sides, the narrower one
							// on the top and bottom.
							regionsInput.setPadding(((SettingsFragment) target).inputSidePadding, ((SettingsFragment) target).toastPadding,
								((SettingsFragment) target).inputSidePadding, ((SettingsFragment) target).toastPadding);
							dialogRegions.setView(regionsInput);
							dialogRegions.setTitle(R.string.own_regions_list_title);
							dialogRegions.setMessage(Html.fromHtml(((SettingsFragment) target).getString(R.string.own_regions_hint_message)));
							// ConfirmClickListener code 1 keeps the EditText so OK can read what
							// was typed.
							dialogRegions.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, 1, regionsInput));
							dialogRegions.setNegativeButton(android.R.string.cancel, new SettingsDialogClickListener(this, 4));
							dialogRegions.show();
						}
						break;
				}
				break;
		}
	}

	@Override
	public final String toString() {
		// Kind 5 holds a String, so toString wraps it in angle brackets, "abc" becoming "<abc>";
		// other kinds use Object's default.
		switch (kind) {
			case 5:
				return "<" + target + ">";
			default:
				return super.toString();
		}
	}
}
