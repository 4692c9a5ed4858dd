package app.tasks;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.work.Worker;

import common.CoroutineResults;
import common.PendingValue;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.runtime.WindowDelegate;

import callutil.QueryBuilder;

import cis.services.CisUtils;

import app.util.AppUtils;

import app.calls2.CallUtils;

import app.permissions.CallCacheReceiver;
import app.permissions.SettingsDelayedTask;

import app.webservice.AddEditTask;

import drawables.ProgressDrawable;

import menu.MenuBuilder;

import database.InvalidationTracker;
import database.TableObserver;

import widgets.CheckableDrawable;

import viewcompat.UnhandledKeyDispatcher;
import viewcompat.ViewAnimationCompat;

import iteration.MapIterator;

import sql.InvalidationNotifier;
import sql.SimpleSQLiteQuery;
import sql.WriteTransaction;

import ru.lanlaren.acontactnext.ui.AGTextInputLayout;
import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.whosenumber.InCallService;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.whosenumber.R;

import scroll.ScrollCompat;
import scroll.ScrollState;
import scroll.ScrollerHelper;

import text.NumberUtils;

import sheet.BottomSheetCallbackTask;

import drag.DropDownController;

import collect.EmptySet;

import builders.IntArrayList;

import workers.WorkerResultBase;

import fragments.AppDialogFragment;
import fragments.Expandable2;

import settings.SettingsViews;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;

/** Runs one of several deferred actions, selected by {@code kind}. */
public final class ActionRunnable implements Runnable {
	/**
	 * Picks the branch in run(). The field is not final, so one instance can be reused for another
	 * action by changing it; 22 is the kind the InCallService constructor uses.
	 */
	public int kind;
	public final Object target;

	public ActionRunnable(InCallService service) {
		this(22, service);
	}

