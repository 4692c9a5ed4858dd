/*
 * Runnable that InCallEventReceiver posts one second after a caller-info reply that needs a new
 * request but arrived offline or without internet. When it runs, it asks the in-call service for a
 * forced retry. Both mode values run the same code, so mode only records which branch posted the
 * task.
 */
package callutil;

import android.content.Context;

import app.cis.description.CisDescription;

public final class DelayedCallTask implements Runnable {
    public final int mode;
    public final InCallEventReceiver receiver;
    public final CisDescription call;
    public final Context context;

    public DelayedCallTask(InCallEventReceiver receiver, CisDescription call, Context context, int mode) {
        this.mode = mode;
        this.receiver = receiver;
        this.call = call;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CisDescription call = this.call;
                // Skipped when there is no description or the service has left the foreground
                // during the delay.
                if (call != null && receiver.service.foreground) {
                    // The values true, 10 and null match the immediate retry in
                    // InCallEventReceiver, so a retry gives the same request as an online one.
                    receiver.service.scheduleRetry(context, call.callId, call.number, true, 10, null);
                }

                break;
            }
            default: {
                CisDescription call = this.call;
                if (call != null && receiver.service.foreground) {
                    receiver.service.scheduleRetry(context, call.callId, call.number, true, 10, null);
                }

                break;
            }
        }
    }
}
