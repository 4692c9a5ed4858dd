/*
 * ArrayAdapter that shows WSInternetServicesListItem entries in a drag-sortable order. order maps
 * each display row to an index into items and is built from each item's Position; every
 * position-based override reads through it. getView chooses which of four rows to show from
 * movingPosition and expandedPosition, which setDragPositions sets. moveItem shifts order, writes
 * each item's new Position through editor and commits.
 */
package app.webparser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.cis.description.CheckChangeListener;
import dragdrop.DragNDropAdapter;
import prefs.PreferencesEditor;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.whosenumber.R;

@SuppressWarnings("rawtypes")
public final class ReorderableAdapter extends ArrayAdapter implements DragNDropAdapter
{
    /**
     * order[displayRow] is an index into items; rebuildOrder rebuilds it on every
     * notifyDataSetChanged.
     */
    public int[]             order;
    public List    items;
    public LayoutInflater    inflater;
    public int   itemLayoutId;
    public int      contentRowId;
    public int       bottomRowId;
    public int         menuRowId;
    public int         dragRowId;
    public int      handleViewId;
    public int        nameViewId;
    public boolean expandFullRow;
    /**
     * Set from setDragPositions' after argument: true expands bottomRow on the target row, false
     * expands contentRow.
     */
    public boolean          selectable;
    public int              checkBoxId;
    /**
     * The display row being dragged, or negative when no drag is in progress; moveItem resets it
     * to -1.
     */
    public int        movingPosition;
    /**
     * The target row during a drag, and the height its expanded row is given.
     */
    public int          expandedPosition;
    public int            expandedHeight;
    public int                count;
    public PreferencesEditor editor;
    public float              scale;
    public int                background;
    
