/*
 * Layout parameters that carry a child's gravity, anchor, keyline, inset and dodge settings and an
 * attached LayoutBehavior, in addition to its size and margins. Only the attribute constructor
 * reads these settings from XML, and it builds the named behavior class by reflection; the other
 * constructors leave them at their defaults. Attaching a behavior, either through setBehavior or
 * during inflation, passes this object to onAttachedToLayoutParams, and setBehavior first detaches
 * any behavior it replaces.
 */
package app.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import res.Styleables;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public int gravity;
    public LayoutBehavior behavior;
    public boolean behaviorSet = false;
    public boolean isDodgeEnabled;
    public boolean isHorizontalDodged;
    public boolean isVerticalDodged;
    public boolean isInsetApplied;
    public View dodgeView;
    public int layoutFlags;
    public View anchorView;
    public int anchorId;
    public int anchorGravity;
    public int keyline;
    public int insetEdge;
    public int dodgeInsetEdge;
    public int dodgeInsetOffset;
    public final Rect tempRect;

    public CoordinatorLayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.anchorId = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.insetEdge = -1;
        this.dodgeInsetEdge = 0;
        this.dodgeInsetOffset = 0;
        this.tempRect = new Rect();
    }

    /**
     * Axis 0 reports the horizontal dodge flag and axis 1 the vertical one; any other axis gives
     * false, and isDodgeEnabled is not consulted.
     */
    public boolean isDodgeEnabledFor(final int axis) {
        switch (axis) {
            case 0: {
                return this.isHorizontalDodged;
            }
            case 1: {
                return this.isVerticalDodged;
            }
            default:
                return false;
        }
    }

    /**
     * Passing the current behavior again does nothing, and behaviorSet is not marked. Otherwise
     * the old behavior is detached before the new one is stored and attached, so passing null
     * clears the behavior and still sets behaviorSet to true.
     */
    public void setBehavior(final LayoutBehavior behavior) {
        if (this.behavior != behavior) {
            if (this.behavior != null) {
                this.behavior.onDetachedFromLayoutParams();
            }
            this.behaviorSet = true;
            if ((this.behavior = behavior) != null) {
                behavior.onAttachedToLayoutParams(this);
            }
        }
    }

    public CoordinatorLayoutParams(final CoordinatorLayoutParams source) {
        // The cast selects the MarginLayoutParams super constructor, so only size and margins come
        // from source; gravity, anchor, keyline, dodge data and behavior restart at their
        // defaults.
        super((ViewGroup.MarginLayoutParams) source);
        this.anchorId = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.insetEdge = -1;
        this.dodgeInsetEdge = 0;
        this.dodgeInsetOffset = 0;
        this.tempRect = new Rect();
    }

    public CoordinatorLayoutParams(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.anchorId = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.insetEdge = -1;
        this.dodgeInsetEdge = 0;
        this.dodgeInsetOffset = 0;
        this.tempRect = new Rect();
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.coordinatorLayoutParams);
        // The attribute indexes are 0 gravity, 1 anchor, 2 anchor gravity, 3 behavior, 4 dodge
        // offset, 5 dodge edge and 6 keyline. A missing anchor gives -1 here, while the other
        // constructors leave anchorId at 0.
        this.gravity = a.getInteger(0, 0);
        this.anchorId = a.getResourceId(1, -1);
        this.anchorGravity = a.getInteger(2, 0);
        this.keyline = a.getInteger(6, -1);
        this.dodgeInsetEdge = a.getInt(5, 0);
        this.dodgeInsetOffset = a.getInt(4, 0);
        // behaviorSet follows whether the attribute is present, so an empty value still counts as
        // set and leaves behavior null.
        this.behaviorSet = a.hasValue(3);
        if (this.behaviorSet) {
            String className = a.getString(3);
            final String widgetPackage = CoordinatorLayout.WIDGET_PACKAGE_NAME;
            LayoutBehavior parsed;
            if (TextUtils.isEmpty(className)) {
                parsed = null;
            } else {
                // resolve relative and bare class names
                if (className.startsWith(".")) {
                    // A name with a leading dot is prefixed with the app package, so ".MyBehavior"
                    // in package a.b becomes "a.b.MyBehavior". A name without any dot gets the
                    // widget package constant plus a dot, and any other name is used as written.
                    className = context.getPackageName() + className;
                } else if (className.indexOf('.') < 0) {
                    final String packageName = CoordinatorLayout.WIDGET_PACKAGE_NAME;
                    if (!TextUtils.isEmpty(packageName)) {
                        className = packageName + "." + className;
                    }
                }
                try {
                    // Constructors are cached in a per-thread map keyed by the resolved name. The
                    // class must have a public constructor matching CONSTRUCTOR_PARAMS, and that
                    // constructor is called with context and attrs.
                    final ThreadLocal constructors = CoordinatorLayout.sConstructors;
                    Map map = (Map) constructors.get();
                    if (map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(className);
                    if (constructor == null) {
                        constructor = Class.forName(className, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                        constructor.setAccessible(true);
                        map.put(className, constructor);
                    }
                    parsed = (LayoutBehavior) constructor.newInstance(context, attrs);
                } catch (final Exception e) {
                    // Any failure to load, access or construct the class becomes an unchecked
                    // exception that names the resolved class.
                    throw new RuntimeException("Could not inflate Behavior subclass " + className, e);
                }
            }
            this.behavior = parsed;
        }
        // Attachment happens only after every attribute has been read and the array recycled, so
        // the behavior sees fully populated params.
        a.recycle();
        if (this.behavior != null) {
            this.behavior.onAttachedToLayoutParams(this);
        }
    }

    public CoordinatorLayoutParams(final ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.anchorId = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.insetEdge = -1;
        this.dodgeInsetEdge = 0;
        this.dodgeInsetOffset = 0;
        this.tempRect = new Rect();
    }

    public CoordinatorLayoutParams(final ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
        this.anchorId = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.insetEdge = -1;
        this.dodgeInsetEdge = 0;
        this.dodgeInsetOffset = 0;
        this.tempRect = new Rect();
    }
}
