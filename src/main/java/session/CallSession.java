/*
 * Reacts to InCallService binding for CallScreeningServiceImpl. The owner's inCallService and
 * connected fields are updated on connect and disconnect, and its pendingDetails map is drained on
 * connect.
 */
package session;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.telecom.Call;

import java.util.ArrayList;
import java.util.Map;

import callutil.ServiceBinder;
import ru.lanlaren.whosenumber.CallScreeningServiceImpl;
import ru.lanlaren.whosenumber.InCallService;

/**
 * The screening service's connection to InCallService. On connect it records the bound
 * instance and hands over the calls parked in pendingDetails.
 */
public final class CallSession implements ServiceConnection {
    public final int kind;
    public final CallScreeningServiceImpl owner;

    public CallSession(int kind, CallScreeningServiceImpl owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast needs the binder to be a ServiceBinder, which only holds when the service is
        // bound in the same process.
        InCallService service = ((ServiceBinder) binder).service;
        owner.inCallService = service;
        owner.connected = true;

        ArrayList<Map.Entry<String, Call.Details>> parked;
        // Copying and clearing under the map's own lock hands each parked call over exactly once,
        // and handleCall then runs outside the lock.
        synchronized (owner.pendingDetails) {
            parked = new ArrayList<>(owner.pendingDetails.entrySet());
            owner.pendingDetails.clear();
        }

        // As in onScreenCall: an outgoing call only needs the hand-over, so the binding is
        // released afterwards.
        boolean outgoing = false;
        for (Map.Entry<String, Call.Details> entry : parked) {
            boolean incoming = entry.getValue().getCallDirection() == Call.Details.DIRECTION_INCOMING;
            service.handleCall(entry.getKey(), incoming);
            if (!incoming)
                outgoing = true;
        }
        // stopInCallService runs once, after every parked call is handed over. Example: one
        // incoming and one outgoing call are both passed to handleCall first, then the binding is
        // released.
        if (outgoing)
            owner.stopInCallService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Dropping the reference keeps the owner from calling a service that is no longer bound.
        owner.connected = false;
        owner.inCallService = null;
    }
}