    public final void rebuildOrder()
    {
        this.count = this.items.size();
        this.order = new int[this.count];
        for (int i = 0; i < this.count; ++i) {
            // Each Position must be distinct and within 0..size-1. An out-of-range Position throws
            // ArrayIndexOutOfBoundsException, and a duplicate leaves some slot at its default 0.
            // Example: Positions 2, 0 and 1 give order [1,2,0].
            this.order[((WSInternetServicesListItem)this.items.get(i)).Position] = i;
        }
    }
    
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent)
    {
        if (convertView == null) {
            // A recycled view keeps its earlier state, so every path below sets the visibility of
            // all four rows.
            convertView = this.inflater.inflate(this.itemLayoutId, null);
        }
        // position is a display row and is translated through order to fetch the item.
        final WSInternetServicesListItem item = (WSInternetServicesListItem)this.items.get(this.order[position]);
        final LinearLayout contentRow = convertView.findViewById(this.contentRowId);
        final LinearLayout bottomRow = convertView.findViewById(this.bottomRowId);
        final LinearLayout dragRow = convertView.findViewById(this.dragRowId);
        final LinearLayout menuRow = convertView.findViewById(this.menuRowId);
        contentRow.setBackgroundColor(this.background);
        dragRow.setBackgroundColor(this.background);
        bottomRow.setBackgroundColor(this.background);
        ((ImageView)convertView.findViewById(this.handleViewId)).setImageResource(R.drawable.outline_reorder_24);
            ((TextView)convertView.findViewById(this.nameViewId)).setText(item.getName());
            if (this.selectable) {
                final CheckBox checkBox = convertView.findViewById(this.checkBoxId);
                checkBox.setVisibility(View.VISIBLE);
                // The tag holds the display position, not the index into items.
                checkBox.setTag(position);
                checkBox.setChecked(item.Checked);
                checkBox.setOnCheckedChangeListener(new CheckChangeListener(2, this));
            }
            else {
                convertView.findViewById(this.checkBoxId).setVisibility(View.GONE);
            }
            // During a drag, the dragged row shows only dragRow. The target row shows menuRow plus
            // contentRow or bottomRow at expandedHeight. All other rows show only menuRow.
            if (this.movingPosition >= 0) {
                if (position == this.movingPosition) {
                    dragRow.setVisibility(View.VISIBLE);
                    menuRow.setVisibility(View.GONE);
                    contentRow.setVisibility(View.GONE);
                    bottomRow.setVisibility(View.GONE);
                    return convertView;
                }
                if (position == this.expandedPosition) {
                    menuRow.setVisibility(View.VISIBLE);
                    dragRow.setVisibility(View.GONE);
                    if (this.expandFullRow) {
                        bottomRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.expandedHeight));
                        contentRow.setVisibility(View.GONE);
                        bottomRow.setVisibility(View.VISIBLE);
                        return convertView;
                    }
                    contentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.expandedHeight));
                    contentRow.setVisibility(View.VISIBLE);
                    bottomRow.setVisibility(View.GONE);
                    return convertView;
                }
                else {
                    menuRow.setVisibility(View.VISIBLE);
                    dragRow.setVisibility(View.GONE);
                    contentRow.setVisibility(View.GONE);
                    bottomRow.setVisibility(View.GONE);
                }
            }
            else {
                // With no drag in progress only menuRow is visible; bottomRow is hidden just
                // below.
                menuRow.setVisibility(View.VISIBLE);
                dragRow.setVisibility(View.GONE);
                contentRow.setVisibility(View.GONE);
            }
        bottomRow.setVisibility(View.GONE);
        return convertView;
    }
    
    @Override
    public final void notifyDataSetChanged()
    {
        // order is rebuilt before the base notification, so views redrawn by it already see the
        // new order.
        this.rebuildOrder();
        super.notifyDataSetChanged();
    }
    
    /**
     * Moves display row from to drop target to and saves every item's new position. When after is
     * true the row lands after the target; when false, before it.
     */
    public final void moveItem(int from, int to, final boolean after)
    {
        // Cleared first so rows leave drag mode even when nothing moves. A to of -1, or from equal
        // to to, changes nothing else.
        this.movingPosition = -1;
        if (to == -1) {
            return;
        }
        if (from == to) {
            return;
        }
        // Captured before the shift overwrites order[from].
        final int movedIndex = this.order[from];
        // to is clamped to 0..size-1; -1 was handled above, so only other negative values become
        // 0.
        if (to < 0) {
            to = 0;
        }
        if (to > this.items.size() - 1) {
            to = this.items.size() - 1;
        }
        // Example with order [a,b,c,d]: moving from 0 to 3 gives [b,c,a,d] when after is false and
        // [b,c,d,a] when after is true. Moving from 3 to 0 with after false gives [d,a,b,c].
        if (from < to) {
            // Moving down and landing before the target puts the item in slot to-1, because the
            // rows between shift up by one.
            if (!after) {
                --to;
            }
            // Shifts order[from+1..to] up one slot, which frees order[to].
            while (from < to) {
                final int[] order = this.order;
                final int next = from + 1;
                order[from] = order[next];
                from = next;
            }
        }
        else if (to < from) {
            // Moving up and landing after the target puts the item one slot below it.
            if (after) {
                ++to;
            }
            // Shifts order[to..from-1] down one slot, which frees order[to].
            int slot = from;
            while (slot > to) {
                final int[] order = this.order;
                --from;
                order[slot] = order[from];
                slot = from;
            }
        }
        this.order[to] = movedIndex;
        // Every item's Position is rewritten to its display row, so the next rebuildOrder
        // reproduces this order. count comes from the last rebuildOrder, so items must not have
        // changed size since then.
        for (int i = 0; i < this.count; ++i) {
            ((WSInternetServicesListItem)this.items.get(this.order[i])).setPosition(this.editor, i);
        }
        // A single commit covers all of the Position writes.
        this.editor.commit();
    }
    
    /**
     * Takes effect only on the next getView pass, because nothing here notifies the list.
     */
    public final void setDragPositions(final int movingPosition, final int targetPosition, final boolean after, final int rowHeight)
    {
        this.movingPosition = movingPosition;
        this.expandedPosition = targetPosition;
        this.expandFullRow = after;
        this.expandedHeight = rowHeight;
    }

    @Override
    public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // Like the overrides below, this translates the display position through order before
        // calling the base adapter.
        return super.getDropDownView(this.order[position], convertView, parent);
    }
    
    @Override
    public final long getItemId(final int position) {
        return super.getItemId(this.order[position]);
    }
    
    @Override
    public final int getItemViewType(final int position) {
        return super.getItemViewType(this.order[position]);
    }
    
    @Override
    public final boolean isEnabled(final int position) {
        return super.isEnabled(this.order[position]);
    }
    
    /**
     * The count is read from items directly, not from the cached count field.
     */
    @Override
    public final int getCount() {
        return this.items.size();
    }
    
    @Override
    public final Object getItem(final int position) {
        return super.getItem(this.order[position]);
    }
    
    /**
     * The constructor sets none of this class's fields: order, items, inflater, the view IDs and
     * editor must all be assigned before the adapter is used.
     */
    public ReorderableAdapter(final Context context, final int resource, final List objects) {
        super(context, resource, objects);
    }
}
