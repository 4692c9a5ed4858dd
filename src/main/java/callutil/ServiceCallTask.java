/*
 * Runnable that stores the arguments for a scheduleRetry call so the retry can be posted and run
 * later. run passes all six stored values unchanged to InCallService.scheduleRetry. countDown is
 * not changed here, and any counting down is left to scheduleRetry.
 */
package callutil;

import android.content.Context;

import callinfo.CallInfo;
import ru.lanlaren.whosenumber.InCallService;

public final class ServiceCallTask implements Runnable {
    public final InCallService service;
    public final Context context;
    public final String callId;
    public final String number;
    public final boolean forceRequest;
    public final int countDown;
    public final CallInfo data;

    public ServiceCallTask(InCallService service, Context context, String callId, String number, boolean forceRequest, int countDown, CallInfo data) {
        this.service = service;
        this.context = context;
        this.callId = callId;
        this.number = number;
        this.forceRequest = forceRequest;
        this.countDown = countDown;
        this.data = data;
    }

    public final void run() {
        this.service.scheduleRetry(this.context, this.callId, this.number, this.forceRequest, this.countDown, this.data);
    }
}
