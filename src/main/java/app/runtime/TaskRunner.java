/*
 * TaskRunner bundles a kind code, a target and an argument so that an action can be run later as a
 * Runnable. In the switch shown, every kind reaches the default branch, which builds and shows a
 * floating call-info window on a CallInfoOverlay. That branch picks a light or dark, normal or
 * large-font theme from preferences and inflates the layout. It stores view references on the
 * overlay, builds the window parameters and adds the view to the WindowManager, then wires the
 * close, lock and drag listeners. Finally it resets every field to empty and replays any cached
 * state for the number.
 */
package app.runtime;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import app.util.AppUtils;
import app.webparser.DragTouchListener;


import ru.lanlaren.whosenumber.R;

import callutil.CallInfoOverlay;
import callutil.CloseClickListener;
import callutil.LockToggleListener;

import prefs.PreferencesProvider;

public final class TaskRunner implements Runnable {
	public final int kind;
	public final Object target;
	/**
	 * The default branch reads this as the phone number String.
	 */
	public final Object argument;

	// Each kind runs a different deferred task on its target and argument.
	@Override
	public final void run() {
		switch (kind) {
			default:
				// Kind 12 (from CallInfoOverlay.show) builds the floating call-info window for the
				// number in argument.
				CallInfoOverlay overlay = (CallInfoOverlay) target;
				String number = (String) argument;
				Context ctx = overlay.context;
				// A missing preference counts as true.
				overlay.isExtended = PreferencesProvider.getPreferences(ctx).getBoolean("incall_show_warning", true);
				DisplayMetrics displayMetrics = ctx.getApplicationContext().getResources().getDisplayMetrics();
				int screenWidth = displayMetrics.widthPixels;
				overlay.windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
				boolean themeLight = false;
				// Night-mode following needs API 29 and the apply_daynight_theme preference;
				// otherwise white_theme decides, and it defaults to the dark theme.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUtils.getBooleanPref(ctx, "apply_daynight_theme", false)) {
					// Light theme unless the system is in night mode.
					if ((ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
						themeLight = true;
					}
				} else {
					themeLight = PreferencesProvider.getPreferences(ctx).getBoolean("white_theme", false);
				}
				int themeId;
				if (themeLight) {
					// large_fonts chooses the _Big style, so a light theme with large_fonts true
					// gives WhiteFloatingWindow_Big.
					if (!PreferencesProvider.getPreferences(ctx).getBoolean("large_fonts", false)) {
						themeId = R.style.WhiteFloatingWindow;
					} else {
						themeId = R.style.WhiteFloatingWindow_Big;
					}
				} else {
					if (!PreferencesProvider.getPreferences(ctx).getBoolean("large_fonts", false)) {
						themeId = R.style.BlackFloatingWindow;
					} else {
						themeId = R.style.BlackFloatingWindow_Big;
					}
				}
				// getBaseContext on a fresh ContextWrapper returns the context it wrapped, so the
				// theme sits on the application context rather than on ctx.
				Context themeWrapper = new ContextThemeWrapper(
					new ContextWrapper(ctx.getApplicationContext()).getBaseContext(), themeId);
				LayoutInflater inflater = LayoutInflater.from(themeWrapper);
				// The parent is null because the inflated view becomes the root of its own window
				// through addView below.
				overlay.rootView = (ViewGroup) inflater.inflate(R.layout.floating_info_window_layout, null);
				overlay.nameContainer = (LinearLayout) overlay.rootView.findViewById(R.id.labelAndNumber);
				overlay.nameView = (TextView) overlay.rootView.findViewById(R.id.phoneNumber);
				overlay.companyView = (TextView) overlay.rootView.findViewById(R.id.phoneLabel);
				overlay.titleView = (TextView) overlay.rootView.findViewById(R.id.incallName);
				// This converts 8 dp to pixels with rounding: at density 2.0, 8 × 2.0 + 0.5 =
				// 16.5, which truncates to 16.
				overlay.titleView.setCompoundDrawablePadding((int) (displayMetrics.density * 8.0F + 0.5F));
				LinearLayout titleLayout = (LinearLayout) overlay.rootView.findViewById(R.id.incallTitleLayout);
				LinearLayout nicknameLayout = (LinearLayout) overlay.rootView.findViewById(R.id.incallNicknameLayout);
				LinearLayout orgTitleLayout = (LinearLayout) overlay.rootView.findViewById(R.id.incallOrgtitleLayout);
				LinearLayout geoInfoLayout = (LinearLayout) overlay.rootView.findViewById(R.id.incallGeoInfoLayout);
				overlay.operatorView = (TextView) overlay.rootView.findViewById(R.id.incallNickname);
				overlay.labelView = (TextView) overlay.rootView.findViewById(R.id.incallOrgtitle);
				overlay.summaryView = (TextView) overlay.rootView.findViewById(R.id.incallGeoInfo);
				LinearLayout regionLayout = (LinearLayout) overlay.rootView.findViewById(R.id.incallCustomInfoLayout);
				overlay.regionView = (TextView) overlay.rootView.findViewById(R.id.incallCustomInfo);
				LinearLayout ratingLayout = (LinearLayout) overlay.rootView.findViewById(R.id.incallYACBInfoLayout);
				overlay.detailView = (TextView) overlay.rootView.findViewById(R.id.incallYACBInfo);
				overlay.positiveIcon = (ImageView) overlay.rootView.findViewById(R.id.ivServiceIconPositive);
				overlay.positiveCountView = (TextView) overlay.rootView.findViewById(R.id.tvServicePositiveCount);
				overlay.neutralIcon = (ImageView) overlay.rootView.findViewById(R.id.ivServiceIconNeutral);
				overlay.neutralCountView = (TextView) overlay.rootView.findViewById(R.id.tvServiceNeutralCount);
				overlay.negativeIcon = (ImageView) overlay.rootView.findViewById(R.id.ivServiceIconNegative);
				overlay.negativeCountView = (TextView) overlay.rootView.findViewById(R.id.tvServiceNegativeCount);
				overlay.footerView = (TextView) overlay.rootView.findViewById(R.id.incallWarning);
				LinearLayout webLayout = (LinearLayout) overlay.rootView.findViewById(R.id.incallWebviewLayout);
				WebView webView = (WebView) overlay.rootView.findViewById(R.id.incallWebview);
				// mutate on a fresh copy from the constant state gives the overlay its own
				// drawable, so changes to it do not reach other users of the same resource.
				overlay.goodIcon = themeWrapper.getDrawable(R.drawable.ic_thumb_up_green_24dp).getConstantState()
					.newDrawable().mutate();
				overlay.spamIcon = themeWrapper.getDrawable(R.drawable.ic_thumb_down_red_24dp).getConstantState()
					.newDrawable().mutate();
				overlay.unknownIcon = themeWrapper.getDrawable(R.drawable.ic_thumbs_up_down_yellow_24dp)
					.getConstantState().newDrawable().mutate();
				// TYPE_APPLICATION_OVERLAY is required from API 26; older releases use TYPE_SYSTEM_ERROR.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// flags holds the window type and is passed as the third LayoutParams argument
					// below.
					overlay.flags = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				} else {
					overlay.flags = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
				}

				// The window shows over the lock screen and never takes key focus.
				overlay.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, overlay.flags,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
				overlay.layoutParams.gravity = Gravity.CENTER;
				// This is called after gravity is set and before addView, so whatever it changes
				// on layoutParams applies when the window first appears.
				overlay.restorePosition();
				overlay.windowManager.addView(overlay.rootView, overlay.layoutParams);
				// The listeners are attached after the view is in the window and get the overlay
				// itself, so they act on its current fields.
				overlay.rootView.findViewById(R.id.closeButton)
					.setOnClickListener(new CloseClickListener(overlay));
				overlay.rootView.findViewById(R.id.lockButton)
					.setOnClickListener(new LockToggleListener(overlay));
				overlay.rootView.setOnTouchListener(new DragTouchListener(overlay));
				overlay.isBusy = false;
				// Every field first gets null, and only afterwards can cached values from state
				// replace that.
				overlay.updateTitle(null, null);
				overlay.updateSummary(null, null);
				overlay.updateOperator(null);
				overlay.updateRegion(null);
				overlay.updateRating(null);
				overlay.updateLabel(null);
				// When state is null nothing is replayed; otherwise each cached part is replayed
				// only if it is non-null.
				if (overlay.state != null) {
					// The summary is replayed when either of its two parts exists, and the missing
					// part is passed as null.
					if (overlay.state.summaryDetails != null || overlay.state.ratingDetails != null) {
						overlay.updateSummary(overlay.state.summaryDetails, overlay.state.ratingDetails);
					}

					if (overlay.state.reviewDetails != null) {
						// The number comes from argument, so cached results are shown against the
						// call that opened this window.
						overlay.onDetailsLoaded(number, overlay.state.reviewDetails);
					}

					if (overlay.state.callerInfo != null) {
						overlay.onNumberInfo(number, overlay.state.callerInfo);
					}
				}

				return;
		}
	}

	/**
	 * The parameters arrive in the order target, kind, argument, which differs from the field
	 * order; callers must pass the kind second.
	 */
	public TaskRunner(Object target, int kind, Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}
}
