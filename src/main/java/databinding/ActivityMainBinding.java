/*
 * Holds the root and the bottom navigation view of the main activity's inflated layout, so callers
 * reach them without looking them up again.
 */
package databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * View binding of activity_main.
 */
public final class ActivityMainBinding {
    /**
     * The root is stored as a plain View, although the constructor takes a ConstraintLayout.
     */
    public final View root;
    public final BottomNavigationView navView;

    public ActivityMainBinding(ConstraintLayout root, BottomNavigationView navView) {
        this.root = root;
        this.navView = navView;
    }
}
