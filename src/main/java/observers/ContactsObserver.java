package observers;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import ru.lanlaren.whosenumber.ui.CallsFragment;

/**
 * Watches the contacts: any change empties the contacts cache of the call list and reloads it
 * (at once while resumed, else on the next resume).
 */
public final class ContactsObserver extends ContentObserver {
    public final CallsFragment fragment;

    public ContactsObserver(CallsFragment fragment) {
        super(new Handler(Looper.getMainLooper()));
        this.fragment = fragment;
    }

    @Override
    public final void onChange(boolean selfChange) {
        fragment.contactsCache.clear();
        if (CallsFragment.isResumed) {
            fragment.refreshCallLog();
        } else {
            CallsFragment.needsReload = true;
        }
    }
}
