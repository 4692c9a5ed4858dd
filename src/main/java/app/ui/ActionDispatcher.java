package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.ui.k_2;
import app.ui.m_2;

import app.permissions.ConfirmClickListener;
import app.permissions.ConfirmDialogClickListener;
import app.permissions.EmptyCancelListener;
import app.permissions.PermissionClickListener;
import app.permissions.SettingsDialogClickListener;

import g1.a_2;
import g1.e0_2;
import g1.g0_2;
import g1.l0_2;
import g1.v_2;

import java.util.Arrays;
import java.util.Stack;

import n.o_2;

import events.ItemActionListener;

import model.PermissionItem;

import app.util.AppUtils;
import cis.services.CisUtils;
import app.runtime.h_2;
import storage.PreferencesEditor;
import storage.PreferencesProvider;
import app.offlinedb.DatabaseRegistry;
import app.offlinedb.OfflineDbManager;
import toasts.ToastUtils;
import app.calls2.CallUtils;
import callutil.QueryBuilder;
import res.ResourceNames;

import r0.c_2;

import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.acontactnext.mnp.MNPMainActivity;
import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.RequestAgreementsAndPermissionsActivity;
import ru.lanlaren.whosenumber.ui.PermissionsRequestFragment;
import ru.lanlaren.whosenumber.ui.SettingsFragment;

import s3.i0_2;
import s3.i_2;

import z0.y_2;

/**
 * Each constructor sets kind, and kind decides what target must hold. Kind 3 holds a Stack, kind 5
 * a String, kind 6 a CISMainActivity and kind 10 a PermissionsRequestFragment. Any other kind is
 * read as an MNPMainActivity for keyboard changes and as a SettingsFragment for item clicks. A
 * target of the wrong type fails with ClassCastException.
 */
public final class ActionDispatcher implements n.m_2, ItemActionListener, PermissionClickListener {

	public int kind;
	public Object target;

	/**
	 * Kind 3 starts with an empty stack; pushRope needs this.
	 */
	public ActionDispatcher() {
		this.kind = 3;
		this.target = new Stack<i_2>();
	}

	// The parameter only selects this constructor; its value is not used.
	public ActionDispatcher(int ignored) {
		this();
	}

