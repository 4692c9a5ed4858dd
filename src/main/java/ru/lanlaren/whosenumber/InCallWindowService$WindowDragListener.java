/*
 * Touch handler that lets the user drag the in-call overlay. On press it records the window's
 * position and the finger's screen position. On each move it sets the window to that start
 * position plus the finger's travel, then asks the service's window manager to lay out rootView
 * again.
 */
package ru.lanlaren.whosenumber;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class InCallWindowService$WindowDragListener implements View.OnTouchListener {
    public double startX;
    public double startY;
    public double touchStartRawX;
    public double touchStartRawY;
    public final InCallWindowService service;
    public final WindowManager.LayoutParams layoutParams;

    public InCallWindowService$WindowDragListener(InCallWindowService service) {
        this.service = service;
        this.layoutParams = service.layoutParams;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.startX = layoutParams.x;
            this.startY = layoutParams.y;
            this.touchStartRawX = event.getRawX();
            this.touchStartRawY = event.getRawY();
            // Returning false leaves every event unconsumed, so the view's own touch and click
            // handling still runs.
            return false;
        } else if (action != MotionEvent.ACTION_MOVE) {
            return false;
        } else {
            // Raw coordinates are screen based, so they stay steady while the window moves under
            // the finger; e.g. x=100 and rawX 300 at press, then rawX 340, gives x=140.
            layoutParams.x = (int) (this.startX + event.getRawX() - this.touchStartRawX);
            layoutParams.y = (int) (this.startY + event.getRawY() - this.touchStartRawY);
            this.service.windowManager.updateViewLayout(this.service.rootView, layoutParams);
            return false;
        }
    }
}
