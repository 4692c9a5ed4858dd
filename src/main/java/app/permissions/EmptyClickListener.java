/*
 * View click listener whose onClick does nothing when tapped.
 */
package app.permissions;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
    
}
