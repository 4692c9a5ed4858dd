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

/**
 * The display order is kept in order: order[display position] gives an index into items. Every
 * override that takes a position maps through it.
 */
@SuppressWarnings("rawtypes")
public final class ReorderableAdapter extends ArrayAdapter implements DragNDropAdapter
{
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
    public boolean          selectable;
    public int              checkBoxId;
    public int        movingPosition;
    public int          expandedPosition;
    public int            expandedHeight;
    public int                count;
    public PreferencesEditor editor;
    public float              scale;
    public int                background;
    
    public final void rebuildOrder()
    {
        // Each item's Position must be a distinct value in 0..size-1. An out-of-range one throws;
        // a duplicate leaves another slot at 0 and shows one item twice. Example: Positions
        // [2,0,1] give order [1,2,0].
        this.count = this.items.size();
        this.order = new int[this.count];
        for (int i = 0; i < this.count; ++i) {
            this.order[((WSInternetServicesListItem)this.items.get(i)).Position] = i;
        }
    }
    
    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup)
    {
        if (inflate == null) {
            inflate = this.inflater.inflate(this.itemLayoutId, (ViewGroup)null);
        }
        final WSInternetServicesListItem wsInternetServicesListItem = (WSInternetServicesListItem)this.items.get(this.order[n]);
        final LinearLayout linearLayout = (LinearLayout)inflate.findViewById(this.contentRowId);
        final LinearLayout linearLayout2 = (LinearLayout)inflate.findViewById(this.bottomRowId);
        final LinearLayout linearLayout3 = (LinearLayout)inflate.findViewById(this.dragRowId);
        final LinearLayout linearLayout4 = (LinearLayout)inflate.findViewById(this.menuRowId);
        linearLayout.setBackgroundColor(this.background);
        linearLayout3.setBackgroundColor(this.background);
        linearLayout2.setBackgroundColor(this.background);
        ((ImageView)inflate.findViewById(this.handleViewId)).setImageResource(R.drawable.outline_reorder_24);
            ((TextView)inflate.findViewById(this.nameViewId)).setText((CharSequence)wsInternetServicesListItem.getName());
            if (this.selectable) {
                final CheckBox checkBox = inflate.findViewById(this.checkBoxId);
                checkBox.setVisibility(View.VISIBLE);
                // The tag holds the display position n, not the index into items.
                checkBox.setTag(n);
                checkBox.setChecked(wsInternetServicesListItem.Checked);
                checkBox.setOnCheckedChangeListener(new CheckChangeListener(2, this));
            }
            else {
                inflate.findViewById(this.checkBoxId).setVisibility(View.GONE);
            }
            // A negative movingPosition means no drag is in progress, and rows show only the menu
            // row. During a drag, the moved row shows only its drag row, and the expanded row
            // shows its content or bottom section at expandedHeight.
            if (this.movingPosition >= 0) {
                if (n == this.movingPosition) {
                    linearLayout3.setVisibility(View.VISIBLE);
                    linearLayout4.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                    linearLayout2.setVisibility(View.GONE);
                    return inflate;
                }
                if (n == this.expandedPosition) {
                    linearLayout4.setVisibility(View.VISIBLE);
                    linearLayout3.setVisibility(View.GONE);
                    if (this.expandFullRow) {
                        // -1 is MATCH_PARENT width.
                        linearLayout2.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, this.expandedHeight));
                        linearLayout.setVisibility(View.GONE);
                        linearLayout2.setVisibility(View.VISIBLE);
                        return inflate;
                    }
                    linearLayout.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, this.expandedHeight));
                    linearLayout.setVisibility(View.VISIBLE);
                    linearLayout2.setVisibility(View.GONE);
                    return inflate;
                }
                else {
                    linearLayout4.setVisibility(View.VISIBLE);
                    linearLayout3.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                    linearLayout2.setVisibility(View.GONE);
                }
            }
            else {
                linearLayout4.setVisibility(View.VISIBLE);
                linearLayout3.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
            }
        linearLayout2.setVisibility(View.GONE);
        return inflate;
    }
    
    @Override
    public final void notifyDataSetChanged()
    {
        // The order is rebuilt before the list is told to redraw, so new views read the fresh
        // mapping.
        this.rebuildOrder();
        super.notifyDataSetChanged();
    }
    
    /**
     * Moves display row n to drop target n2 and saves every item's new position. When b is true
     * the row lands after the target; when false, before it.
     */
    public final void moveItem(int n, int n2, final boolean b)
    {
        // Cleared first so rows leave drag mode even when nothing moves. An n2 of -1, or n equal
        // to n2, changes nothing else.
        this.movingPosition = -1;
        if (n2 == -1) {
            return;
        }
        if (n == n2) {
            return;
        }
        // Captured before the shift overwrites order[n].
        final int n3 = this.order[n];
        if (n2 < 0) {
            n2 = 0;
        }
        if (n2 > this.items.size() - 1) {
            n2 = this.items.size() - 1;
        }
        // Example with order [a,b,c,d]: moving n 0 to n2 3 gives [b,c,a,d] when b is false and
        // [b,c,d,a] when b is true. Moving n 3 to n2 0 with b false gives [d,a,b,c].
        if (n < n2) {
            if (!b) {
                --n2;
            }
            while (n < n2) {
                final int[] order = this.order;
                final int         n4 = n + 1;
                order[n] = order[n4];
                n = n4;
            }
        }
        else if (n2 < n) {
            if (b) {
                ++n2;
            }
            int n5 = n;
            while (n5 > n2) {
                final int[] order2 = this.order;
                --n;
                order2[n5] = order2[n];
                n5 = n;
            }
        }
        this.order[n2] = n3;
        // Every item is rewritten, then a single commit stores the batch.
        for (int i = 0; i < this.count; ++i) {
            ((WSInternetServicesListItem)this.items.get(this.order[i])).setPosition(this.editor, i);
        }
        this.editor.commit();
    }
    
    public final void setDragPositions(final int movingPosition, final int targetPosition, final boolean after, final int rowHeight)
    {
        this.movingPosition = movingPosition;
        this.expandedPosition = targetPosition;
        this.expandFullRow = after;
        this.expandedHeight = rowHeight;
    }

    @Override
    public final View getDropDownView(final int n, final View view, final ViewGroup viewGroup) {
        return super.getDropDownView(this.order[n], view, viewGroup);
    }
    
    @Override
    public final long getItemId(final int n) {
        return super.getItemId(this.order[n]);
    }
    
    @Override
    public final int getItemViewType(final int n) {
        return super.getItemViewType(this.order[n]);
    }
    
    @Override
    public final boolean isEnabled(final int n) {
        return super.isEnabled(this.order[n]);
    }
    
    @Override
    public final int getCount() {
        return this.items.size();
    }
    
    @Override
    public final Object getItem(final int n) {
        return super.getItem(this.order[n]);
    }
    
    public ReorderableAdapter(final Context context, final int n, final List list) {
        super(context, n, list);
    }
}