	/**
	 * Returns the first column of every row still flagged invalidated = 1. The caller in run()
	 * wraps this in a write transaction, so the read and the statement run together.
	 */
	public final IntArrayList readInvalidatedTableIds() {
		InvalidationTracker invalidationTracker = (InvalidationTracker)this.target;
		IntArrayList intArrayList = new IntArrayList();
		Cursor query = invalidationTracker.database.query(new SimpleSQLiteQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"), null);

		// The cursor is closed on both paths: with the thrown error attached on failure, and
		// plainly after a full read.
		try {
			while(query.moveToNext()) {
				intArrayList.add(query.getInt(0));
			}
		} catch (Throwable error) {
			try {
				throw error;
			} finally {
				AppUtils.closeWithSuppressed(query, error);
			}
		}

		AppUtils.closeWithSuppressed(query, null);
		CoroutineResults.seal(intArrayList);
		// The statement runs only when at least one row was read. It must be non-null then, or
		// this throws instead of executing.
		if (!intArrayList.items.isEmpty()) {
			if (((InvalidationTracker)this.target).statement == null) {
				throw new IllegalStateException("Required value was null.".toString());
			}

			InvalidationNotifier statement = ((InvalidationTracker)this.target).statement;
			if (statement == null) {
				throw new IllegalArgumentException("Required value was null.".toString());
			}

			statement.execute();
		}

		return intArrayList;
	}

	@Override
	public final void run() {
		int currentKind = this.kind;
		String message = null;
		WSAddEditServiceActivity activity;
		AGTextInputLayout errorLayout;
		switch(currentKind){
			// Only these two exceptions are swallowed, and only on an exact message match. Any
			// other failure is rethrown.
			case 0:
				try {
					FragmentManagerHost.runHostAction((FragmentManagerHost)this.target);
				} catch (IllegalStateException error) {
					if (!TextUtils.equals(error.getMessage(), "Can not perform this action after onSaveInstanceState")) {
						throw error;
					}

				} catch (NullPointerException error) {
					if (!TextUtils.equals(error.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
						throw error;
					}

				}

				return;
			case 1:
				WindowDelegate delegate = (WindowDelegate)this.target;
				Window.Callback callback = delegate.windowCallback;
				Menu menu = delegate.getMenu();
				MenuBuilder menuBuilder;
				if (menu instanceof MenuBuilder) {
					menuBuilder = (MenuBuilder)menu;
				} else {
					menuBuilder = null;
				}

				// Updates stay suspended while the menu is cleared and rebuilt. They are resumed
				// in finally, even if a callback throws.
				if (menuBuilder != null) {
					menuBuilder.suspendUpdates();
				}

				try {
					menu.clear();
					// If either callback returns false, the menu is left empty rather than half
					// built.
					if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, (View)null, menu)) {
						menu.clear();
					}
				} finally {
					if (menuBuilder != null) {
						menuBuilder.resumeUpdates();
					}
				}

				return;
			case 2:
				ProgressDrawable progressDrawable = (ProgressDrawable)this.target;
				progressDrawable.animate(true);
				progressDrawable.invalidateSelf();
				return;
			case 3:
				CheckableDrawable checkable = (CheckableDrawable)this.target;
				// The pending action is cleared before the state change, so the refresh does not
				// see it as still queued.
				checkable.pendingAction = null;
				checkable.drawableStateChanged();
				return;
			case 4:
				((Toolbar)this.target).w();
				return;
			case 5:
				ScrollerHelper scrollerHelper = (ScrollerHelper)this.target;
				if (scrollerHelper.animating) {
					// A reset restarts timing from now. A stopTime of -1 means no stop has been
					// requested, so the stop check below cannot fire.
					if (scrollerHelper.needsReset) {
						scrollerHelper.needsReset = false;
						ScrollState resetState = scrollerHelper.scroller;
						long startTime = resetState.startTime = AnimationUtils.currentAnimationTimeMillis();
						resetState.stopTime = -1L;
						resetState.lastTime = startTime;
						resetState.stopValue = 0.5F;
					}

					ScrollState scrollState = scrollerHelper.scroller;
					// Stops once rampDown has passed after a requested stop, or when
					// shouldAnimate() declines. No frame is reposted after that.
					if (scrollState.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scrollState.stopTime + scrollState.rampDown || !scrollerHelper.shouldAnimate()) {
						scrollerHelper.animating = false;
					} else {
						if (scrollerHelper.needsCancel) {
							scrollerHelper.needsCancel = false;
							long eventTime = SystemClock.uptimeMillis();
							// Action 3 is MotionEvent.ACTION_CANCEL. It is sent once per
							// needsCancel request and recycled right away.
							MotionEvent cancelEvent = MotionEvent.obtain(eventTime, eventTime, 3, 0.0F, 0.0F, 0);
							scrollerHelper.target.onTouchEvent(cancelEvent);
							cancelEvent.recycle();
						}

						if (scrollState.lastTime == 0L) {
							throw new RuntimeException("Cannot compute scroll delta before calling start()");
						}

						long now = AnimationUtils.currentAnimationTimeMillis();
						float value = scrollState.valueAt(now);
						long elapsed = now - scrollState.lastTime;
						scrollState.lastTime = now;
						// 4v(1-v) peaks at v = 0.5. For example, value 0.5, 16 ms elapsed and
						// velocity 2 give 16 × 1.0 × 2 = 32.
						int delta = (int)((float)elapsed * (value * 4.0F + -4.0F * value * value) * scrollState.velocity);
						ScrollCompat.scrollBy(scrollerHelper.list, delta);
						View targetView = scrollerHelper.target;
						WeakHashMap registry = UnhandledKeyDispatcher.registry;
						// The runnable reposts itself for the next animation frame while scrolling
						// continues.
						ViewAnimationCompat.postOnAnimation(targetView, this);
					}
				}

				return;
			case 6:
				((DropDownController)this.target).setState(0);
				return;
			case 7:
				AppDialogFragment dialogFragment = (AppDialogFragment)this.target;
				dialogFragment.dismissListener.onDismiss(dialogFragment.dialog);
				return;
			case 8:
				((Expandable2)this.target).runPending(true);
				return;
			case 9:
				this.dispatchPending();
				return;
			case 10:
				// The read lock is taken before every check. The early returns below still release
				// it through finally.
				Lock lock = ((InvalidationTracker)this.target).database.readWriteLock.readLock();
				CallUtils.checkNotNull(lock, "readWriteLock.readLock()");
				lock.lock();

				Set invalidated;
				try {
					if (!((InvalidationTracker)this.target).isReady()) {
						return;
					}

					// compareAndSet lets only one run consume a pending refresh. A second run
					// finds false and returns.
					if (!((InvalidationTracker)this.target).pendingRefresh.compareAndSet(true, false)) {
						return;
					}

					// Skips the pass if a transaction is already open on the writable database,
					// and does not start a nested one.
					if (((InvalidationTracker)this.target).database.openHelper().writableDatabase().inTransaction()) {
						return;
					}

					WriteTransaction transaction = ((InvalidationTracker)this.target).database.openHelper().writableDatabase();
					transaction.beginTransaction();

					try {
						invalidated = this.readInvalidatedTableIds();
						transaction.setTransactionSuccessful();
					} finally {
						transaction.endTransaction();
					}
				} catch (IllegalStateException error) {
					Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", error);
					invalidated = EmptySet.INSTANCE;
				} catch (SQLiteException error) {
					Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", error);
					invalidated = EmptySet.INSTANCE;
				} finally {
					lock.unlock();
				}

				if (!invalidated.isEmpty()) {
					InvalidationTracker observedTracker = (InvalidationTracker)this.target;
					// Observers are notified outside the read lock but while holding the observers
					// monitor.
					synchronized(observedTracker.observers) {
						Iterator iterator = observedTracker.observers.iterator();

						while(true) {
							MapIterator mapIterator = (MapIterator)iterator;
							if (!mapIterator.hasNext()) {
								return;
							}

							((TableObserver)((Map.Entry)mapIterator.next()).getValue()).notifyTables(invalidated);
						}
					}
				} else {
					return;
				}
			case 11:
				Object workerTarget = this.target;
				Worker worker = (Worker)workerTarget;

				try {
					// The result of f() goes to e.j. Any Throwable, errors included, goes to e.k
					// instead of propagating.
					WorkerResultBase result = ((Worker)workerTarget).f();
					worker.e.j(result);
				} catch (Throwable error) {
					((Worker)workerTarget).e.k(error);
				}

				return;
			case 12:
				BottomSheetCallbackTask sheetTask = (BottomSheetCallbackTask)this.target;
				// The posted flag is cleared first so that repost can post this task again.
				sheetTask.posted = false;
				DropDownController dragHelper = ((BottomSheetBehavior)sheetTask.behavior).M;
				// While the drag helper is still settling, the task is reposted with the same
				// target state. D is called only once settling ends and L is 2.
				if (dragHelper != null && dragHelper.settle()) {
					sheetTask.repost(sheetTask.targetState);
					return;
				}

				BottomSheetBehavior behavior = (BottomSheetBehavior)sheetTask.behavior;
				if (behavior.L == 2) {
					behavior.D(sheetTask.targetState);
				}

				return;
			case 13:
				View endIcon = ((TextInputLayout)this.target).c.g;
				endIcon.performClick();
				endIcon.jumpDrawablesToCurrentState();
				return;
			case 14:
				AddEditTask primaryLimitTask = (AddEditTask)this.target;
				if (QueryBuilder.isEmpty(primaryLimitTask.activity.primaryLimitLayout)) {
					return;
				}

				// Valid input is a positive integer without leading zeros.
				String primaryLimitText = primaryLimitTask.activity.primaryLimitLayout.getEditText().getText().toString();
				boolean primaryLimitInvalid = true;
				// charAt(0) is reached only past the isEmpty return above. Example: "120" passes,
				// while "012" and "1a" set the error.
				if (primaryLimitText.charAt(0) >= '1' && primaryLimitText.charAt(0) <= '9') {
					primaryLimitInvalid = false;
				}

				if (!primaryLimitInvalid) {
					int index = 1;

					while(true) {
						if (index >= primaryLimitText.length()) {
							break;
						}

						char digit = primaryLimitText.charAt(index);
						if (digit < '0' || digit > '9') {
							primaryLimitInvalid = true;
							break;
						}

						++index;
					}
				}

				if (!primaryLimitInvalid) {
					primaryLimitTask.activity.primaryLimitLayout.setError((CharSequence)null);
					return;
				}

				activity = primaryLimitTask.activity;
				errorLayout = activity.primaryLimitLayout;
				message = activity.getString(R.string.cis_limits_error);
				break;
			case 15:
				AddEditTask jsonTask = (AddEditTask)this.target;
				if (!QueryBuilder.isEmpty(jsonTask.activity.jsonSettingsLayout) && CisUtils.parseJson(jsonTask.activity.jsonSettingsLayout.getEditText().getText().toString()) == null) {
					activity = jsonTask.activity;
					activity.jsonSettingsLayout.setError(activity.getString(R.string.cis_json_settings_error));
				} else {
					jsonTask.activity.jsonSettingsLayout.setError((CharSequence)null);
				}

				return;
			case 16:
				AddEditTask maxLengthTask = (AddEditTask)this.target;
				if (QueryBuilder.isEmpty(maxLengthTask.activity.maxLengthLayout)) {
					return;
				}

				String maxLengthText = maxLengthTask.activity.maxLengthLayout.getEditText().getText().toString();
				boolean maxLengthInvalid = true;
				if (maxLengthText.charAt(0) >= '1' && maxLengthText.charAt(0) <= '9') {
					maxLengthInvalid = false;
				}

				if (!maxLengthInvalid) {
					int length = maxLengthText.length();
					int index = 1;

					while(true) {
						if (index >= length) {
							break;
						}

						char digit = maxLengthText.charAt(index);
						if (digit < '0' || digit > '9') {
							maxLengthInvalid = true;
							break;
						}

						++index;
					}
				}

				if (maxLengthInvalid) {
					activity = maxLengthTask.activity;
					errorLayout = activity.maxLengthLayout;
					message = activity.getString(R.string.cis_maximum_phone_number_length_error);
				} else {
					// Only a well-formed number gets the range check that compares the min and max
					// fields.
					boolean maxRangeInvalid = WSAddEditServiceActivity.isLengthRangeInvalid(maxLengthTask.activity);
					activity = maxLengthTask.activity;
					if (maxRangeInvalid) {
						errorLayout = activity.maxLengthLayout;
						message = activity.getString(R.string.cis_minmax_phone_number_length_error);
					} else {
						activity.maxLengthLayout.setError((CharSequence)null);
						return;
					}
				}
				break;
			case 17:
				AddEditTask minLengthTask = (AddEditTask)this.target;
				if (QueryBuilder.isEmpty(minLengthTask.activity.minLengthLayout)) {
					return;
				}

				String minLengthText = minLengthTask.activity.minLengthLayout.getEditText().getText().toString();
				boolean minLengthInvalid = true;
				if (minLengthText.charAt(0) >= '1' && minLengthText.charAt(0) <= '9') {
					minLengthInvalid = false;
				}

				if (!minLengthInvalid) {
					int length = minLengthText.length();
					int index = 1;

					while(true) {
						if (index >= length) {
							break;
						}

						char digit = minLengthText.charAt(index);
						if (digit < '0' || digit > '9') {
							minLengthInvalid = true;
							break;
						}

						++index;
					}
				}

				if (minLengthInvalid) {
					activity = minLengthTask.activity;
					errorLayout = activity.minLengthLayout;
					message = activity.getString(R.string.cis_minimum_phone_number_length_error);
				} else {
					// Uses the same range check as the max field, so either field can show the
					// min/max error.
					boolean minRangeInvalid = WSAddEditServiceActivity.isLengthRangeInvalid(minLengthTask.activity);
					activity = minLengthTask.activity;
					if (minRangeInvalid) {
						errorLayout = activity.minLengthLayout;
						message = activity.getString(R.string.cis_minmax_phone_number_length_error);
					} else {
						activity.minLengthLayout.setError((CharSequence)null);
						return;
					}
				}
				break;
			case 18:
				AddEditTask secondaryLimitTask = (AddEditTask)this.target;
				if (QueryBuilder.isEmpty(secondaryLimitTask.activity.secondaryLimitLayout)) {
					return;
				}

				String secondaryLimitText = secondaryLimitTask.activity.secondaryLimitLayout.getEditText().getText().toString();
				boolean secondaryLimitInvalid = true;
				if (secondaryLimitText.charAt(0) >= '1' && secondaryLimitText.charAt(0) <= '9') {
					secondaryLimitInvalid = false;
				}

				if (!secondaryLimitInvalid) {
					int length = secondaryLimitText.length();
					int index = 1;

					while(true) {
						if (index >= length) {
							break;
						}

						char digit = secondaryLimitText.charAt(index);
						if (digit < '0' || digit > '9') {
							secondaryLimitInvalid = true;
							break;
						}

						++index;
					}
				}

				if (!secondaryLimitInvalid) {
					secondaryLimitTask.activity.secondaryLimitLayout.setError((CharSequence)null);
					return;
				}

				activity = secondaryLimitTask.activity;
				errorLayout = activity.secondaryLimitLayout;
				message = activity.getString(R.string.cis_limits_error);
				break;
			case 19:
				AddEditTask requiredTask = (AddEditTask)this.target;
				// The save item's enabled state is refreshed on every run, before the field error
				// is updated.
				MenuItem requiredSaveItem = requiredTask.activity.saveItem;
				if (requiredSaveItem != null) {
					requiredSaveItem.setEnabled(requiredTask.activity.isFormValid());
				}

				if (QueryBuilder.isEmpty(requiredTask.activity.requiredFieldLayout)) {
					activity = requiredTask.activity;
					activity.requiredFieldLayout.setError(activity.getString(R.string.this_field_must_be_filled));
					return;
				} else {
					requiredTask.activity.requiredFieldLayout.setError((CharSequence)null);
					return;
				}
			case 20:
				AddEditTask openUrlTask = (AddEditTask)this.target;
				MenuItem openUrlSaveItem = openUrlTask.activity.saveItem;
				if (openUrlSaveItem != null) {
					openUrlSaveItem.setEnabled(openUrlTask.activity.isFormValid());
				}

				if (QueryBuilder.isEmpty(openUrlTask.activity.openUrlLayout)) {
					if (!QueryBuilder.isEmpty(openUrlTask.activity.requestUrlLayout)) {
						// An empty open URL is accepted when a request URL is present. A null
						// message clears its error.
						errorLayout = openUrlTask.activity.openUrlLayout;
						break;
					}

					// With urlMode 0 and both URLs empty, both fields get the same error.
					if (openUrlTask.activity.urlMode == 0) {
						activity = openUrlTask.activity;
						activity.requestUrlLayout.setError(activity.getString(R.string.cis_request_url_error3));
						activity = openUrlTask.activity;
						errorLayout = activity.openUrlLayout;
						message = activity.getString(R.string.cis_request_url_error3);
						break;
					} else {
						errorLayout = openUrlTask.activity.openUrlLayout;
						break;
					}
				}

				String openUrl = openUrlTask.activity.openUrlLayout.getEditText().getText().toString();
				// The match is made on the text after NumberUtils.substitute, not on the raw
				// input.
				if (!Patterns.WEB_URL.matcher(NumberUtils.substitute(openUrl, "1234567")).matches()) {
					activity = openUrlTask.activity;
					errorLayout = activity.openUrlLayout;
					message = activity.getString(R.string.cis_request_url_error2);
					break;
				}

				// The open URL must contain %s or %S.
				if (openUrl.indexOf("%s") < 0 && openUrl.indexOf("%S") < 0) {
					activity = openUrlTask.activity;
					errorLayout = activity.openUrlLayout;
					message = activity.getString(R.string.cis_request_url_error1);
					break;
				}

				openUrlTask.activity.openUrlLayout.setError((CharSequence)null);
				// Clears the request URL error only when that field is empty and its j.q is set.
				if (!QueryBuilder.isEmpty(openUrlTask.activity.requestUrlLayout) || !openUrlTask.activity.requestUrlLayout.j.q) {
					return;
				}

				errorLayout = openUrlTask.activity.requestUrlLayout;
				break;
			case 21:
				AddEditTask requestUrlTask = (AddEditTask)this.target;
				MenuItem requestUrlSaveItem = requestUrlTask.activity.saveItem;
				if (requestUrlSaveItem != null) {
					requestUrlSaveItem.setEnabled(requestUrlTask.activity.isFormValid());
				}

				if (QueryBuilder.isEmpty(requestUrlTask.activity.requestUrlLayout)) {
					// An empty request URL is allowed when open URL is enabled and filled in. If
					// open URL is also empty, both fields get an error.
					if (requestUrlTask.activity.service.isOpenUrlEnabled() && QueryBuilder.isEmpty(requestUrlTask.activity.openUrlLayout)) {
						activity = requestUrlTask.activity;
						activity.requestUrlLayout.setError(activity.getString(R.string.cis_request_url_error3));
						activity = requestUrlTask.activity;
						errorLayout = activity.openUrlLayout;
						message = activity.getString(R.string.cis_request_url_error3);
						break;
					}

					if (requestUrlTask.activity.service.isOpenUrlEnabled()) {
						requestUrlTask.activity.requestUrlLayout.setError((CharSequence)null);
						return;
					}

					activity = requestUrlTask.activity;
					errorLayout = activity.requestUrlLayout;
					message = activity.getString(R.string.this_field_must_be_filled);
					break;
				} else {
					String requestUrl = requestUrlTask.activity.requestUrlLayout.getEditText().getText().toString();
					if (!Patterns.WEB_URL.matcher(NumberUtils.substitute(requestUrl, "1234567")).matches()) {
						activity = requestUrlTask.activity;
						errorLayout = activity.requestUrlLayout;
						message = activity.getString(R.string.cis_request_url_error2);
						break;
					} else {
						// The %s or %S placeholder is required only when urlMode is 0.
						if (requestUrl.indexOf("%s") >= 0 || requestUrl.indexOf("%S") >= 0 || requestUrlTask.activity.urlMode != 0) {
							requestUrlTask.activity.requestUrlLayout.setError((CharSequence)null);
							if (requestUrlTask.activity.service.isOpenUrlEnabled() && QueryBuilder.isEmpty(requestUrlTask.activity.openUrlLayout) && requestUrlTask.activity.openUrlLayout.j.q) {
								requestUrlTask.activity.openUrlLayout.setError((CharSequence)null);
								return;
							}

							return;
						}

						activity = requestUrlTask.activity;
						errorLayout = activity.requestUrlLayout;
						message = activity.getString(R.string.cis_request_url_error1);
					}
				}
				break;
			case 22:
				if (((InCallService)this.target).currentCall != null) {
					((InCallService)this.target).applyForegroundState(false);
				}

				return;
			case 23:
				AppUtils.cancelReviewNotification((MainActivity)this.target);
				return;
			case 24:
				((MainActivity)((CallCacheReceiver)this.target).host.get()).cacheCheckPending = false;
				return;
			case 25:
				((MainActivity)((CallCacheReceiver)this.target).host.get()).actionLocked = false;
				return;
			case 26:
				((MainActivity)((CallCacheReceiver)this.target).host.get()).actionLocked = false;
				return;
			case 27:
				SettingsViews settingsViews = ((SettingsDelayedTask)this.target).fragment.views;
				if (settingsViews != null) {
					((TextView)settingsViews.label).setVisibility(View.GONE);
				}

				return;
			// Any kind not matched above opens a VIEW intent with the language code appended. A
			// failure to start it is logged and never thrown.
			default:
				Object settingsTarget = this.target;

				try {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://service.example/?lang=" + ((SettingsDelayedTask)settingsTarget).fragment.getString(R.string.langcode)));
					((SettingsDelayedTask)settingsTarget).fragment.startActivity(intent);
				} catch (Exception error) {
					Log.e("SettingsFragment", error.toString());
				}

				return;
		}

		// Reached only by the break paths. When message is still null, this clears the error on
		// errorLayout.
		errorLayout.setError(message);
	}

	/**
	 * Takes the pending value and resets it to NOT_SET under the lock, so each value is dispatched
	 * once. setValue runs after the lock is released.
	 */
	private void dispatchPending() {
		Object value;
		synchronized(((PendingValue)this.target).lock) {
			value = ((PendingValue)this.target).pending;
			((PendingValue)this.target).pending = PendingValue.NOT_SET;
		}

		((PendingValue)this.target).setValue(value);
	}

	public ActionRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
}
