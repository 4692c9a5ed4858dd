/*
 * Runs one small deferred action chosen by the integer kind, casting the stored target to the type
 * that kind expects, so a kind paired with the wrong target throws ClassCastException when run.
 * Kinds 22 to 27 reset flags, hide a view or call a helper; any other kind opens a web page whose
 * URL ends with the fragment's language string.
 */
package app.tasks;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.util.AppUtils;

import app.permissions.CallCacheReceiver;
import app.permissions.SettingsDelayedTask;

import ru.lanlaren.whosenumber.InCallService;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.whosenumber.R;

import views.SettingsViews;

/** Runs one of several deferred actions, selected by {@code kind}. */
public final class ActionRunnable implements Runnable {
	public int kind;
	public final Object target;

	/**
	 * Defaults to kind 22, whose target must be an InCallService.
	 */
	public ActionRunnable(InCallService service) {
		this(22, service);
	}

	@Override
	public final void run() {
		switch(kind){
			case 22:
				// Without a call session nothing is done.
				if (((InCallService)this.target).callSession != null) {
					((InCallService)this.target).applyForegroundState(false);
				}

				return;
			case 23:
				AppUtils.cancelReviewNotification((MainActivity)this.target);
				return;
			case 24:
				((MainActivity)((CallCacheReceiver)this.target).fragment.getActivity()).cacheCheckPending = false;
				return;
			case 25:
				((MainActivity)((CallCacheReceiver)this.target).fragment.getActivity()).actionLocked = false;
				// Kinds 25 and 26 behave identically.
				return;
			case 26:
				((MainActivity)((CallCacheReceiver)this.target).fragment.getActivity()).actionLocked = false;
				return;
			case 27:
				SettingsViews settingsViews = ((SettingsDelayedTask)this.target).fragment.binding;
				// When the binding is null, the hide is skipped.
				if (settingsViews != null) {
					settingsViews.changeSettingsMode.setVisibility(View.GONE);
				}

				return;
			default:
				// Every exception here, including a failed cast or failed activity start, is only
				// logged, so run returns normally.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/?lang=" + ((SettingsDelayedTask)target).fragment.getString(R.string.langcode)));
					((SettingsDelayedTask)target).fragment.startActivity(intent);
				} catch (Exception error) {
					Log.e("SettingsFragment", error.toString());
				}

				return;
		}
	}

	public ActionRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
}
