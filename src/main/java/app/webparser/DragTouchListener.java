/*
 * Touch handler that drags either a FloatingWindow (mode 0) or a CallInfoOverlay (mode 1) by
 * editing the WindowManager.LayoutParams it shares with that window. ACTION_DOWN records the
 * window position and the raw touch point. Each ACTION_MOVE sets the position to that start plus
 * the finger's raw offset and calls updateViewLayout. ACTION_UP saves x and y to preferences. Both
 * branches return false, so the event is never consumed here.
 */
package app.webparser;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import callutil.CallInfoOverlay;
import callutil.QueryBuilder;
import prefs.PreferencesEditor;
import prefs.PreferencesProvider;

public final class DragTouchListener implements View.OnTouchListener
{
    public final int                 mode;
    public final AutoCloseable            target;
    public final WindowManager.LayoutParams params;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; every MOVE offset is measured from
     * them.
     */
    public double                    startTouchX;
    public double                    startTouchY;
    /**
     * Window x and y at ACTION_DOWN, the base that each MOVE adds the finger's offset to.
     */
    public double                    startWindowX;
    public double                    startWindowY;
    
    public DragTouchListener(final FloatingWindow window)
    {
        this.mode   = 0;
        this.target = window;
        // This is the same params object the window is laid out with, so writing x and y here
        // moves that window once updateViewLayout runs.
        this.params = window.params;
    }
    
    public DragTouchListener(final CallInfoOverlay callInfoOverlay)
    {
        this.mode   = 1;
        this.target = callInfoOverlay;
        // Same sharing as above, using the overlay's layoutParams.
        this.params = callInfoOverlay.layoutParams;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent)
    {
        switch (mode)
        {
            default:
            {
                final CallInfoOverlay overlay = (CallInfoOverlay) target;
                if (!overlay.hasShownInfo) {
                    // Dragging is off once the overlay has shown its info.
                    int action = motionEvent.getAction();
                    if (action != MotionEvent.ACTION_DOWN) {
                        if (action != MotionEvent.ACTION_UP) {
                            if (action == MotionEvent.ACTION_MOVE) {
                                // Example: the window is at x 100, the touch went down at raw x
                                // 300 and the finger is now at 350, so x becomes 100 + 350 - 300 =
                                // 150.
                                params.x = (int)(startWindowX + motionEvent.getRawX() - startTouchX);
                                params.y = (int)(startWindowY + motionEvent.getRawY() - startTouchY);
                                overlay.windowManager.updateViewLayout(overlay.rootView, params);
                            }
                        }
                        else if (overlay.layoutParams != null) {
                            // The saved keys come from getPhaseKey, so each phase key keeps its
                            // own last dropped position.
                            final PreferencesEditor edit = PreferencesProvider.getPreferences(overlay.context).edit();
                            String phaseKey = overlay.getPhaseKey();
                            edit.putInt(QueryBuilder.concat(phaseKey, "x"), overlay.layoutParams.x);
                            edit.putInt(phaseKey + "y", overlay.layoutParams.y);
                            edit.commit();
                        }
                    }
                    else {
                        startWindowX = params.x;
                        startWindowY = params.y;
                        startTouchX = motionEvent.getRawX();
                        startTouchY = motionEvent.getRawY();
                    }
                }
                return false;
            }
            case 0:
            {
                final FloatingWindow floatingWindow = (FloatingWindow) target;
                // While the window is locked, every event is ignored and the window cannot be
                // moved.
                if (!floatingWindow.locked) {
                    int action = motionEvent.getAction();
                    if (action != MotionEvent.ACTION_DOWN) {
                        if (action != MotionEvent.ACTION_UP) {
                            if (action == MotionEvent.ACTION_MOVE) {
                                params.x = (int)(startWindowX + motionEvent.getRawX() - startTouchX);
                                params.y = (int)(startWindowY + motionEvent.getRawY() - startTouchY);
                                floatingWindow.windowManager.updateViewLayout(floatingWindow.container, params);
                            }
                        }
                        else if (floatingWindow.params != null) {
                            final PreferencesEditor edit = PreferencesProvider.getPreferences(floatingWindow.context).edit();
                            // Fixed keys, so this window's last dropped position is stored the
                            // same way every time.
                            edit.putInt("BrowserRequestWindowx", floatingWindow.params.x);
                            edit.putInt("BrowserRequestWindowy", floatingWindow.params.y);
                            edit.commit();
                        }
                    }
                    else {
                        // Rebasing on each DOWN keeps a new drag from jumping to where the
                        // previous drag left the finger.
                        startWindowX = params.x;
                        startWindowY = params.y;
                        startTouchX = motionEvent.getRawX();
                        startTouchY = motionEvent.getRawY();
                    }
                }
                return false;
            }
        }
    }
}
