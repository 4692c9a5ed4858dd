/*
 * Runnable that InCallEventReceiver posts one second after a number-portability reply that is
 * stale or arrived without internet. When it runs, it requests caller info again through
 * InCallService.showCallerInfo. Mode 0 and every other mode run the same code. Nothing happens if
 * info is null or the service has left the foreground during the delay.
 */
package callutil;

import android.content.Context;

import mnp.MNPDescription;
import cis.services.CisUtils;

public final class DelayedNotifyTask implements Runnable {
    public final int mode;
    public final InCallEventReceiver receiver;
    public final MNPDescription info;
    public final Context context;

    public DelayedNotifyTask(InCallEventReceiver receiver, MNPDescription info, Context context, int mode) {
        this.mode = mode;
        this.receiver = receiver;
        this.info = info;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        switch (mode) {
            case 0: {
                MNPDescription info = this.info;
                if (info != null && receiver.service.foreground) {
                    // The network is checked again when the task runs, and the request is made
                    // either way, carrying the current network state rather than the state from
                    // one second earlier.
                    boolean network = CisUtils.isNetworkAvailable(context, false);
                    receiver.service.showCallerInfo(context, network, context.getPackageName(), info.number, info.callId, info.tag, true);
                }
                break;
            }
            default: {
                MNPDescription info = this.info;
                if (info != null && receiver.service.foreground) {
                    boolean network = CisUtils.isNetworkAvailable(context, false);
                    receiver.service.showCallerInfo(context, network, context.getPackageName(), info.number, info.callId, info.tag, true);
                }
                break;
            }
        }
    }
}
