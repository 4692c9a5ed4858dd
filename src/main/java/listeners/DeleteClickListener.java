/*
 * Forwards a tap on a delete icon to the listener of the CIS or MNP cache row it belongs to. The
 * constructor decides which row that is.
 */
package listeners;

import android.view.View;

import ru.lanlaren.acontactnext.cis.cisui.CISDBItemView;
import ru.lanlaren.acontactnext.mnp.mnpui.MNPDBItemView;

/**
 * The delete icon of a CISDBItemView row: the row is passed to its screen's dispatcher, which
 * deletes the record.
 */
public final class DeleteClickListener implements View.OnClickListener {

    public final CISDBItemView row;
    public final MNPDBItemView mnpRow;

    public DeleteClickListener(CISDBItemView row) {
        this.row = row;
        this.mnpRow = null;
    }

    public DeleteClickListener(MNPDBItemView row) {
        this.row = null;
        this.mnpRow = row;
    }

    @Override
    public final void onClick(View v) {
        // Exactly one row field is non-null. The MNP row is checked first and returns early, so
        // the CIS row, which is null then, is never read.
        if (mnpRow != null) {
            mnpRow.listener.onCacheItemDelete(mnpRow);
            return;
        }
        // The row passes itself, so the dispatcher knows which record to delete.
        row.itemListener.onCacheItemDelete(row);
    }
}
