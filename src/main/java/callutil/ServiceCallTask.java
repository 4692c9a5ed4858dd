package callutil;

import android.content.Context;

import callinfo.CallInfo;
import ru.lanlaren.whosenumber.InCallService;

/**
 * Runnable that replays one scheduleRetry call with the arguments captured at construction, so the
 * retry can run later from a handler or executor.
 */
public final class ServiceCallTask implements Runnable {
    public final InCallService service;
    public final Context context;
    public final String number;
    public final String name;
    public final boolean flag;
    public final int code;
    public final CallInfo info;

    public ServiceCallTask(InCallService outerInstance, Context context, String number, String name, boolean flag, int code, CallInfo info) {
        this.service = outerInstance;
        this.context = context;
        this.number = number;
        this.name = name;
        this.flag = flag;
        this.code = code;
        this.info = info;
    }

    public final void run() {
        this.service.scheduleRetry(this.context, this.number, this.name, this.flag, this.code, this.info);
    }
}
