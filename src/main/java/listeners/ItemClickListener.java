/*
 * Routes clicks by kind. A plain View click goes to the dispatcher of a CIS or MNP cache row, and
 * a list item click opens either a service editor (kind 3) or the review screen for a call (kind
 * 4).
 */
package listeners;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.permissions.CallLogViewHolder;
import ru.lanlaren.acontactnext.cis.CISReviewActivity;
import ru.lanlaren.acontactnext.cis.cisui.CISDBItemView;
import ru.lanlaren.whosenumber.ui.CallsFragment;
import ru.lanlaren.acontactnext.mnp.mnpui.MNPDBItemView;
import ru.lanlaren.acontactnext.webservices.activities.WSServicesListActivity;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;

/**
 * Row clicks. A CISDBItemView row (kind 0) is passed to its screen's dispatcher, which opens it;
 * kind 3 opens the clicked service of WSServicesListActivity in the editor (the footer row carries
 * no service and is skipped); kind 4 opens the review screen for a CallsFragment row.
 */
public final class ItemClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * kind picks both the branch and the type that target is cast to: 0 for CISDBItemView, 1 for
     * MNPDBItemView, 3 for WSServicesListActivity and 4 for CallsFragment.
     */
    public final int kind;
    public final Object target;

    public ItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ItemClickListener(CISDBItemView view) {
        this(0, view);
    }

    // Kind 1: an MNPDBItemView row.
    public ItemClickListener(MNPDBItemView view) {
        this(1, view);
    }

    @Override
    public final void onClick(View v) {
        // Only kind 1 goes to the MNP row, and every other kind is treated as a CIS row.
        if (kind == 1) {
            ((MNPDBItemView) target).listener.onCacheItemClick((MNPDBItemView) target);
            return;
        }
        CISDBItemView row = (CISDBItemView) target;
        // The row passes itself, so the dispatcher opens its record.
        row.itemListener.onCacheItemClick(row);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kinds 0 and 1 have no list branch, so an item click with either of them does nothing.
        switch (kind) {
            case 3: {
                // The instanceof test skips rows whose item is not a service.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof WSInternetServicesListItem) {
                    WSInternetServicesListItem service = (WSInternetServicesListItem) item;
                    // Passes the service's ID and its list Position, with a false flag, to open
                    // that service for editing.
                    WSServicesListActivity.startAddEditActivity((WSServicesListActivity) target, service.ID, service.Position, false);
                }
                break;
            }
            case 4: {
                // A call-log row of CallsFragment opens the review screen for its number while
                // the caller ID service is on (the row then shows the add/edit review icon).
                CallsFragment fragment = (CallsFragment) target;
                // The row's CallLogViewHolder is read from its tag, so a row without a holder is
                // ignored.
                CallLogViewHolder holder = (CallLogViewHolder) view.getTag();
                // All three conditions must hold: a holder exists, the caller ID service is on,
                // and the number is not empty. A row whose number is null or "" does nothing.
                if (holder != null && fragment.cisEnabled && !TextUtils.isEmpty(holder.number)) {
                    // The number is passed as the "number" extra for the review screen to load.
                    fragment.startActivity(new Intent(fragment.requireContext(), CISReviewActivity.class).putExtra("number", holder.number));
                }
                break;
            }
        }
    }
}