	public ActionDispatcher(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	public ActionDispatcher(SwipeDismissBehavior behavior) {
		this.kind = 2;
		// getClass() throws NullPointerException on a null behavior before any field is written.
		// The target stays null for this kind.
		behavior.getClass();
		// Both constants already lie in 0 to 1, so the clamps leave them at 0.1 and 0.6.
		behavior.g = Math.min(Math.max(0.0f, 0.1f), 1.0f);
		behavior.h = Math.min(Math.max(0.0f, 0.6f), 1.0f);
		behavior.e = 0;
	}

	// ------------------------------------------------------------------
	// Interface methods
	// ------------------------------------------------------------------

	@Override
	public final void onKeyboardVisibilityChanged(boolean open) {
		// Kind 6 uses the CIS screen and every other kind the MNP screen. Nothing is touched
		// unless the state really changed.
		switch (kind) {
			case 6: {
				CISMainActivity activity = (CISMainActivity) target;
				if (activity.keyboardOpen != open) {
					activity.keyboardOpen = open;
					if (open) {
						// Max lines stays at 1 after the keyboard closes; closing only makes the
						// hint visible again.
						activity.hintText.setMaxLines(1);
						((CISMainActivity) target).hintText.setVisibility(View.GONE);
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
						((MNPMainActivity) target).hintText.setVisibility(View.GONE);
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
		// Kind 10 handles permission rows; every other kind handles settings rows.
		switch (kind) {
			case 10:
				PermissionsRequestFragment fragment = (PermissionsRequestFragment) target;
				// Clicks are ignored while the snackbar is shown.
				if (fragment.snackbarShown) return;
				switch (item.code) {
					case 0:
						// Before API 29 this row does nothing. If the preference below is true,
						// the item goes to handleItem instead of a new role request.
						if (Build.VERSION.SDK_INT >= 29
						  && !CallUtils.isCallScreeningRoleHeld(fragment.i())) {
							if (!AppUtils.getBooleanPref(((PermissionsRequestFragment) target).i(),
									"callerid_and_spam_filter_app_denied_permanently", false)) {
								CallUtils.requestCallScreeningRole((PermissionsRequestFragment) target);
								break;
							}
							PermissionsRequestFragment.handleItem((PermissionsRequestFragment) target, item);
						}
						break;
					case 1:
						if (!CallUtils.canDrawOverlays(fragment.i()))
							CallUtils.requestOverlayPermission((PermissionsRequestFragment) target);
						break;
					case 2:
						if (!CallUtils.hasPhoneStatePermissions(fragment.i())) {
							// Each permission row works the same way. When the check on f() and
							// item.permission returns false, a request is made. When it returns
							// true, the item goes to handleItem.
							if (!CallUtils.hasCallPermissions(((PermissionsRequestFragment) target).f(), item.permission)) {
								CallUtils.requestCallPermissions((PermissionsRequestFragment) target);
								break;
							}
							PermissionsRequestFragment.handleItem((PermissionsRequestFragment) target, item);
						}
						break;
					case 3:
						if (!CallUtils.hasOutgoingCallPermissions(fragment.i())) {
							if (!CallUtils.shouldRequestOutgoingCallPermissions(((PermissionsRequestFragment) target).f(), item.permission)) {
								CallUtils.requestOutgoingCallPermissions((PermissionsRequestFragment) target);
								break;
							}
							PermissionsRequestFragment.handleItem((PermissionsRequestFragment) target, item);
						}
						break;
					case 4:
						if (!CallUtils.hasReadContactsPermission(fragment.i())) {
							if (!CallUtils.shouldRequestPermission(((PermissionsRequestFragment) target).f(), "android.permission.READ_CONTACTS", item.permission)) {
								((PermissionsRequestFragment) target).K(new String[]{"android.permission.READ_CONTACTS"}, 9005);
								break;
							}
							PermissionsRequestFragment.handleItem((PermissionsRequestFragment) target, item);
						}
						break;
					case 5:
						if (!CallUtils.hasNotificationPermission(fragment.i())) {
							if (!CallUtils.shouldRequestNotificationPermission(((PermissionsRequestFragment) target).f(), item.permission)) {
								((PermissionsRequestFragment) target).K(new String[]{"android.permission.POST_NOTIFICATIONS"}, 9006);
								break;
							}
							PermissionsRequestFragment.handleItem((PermissionsRequestFragment) target, item);
						}
						break;
				}
				break;

			default:
				// Code -2 is never acted on.
				if (item.code == -2) break;
				y_2 fragment2;
				Intent intent;
				switch (item.code) {
					case 200:
						// Most settings rows do nothing unless item.enabled is true. Codes 207 to
						// 209 and 217 to 221 run regardless.
						if (item.enabled) {
							Intent intentAgree = new Intent(((SettingsFragment) target).f(), RequestAgreementsAndPermissionsActivity.class);
							((SettingsFragment) target).f().startActivityForResult(intentAgree, 100);
						}
						break;

					case 201:
						if (item.enabled) {
							intent = new Intent(((SettingsFragment) target).f(), CISMainActivity.class);
							fragment2 = (SettingsFragment) target;
							fragment2.Q(intent, 108);
						}
						break;

					case 202:
						if (item.enabled) {
							intent = new Intent(((SettingsFragment) target).f(), MNPMainActivity.class);
							fragment2 = (SettingsFragment) target;
							fragment2.Q(intent, 109);
						}
						break;

					case 203:
					// Flips the row, stores it under item.permission and refreshes with -1. The
					// next group passes its own code instead.
					case 225:
						if (item.enabled) {
							item.checked = !item.checked;
							AppUtils.setBooleanPref(((SettingsFragment) target).i(), item.permission, item.checked);
							((SettingsFragment) target).refreshItems(-1);
						}
						break;

					case 204:
					case 216:
					case 223:
					case 224:
						if (item.enabled) {
							item.checked = !item.checked;
							AppUtils.setBooleanPref(((SettingsFragment) target).i(), item.permission, item.checked);
							((SettingsFragment) target).refreshItems(item.code);
						}
						break;

					case 205:
						if (item.enabled) {
							ToastUtils toastUpdate;
							// The checks run in this order: connection, running update, expiry.
							// Only the expired case starts work. It leaves through break, so the
							// toast variable is never shown unassigned.
							if (!CisUtils.hasInternetCapability(((SettingsFragment) target).i())) {
								toastUpdate = ToastUtils.makeToast(((SettingsFragment) target).i(), R.string.internet_connection_error, 1);
							} else if (OfflineDbManager.updateRunning) {
								toastUpdate = ToastUtils.makeToast(((SettingsFragment) target).i(), R.string.wait_message, 1);
							} else {
								((SettingsFragment) target).i();
								if (OfflineDbManager.isExpired()) {
									DatabaseRegistry.invalidate(((SettingsFragment) target).i().getApplicationContext(), false);
									ToastUtils.makeToast(((SettingsFragment) target).i(), R.string.checking_for_updates, 1).show();
									View root = ((SettingsFragment) target).F;
									// Navigation is skipped when the fragment has no view.
									if (root != null) {
										CisUtils.findNavControllerByView(root).m(R.id.navigation_calls, null);
									}
									break;
								}
								toastUpdate = ToastUtils.makeToast(((SettingsFragment) target).i(), R.string.oci_db_error_updated_less_hour_ago, 1);
							}
							toastUpdate.show();
						}
						break;

					case 207:
						((SettingsFragment) target).handler.removeCallbacks(((SettingsFragment) target).updateRunnable);
						if (System.currentTimeMillis() - ((SettingsFragment) target).timestamp < 1000) {
							((SettingsFragment) target).counter++;
						} else {
							((SettingsFragment) target).counter = 1;
							((SettingsFragment) target).handler.postDelayed(((SettingsFragment) target).updateRunnable, 1000);
						}
						((SettingsFragment) target).timestamp = System.currentTimeMillis();
						// On the ninth quick tap the mode flips. only_basic_settings defaults to
						// true, so the first flip gives advanced. Quick taps past nine flip it
						// again each time.
						if (((SettingsFragment) target).counter >= 9) {
							((TextView) ((SettingsFragment) target).binding.b).setVisibility(View.VISIBLE);
							boolean newOnlyBasic = !AppUtils.getBooleanPref(((SettingsFragment) target).i(), "only_basic_settings", true);
							AppUtils.setBooleanPref(((SettingsFragment) target).i(), "only_basic_settings", newOnlyBasic);
							((SettingsFragment) target).buildSettingsList();
							SettingsFragment.showMessage(
								((SettingsFragment) target),
								((SettingsFragment) target).m(R.string.settings_switched_to_mode) + ": "
									+ ((SettingsFragment) target).m(newOnlyBasic ? R.string.simple : R.string.advanced),
								false);
							((SettingsFragment) target).handler.removeCallbacks(((SettingsFragment) target).reloadRunnable);
							((SettingsFragment) target).handler.postDelayed(((SettingsFragment) target).reloadRunnable, 1500);
						} else if (((SettingsFragment) target).counter > 3) {
							// Shown from the fourth tap on. A counter of 4 gives 5 clicks left.
							int remaining = 9 - ((SettingsFragment) target).counter;
							SettingsFragment.showMessage(
								((SettingsFragment) target),
								((SettingsFragment) target).l().getQuantityString(R.plurals.clicks_left, remaining, remaining),
								true);
						}
						break;

					case 208:
						// Any exception from parsing or from P is logged and the click does
						// nothing else.
						try {
							Intent intentPrivacy = new Intent("android.intent.action.VIEW", Uri.parse(
								"https://legal.example/privacy-policy-whose-number?lang=" + ((SettingsFragment) target).m(R.string.langcode)));
							((SettingsFragment) target).P(intentPrivacy);
						} catch (Exception ex) {
							Log.e("SettingsFragment", ex.toString());
						}
						break;

					case 209:
						try {
							Intent intentTerms = new Intent("android.intent.action.VIEW", Uri.parse(
								"https://legal.example/terms-of-use-whose-number?lang=" + ((SettingsFragment) target).m(R.string.langcode)));
							((SettingsFragment) target).P(intentTerms);
						} catch (Exception ex) {
							Log.e("SettingsFragment", ex.toString());
						}
						break;

					case 210:
						if (item.enabled) {
							// Only turning the service on asks first; the state change then
							// happens in ConfirmClickListener.
							if (!item.checked) {
								h_2 dialogEnable = new h_2(((SettingsFragment) target).i());
								dialogEnable.l(R.string.enable_cis_service_title);
								dialogEnable.h(
									((SettingsFragment) target).m(R.string.enable_cis_service) + "\n\n"
										+ ((SettingsFragment) target).m(R.string.enable_cis_service_hint));
								dialogEnable.k(R.string.enable, new ConfirmClickListener(this, 2, item));
								dialogEnable.i(R.string.cancel, new SettingsDialogClickListener(this, 5));
								dialogEnable.j(new EmptyCancelListener());
								dialogEnable.n();
							} else {
								// Turning it off is immediate. commit() writes synchronously
								// before the registry is cleared and the update flags are reset.
								item.checked = false;
								PreferencesEditor editor = PreferencesProvider.getPreferences(0, ((SettingsFragment) target).i(), "cis").edit();
								editor.putBoolean("service_allowed", false);
								editor.commit();
								DatabaseRegistry.forContext(((SettingsFragment) target).i()).getClass();
								DatabaseRegistry.clear();
								((SettingsFragment) target).refreshItems(-1);
								AppUtils.cancelReviewNotification(((SettingsFragment) target).i());
								AppUtils.setBooleanPref(((SettingsFragment) target).i(), "oci_full_update_db_request", false);
								AppUtils.setBooleanPref(((SettingsFragment) target).i(), "oci_full_update_db_enabled", false);
							}
						}
						break;

					case 211:
						if (item.enabled) {
							// The same as the CIS row, except turning off only stores the flag and
							// refreshes.
							boolean newMnpState = !item.checked;
							if (newMnpState) {
								h_2 dialogMnp = new h_2(((SettingsFragment) target).i());
								dialogMnp.l(R.string.enable_mnp_service_title);
								dialogMnp.h(
									((SettingsFragment) target).m(R.string.enable_mnp_service) + "\n\n"
										+ ((SettingsFragment) target).m(R.string.enable_mnp_service_hint));
								dialogMnp.k(R.string.enable, new ConfirmDialogClickListener(this, item, newMnpState));
								dialogMnp.i(R.string.cancel, new SettingsDialogClickListener(this, 6));
								dialogMnp.j(new EmptyCancelListener());
								dialogMnp.n();
							} else {
								item.checked = newMnpState;
								PreferencesEditor editor = PreferencesProvider.getPreferences(0, ((SettingsFragment) target).i(), "mnp").edit();
								editor.putBoolean("service_allowed", newMnpState);
								editor.commit();
								((SettingsFragment) target).refreshItems(-1);
							}
						}
						break;

					case 212:
					case 214:
						if (item.enabled) {
							// Code 214 passes true and 212 false.
							CisUtils.showCisServicesDialog(((SettingsFragment) target).i(), item.code == 214, new SettingsDialogClickListener(this, 2));
						}
						break;

					case 213:
					case 215:
						if (item.enabled) {
							// Code 215 only shows a notice. Only 213 reaches
							// showMnpServicesDialog, so its second argument is always false.
							if (item.code == 215) {
								ToastUtils toastMnpEmpty = ToastUtils.makeHtmlToast(1, ((SettingsFragment) target).i(),
									Html.fromHtml("<h2>" + ((SettingsFragment) target).m(R.string.mnp_title) + "</h2><br>"
										+ ((SettingsFragment) target).m(R.string.there_are_no_recommended_internet_services_to_add)));
								toastMnpEmpty.show();
							} else {
								CisUtils.showMnpServicesDialog(((SettingsFragment) target).i(), item.code == 215, new SettingsDialogClickListener(this, 3));
							}
						}
						break;

					case 217:
						try {
							// The argument 0 serves rows 217 and 218, and 1 serves rows 220 and
							// 221.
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
							h_2 dialogClear = new h_2(((SettingsFragment) target).i());
							dialogClear.l(R.string.clear_call_log);
							dialogClear.g();
							dialogClear.k(R.string.clear_all, new SettingsDialogClickListener(this, 0));
							dialogClear.i(R.string.custom_message_cancel, new SettingsDialogClickListener(this, 1));
							dialogClear.n();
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
							h_2 dialogRegions = new h_2(((SettingsFragment) target).i());
							EditText regionsInput = new EditText(((SettingsFragment) target).i());
							// 1 is InputType.TYPE_CLASS_TEXT.
							regionsInput.setInputType(1);
							Context ctx = ((SettingsFragment) target).i();
							// A null context leaves the field empty.
							String regions = ctx != null
								? PreferencesProvider.getDefaultPreferences(ctx).getString("own_regions_list", "")
								: "";
							regionsInput.setText(regions);
							// Both paddings are computed once and cached; null or 0 means compute
							// again. Adding 0.5 rounds to the nearest pixel. At density 1.33 this
							// gives 21 px vertically (16 dp) and 43 px horizontally (32 dp).
							if (((SettingsFragment) target).toastPadding == null || ((SettingsFragment) target).toastPadding == 0) {
								float density = ((SettingsFragment) target).l().getDisplayMetrics().density;
								((SettingsFragment) target).toastPadding = (int) ((density * 16) + 0.5);
							}
							if (((SettingsFragment) target).toastOffset == null || ((SettingsFragment) target).toastOffset == 0) {
								float density = ((SettingsFragment) target).l().getDisplayMetrics().density;
								((SettingsFragment) target).toastOffset = (int) ((density * 32) + 0.5);
							}
							regionsInput.setPadding(((SettingsFragment) target).toastOffset, ((SettingsFragment) target).toastPadding,
								((SettingsFragment) target).toastOffset, ((SettingsFragment) target).toastPadding);
							dialogRegions.m(regionsInput);
							dialogRegions.l(R.string.own_regions_list_title);
							dialogRegions.h(Html.fromHtml(((SettingsFragment) target).m(R.string.own_regions_hint_message)));
							dialogRegions.k(android.R.string.ok, new ConfirmClickListener(this, 1, regionsInput));
							dialogRegions.i(android.R.string.cancel, new SettingsDialogClickListener(this, 4));
							dialogRegions.n();
						}
						break;
				}
				break;
		}
	}

	@Override
	public final boolean e(o_2 menu, MenuItem item) {
		((m_2) this.target).getClass();
		k_2 callback = ((m_2) this.target).e;
		if (callback != null) {
			v_2 navController = (v_2) ((c_2) callback).a;
			CallUtils.checkParameterNotNull(navController, "$navController");
			CallUtils.checkParameterNotNull(item, "item");
			e0_2 dest = navController.h();
			CallUtils.checkNotNull(dest);
			g0_2 parent = dest.d;
			CallUtils.checkNotNull(parent);
			int itemId = item.getItemId();
			int enterAnim;
			int exitAnim;
			int popEnterAnim;
			int popExitAnim;
			// The anim resources are used when the looked-up destination is an a_2; otherwise the
			// animator resources are used.
			if (parent.i(itemId, true) instanceof a_2) {
				enterAnim = R.anim.nav_default_enter_anim;
				exitAnim = R.anim.nav_default_exit_anim;
				popEnterAnim = R.anim.nav_default_pop_enter_anim;
				popExitAnim = R.anim.nav_default_pop_exit_anim;
			} else {
				enterAnim = R.animator.nav_default_enter_anim;
				exitAnim = R.animator.nav_default_exit_anim;
				popEnterAnim = R.animator.nav_default_pop_enter_anim;
				popExitAnim = R.animator.nav_default_pop_exit_anim;
			}
			int popUpToId;
			boolean saveState;
			// 196608 is 0x30000. When the order has neither of those bits set, navigation pops up
			// to lastEntry(...).j and saves state. Otherwise -1 and false are passed.
			if ((item.getOrder() & 196608) == 0) {
				int startId = g0_2.q;
				popUpToId = OfflineDbManager.lastEntry(navController.j()).j;
				saveState = true;
			} else {
				popUpToId = -1;
				saveState = false;
			}
			l0_2 navOptions = new l0_2(true, true, popUpToId, false, saveState, enterAnim, exitAnim, popEnterAnim, popExitAnim);
			try {
				navController.m(item.getItemId(), navOptions);
				e0_2 currentDest = navController.h();
				if (currentDest == null) return true;
				if (!CisUtils.hasDestinationWithId(currentDest, item.getItemId())) return true;
			} catch (IllegalArgumentException ex) {
				int nameId = e0_2.l;
				String itemName = ResourceNames.getResourceName(navController.a, item.getItemId());
				Log.i("NavigationUI", QueryBuilder.join("Ignoring onNavDestinationSelected for MenuItem ", itemName,
					" as it cannot be found from the current destination ")
					.append(navController.h()).toString(), ex);
				return true;
			}
		}
		return false;
	}

	@Override
	public final void g(o_2 menu) {

	}

	@Override
	public final String toString() {
		// Kind 5 wraps its String target in angle brackets, so "abc" becomes "<abc>".
		switch (kind) {
			case 5:
				return "<" + (String) target + ">";
			default:
				return super.toString();
		}
	}

	// Pushes a node onto the stack held in target, merging smaller entries so the stack stays balanced.
	public final void pushRope(i_2 node) {
		// Nodes for which h() is true go on the stack. Other i0_2 nodes are split into g then h,
		// recursively, so left-to-right order is kept. Any other type throws.
		if (node.h()) {
			int nodeLength = node.size();
			int[] MIN_LENGTHS = i0_2.k;
			int insIndex = Arrays.binarySearch(MIN_LENGTHS, nodeLength);
			if (insIndex < 0) {
				// binarySearch returns -(insertion point)-1 on a miss, and this turns it into the
				// index of the largest entry not above the length. Example: -5 becomes 3. i0_2.k
				// must be sorted and have an entry after that index.
				insIndex = -(insIndex + 1) - 1;
			}
			int maxLength = MIN_LENGTHS[insIndex + 1];
			// When the top is large enough, the node is pushed alone. Otherwise the smaller tops
			// are merged first.
			if (!((Stack<?>) this.target).isEmpty() && ((i_2) ((Stack<?>) this.target).peek()).size() < maxLength) {
				int minLength = MIN_LENGTHS[insIndex];
				i_2 acc = (i_2) ((Stack<?>) this.target).pop();
				while (!((Stack<?>) this.target).isEmpty() && ((i_2) ((Stack<?>) this.target).peek()).size() < minLength) {
					i_2 prev = (i_2) ((Stack<?>) this.target).pop();
					// The popped entry is always the left operand, because it was pushed earlier.
					// This keeps the content order bottom to top.
					acc = new i0_2(prev, acc);
				}
				i0_2 current = new i0_2(acc, node);
				// Merging continues while the top is shorter than the next threshold above the
				// combined length.
				while (!((Stack<?>) this.target).isEmpty()) {
					int curLength = current.f;
					int[] MIN_LENGTHS2 = i0_2.k;
					int curIns = Arrays.binarySearch(MIN_LENGTHS2, curLength);
					if (curIns < 0) {
						curIns = -(curIns + 1) - 1;
					}
					int nextLength = MIN_LENGTHS2[curIns + 1];
					if (((i_2) ((Stack<?>) this.target).peek()).size() >= nextLength) break;
					i_2 prev = (i_2) ((Stack<?>) this.target).pop();
					current = new i0_2(prev, current);
				}
				((Stack<i_2>) this.target).push(current);
			} else {
				((Stack<i_2>) this.target).push(node);
			}
			return;
		}
		if (node instanceof i0_2) {
			i0_2 concat = (i0_2) node;
			pushRope(concat.g);
			pushRope(concat.h);
			return;
		}
		throw new IllegalArgumentException("Has a new type of ByteString been created? Found " + String.valueOf(node.getClass()));
	}
}
