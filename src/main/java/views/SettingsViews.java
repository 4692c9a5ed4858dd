/*
 * Public fields, unset in this class, which are assigned by the code that inflates the layout.
 */
package views;

import android.view.View;
import android.widget.LinearLayout;

/**
 * View binding of fragment_settings.
 */
public final class SettingsViews {
    public LinearLayout root;
    public View changeSettingsMode;
    public View itemListView;
    public View scrollView;
}
