/*
 * Thin static wrappers that keep API 29 calls out of the callers' own classes; each one forwards
 * its arguments to a single platform method and adds nothing. They fall into three groups. The
 * first builds WindowInsets: a caller creates a builder with newInsetsBuilder or
 * newInsetsBuilderFrom, then sets insets on it. The second checks and requests the call-screening
 * role through RoleManager. The third covers single calls for views, shortcuts, accessibility
 * timeouts and starting a foreground service.
 */
package app.ui.layout;

import android.app.Notification;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import ru.lanlaren.whosenumber.InCallService;
import ru.lanlaren.whosenumber.R;

/**
 * Every method calls a platform API added in Android 10 (API 29), so callers must check the SDK
 * level before calling.
 */
public abstract class Api29Impl {
    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        // Stable insets stay the same when system bars are hidden for a moment.
        builder.setStableInsets(insets);
    }

    public static void setMandatoryGestureInsets(WindowInsets.Builder builder, Insets insets) {
        // Mandatory gesture insets mark the areas where system gestures always win and an app
        // cannot opt out.
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static Intent createCallScreeningIntent(RoleManager roleManager) {
        // The returned intent asks the user to grant call screening and has to be launched as an
        // activity to take effect.
        return roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static int getRecommendedTimeout(AccessibilityManager accessibilityManager, int timeoutMillis) {
        // Both flags declare that the content has icons and text. The result may be longer than
        // timeoutMillis, depending on the user's accessibility settings.
        return accessibilityManager.getRecommendedTimeoutMillis(timeoutMillis, AccessibilityManager.FLAG_CONTENT_ICONS | AccessibilityManager.FLAG_CONTENT_TEXT);
    }

    public static WindowInsets.Builder newInsetsBuilder() {
        // Starts with no insets set; newInsetsBuilderFrom starts from the values of existing
        // insets instead.
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void disableLongLived(ShortcutInfo.Builder builder) {
        // Marks the shortcut as not long-lived.
        builder.setLongLived(false);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        // Tappable element insets cover system UI that takes taps, such as navigation buttons.
        builder.setTappableElementInsets(insets);
    }

    public static void saveCoordinatorAttributes(CoordinatorLayout coordinatorLayout, Context context, int[] attributeIds, AttributeSet attributeSet, TypedArray typedArray) {
        // The default style attribute is fixed to coordinatorLayoutStyle with no default style
        // resource. The data is only recorded for attribute inspection.
        coordinatorLayout.saveAttributeDataForStyleable(context, attributeIds, attributeSet, typedArray, R.attr.coordinatorLayoutStyle, 0);
    }

    public static void saveRecyclerAttributes(RecyclerView recyclerView, Context context, int[] attributeIds, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr) {
        // Unlike the coordinator version, the caller supplies the default style attribute; the
        // default style resource is still 0.
        recyclerView.saveAttributeDataForStyleable(context, attributeIds, attributeSet, typedArray, defStyleAttr, 0);
    }

    public static void startCallScreeningForeground(InCallService service, Notification notification) {
        // Notification id 1. The manifest type flag starts the service with all foreground types
        // declared in the manifest.
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }

    public static boolean isCallScreeningHeld(RoleManager roleManager) {
        // True only while this app holds the call-screening role. A caller can check it before
        // launching the intent from createCallScreeningIntent.
        return roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        // Each setter changes only the builder; the insets take effect when the caller builds from
        // it.
        builder.setSystemWindowInsets(insets);
    }
}
