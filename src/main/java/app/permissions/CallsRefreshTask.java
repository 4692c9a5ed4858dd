/*
 * Runs one of two UI updates on a CallsFragment, chosen by mode. Mode 0 tells the adapter its data
 * changed. Any other mode, including the default 1 from the one-argument constructor, turns off
 * fast scrolling on the list.
 */
package app.permissions;

import android.widget.AbsListView;
import android.widget.ListView;

import databinding.FragmentCallsBinding;
import ru.lanlaren.whosenumber.ui.CallsFragment;

/**
 * Runnable used for updating the list of the calls screen
 */
public final class CallsRefreshTask implements Runnable {

	public int mode;
	public final CallsFragment fragment;

	public CallsRefreshTask(CallsFragment frag) { this(frag, 1); }

	public CallsRefreshTask(CallsFragment frag, int mode) {
		this.mode = mode;
		fragment = frag;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0: {
			fragment.adapter.notifyDataSetChanged();
			break;
		}

		default: {
			// The binding is read once and null-checked, so a run when no binding exists does
			// nothing.
			FragmentCallsBinding localBinding = fragment.binding;
			if (localBinding != null) {
				AbsListView list = (ListView)localBinding.listView;
				if (list != null) {
					list.setFastScrollEnabled(false);
				}
			}
			break;
		}
		}
	}

}
