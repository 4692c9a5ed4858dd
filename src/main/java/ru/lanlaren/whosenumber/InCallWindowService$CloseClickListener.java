/*
 * Click handler that hides the in-call window by calling hideWindow on the service it was built
 * with.
 */
package ru.lanlaren.whosenumber;

import android.view.View;

public final class InCallWindowService$CloseClickListener implements View.OnClickListener {
    public final InCallWindowService service;

    public InCallWindowService$CloseClickListener(InCallWindowService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        this.service.hideWindow();
    }
}
