/*
 * Binder that only keeps a reference to the InCallService it was built with.
 */
package callutil;

import android.os.Binder;

import ru.lanlaren.whosenumber.InCallService;

public final class ServiceBinder extends Binder {

    public final InCallService service;

    public ServiceBinder(InCallService service) {
        this.service = service;
    }

}
