/*
 * Completes one waiting block check for a call. InCallEventReceiver passes null to allow or 1 to
 * block. Mode 0 clears service.ociCheck and other modes clear service.cisCheck, but otherwise they
 * are the same. The atomic flags are shared with other code: pending is cleared, the timeout is
 * cancelled, and once answered is set every later completion does nothing.
 */
package callutil;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.lanlaren.whosenumber.InCallService;
import timeout.TimeoutTask;

public final class ResponseCallback {
    public final int mode;
    public final InCallService service;
    public final AtomicBoolean pending;
    public final AtomicBoolean finished;
    public final AtomicBoolean requested;
    public final Handler handler;
    public final Runnable timeoutTask;
    public final AtomicBoolean answered;
    public final AtomicBoolean reported;
    public final String number;

    public ResponseCallback(InCallService service, AtomicBoolean pending, AtomicBoolean finished, AtomicBoolean requested, Handler handler, TimeoutTask timeoutTask, AtomicBoolean answered, AtomicBoolean reported, String number, int mode) {
        this.mode = mode;
        this.service = service;
        this.pending = pending;
        this.finished = finished;
        this.requested = requested;
        this.handler = handler;
        this.timeoutTask = timeoutTask;
        this.answered = answered;
        this.reported = reported;
        this.number = number;
    }

    public final void completeRequest(Integer rating) {
        switch (mode) {
            case 0: {
                service.ociCheck = null;
                pending.set(false);

                // The timeout task is cancelled only while neither finished nor requested has been
                // set.
                if (!finished.get() && !requested.get()) {
                    handler.removeCallbacks(timeoutTask);
                }

                if (!answered.get()) {
                    // Only whether rating is null matters, since its value is never read, so any
                    // non-null value blocks.
                    if (rating == null) {
                        // The allow path runs at most once: reported is set before showing, so a
                        // second null completion, or one after finish or request, does nothing.
                        if (!finished.get() && !requested.get() && !reported.get()) {
                            reported.set(true);
                            service.showOrBlockCall(number, false);
                        }
                        break;
                    }

                    // answered is set before blocking, so later completions skip both paths.
                    answered.set(true);
                    service.showOrBlockCall(number, true);
                }

                break;
            }
            default: {
                service.cisCheck = null;
                pending.set(false);

                if (!finished.get() && !requested.get()) {
                    handler.removeCallbacks(timeoutTask);
                }

                if (!answered.get()) {
                    if (rating == null) {
                        if (!finished.get() && !requested.get() && !reported.get()) {
                            reported.set(true);
                            service.showOrBlockCall(number, false);
                        }
                        break;
                    }

                    answered.set(true);
                    service.showOrBlockCall(number, true);
                }

                break;
            }
        }
    }
}
