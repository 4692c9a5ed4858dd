/*
 * Runnable that closes the wait on a caller's lookups. It shares two flags with those lookups and
 * falls back to showing the call.
 */
package timeout;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.lanlaren.whosenumber.InCallService;

/**
 * The 4.5 s limit of the rating-block lookups. When it fires it marks the lookups as timed out,
 * and unless a callback already acted it shows the call unblocked.
 */
public final class TimeoutTask implements Runnable {
    public final int kind;
    public final InCallService service;
    public final AtomicBoolean timedOut;
    public final AtomicBoolean applied;
    public final String number;

    public TimeoutTask(InCallService service, AtomicBoolean timedOut, AtomicBoolean applied, String number, int kind) {
        this.kind = kind;
        this.service = service;
        this.timedOut = timedOut;
        this.applied = applied;
        this.number = number;
    }

    @Override
    public final void run() {
        // timedOut is set first, so any lookup callback that checks it later knows the limit has
        // passed.
        timedOut.set(true);
        // applied is shared with the callbacks: if a callback already set it, the call is left
        // alone here. Otherwise showOrBlockCall gets false, which shows the number unblocked.
        if (!applied.get()) {
            applied.set(true);
            service.showOrBlockCall(number, false);
        }
    }
}
