package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import dragdrop.DragNDropAdapter;
import ru.lanlaren.whosenumber.R;

/**
 * A ListView whose rows are reordered by dragging their R.id.handler view. While a row is dragged
 * the adapter shows it collapsed and the row under the finger expanded before or after; on release
 * the adapter moves the item.
 */
public class OrderedListView extends ListView {

    public DragNDropAdapter dragNDropAdapter;
    public int dragFrom = -1;
    public int dragTo = -1;
    public boolean dropAfter;
    public int rowHeight;

    public OrderedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragNDropAdapter(DragNDropAdapter adapter) {
        dragNDropAdapter = adapter;
        setAdapter((ListAdapter) adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dragNDropAdapter != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            int count = ((ListAdapter) dragNDropAdapter).getCount();
            if (position != INVALID_POSITION && position < count) {
                View row = getChildAt(position - getFirstVisiblePosition());
                View handler = row.findViewById(R.id.handler);
                if (handler != null) {
                    Rect r = new Rect();
                    handler.getHitRect(r);
                    // The handler's rectangle is relative to its parent; shift it into the row.
                    View parent = (View) handler.getParent();
                    while (parent != null && parent != row) {
                        r.offset(parent.getLeft(), parent.getTop());
                        parent = (View) parent.getParent();
                    }
                    if (r.contains(x - row.getLeft(), y - row.getTop())) {
                        dragFrom = position;
                        dragTo = position;
                        dropAfter = false;
                        rowHeight = row.getHeight();
                        dragNDropAdapter.setDragPositions(dragFrom, dragTo, false, rowHeight);
                        ((BaseAdapter) dragNDropAdapter).notifyDataSetChanged();
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom < 0)
            return super.onTouchEvent(ev);
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int count = ((ListAdapter) dragNDropAdapter).getCount();
                int position = pointToPosition((int) ev.getX(), y);
                if (position == INVALID_POSITION || position >= count)
                    position = (y < 0 ? 0 : count - 1);
                View row = getChildAt(position - getFirstVisiblePosition());
                boolean after = row != null && y > row.getTop() + row.getHeight() / 2;
                if (position != dragTo || after != dropAfter) {
                    dragTo = position;
                    dropAfter = after;
                    dragNDropAdapter.setDragPositions(dragFrom, dragTo, dropAfter, rowHeight);
                    ((BaseAdapter) dragNDropAdapter).notifyDataSetChanged();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                dragNDropAdapter.moveItem(dragFrom, dragTo, dropAfter);
                dragFrom = -1;
                ((BaseAdapter) dragNDropAdapter).notifyDataSetChanged();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragNDropAdapter.moveItem(dragFrom, -1, false);
                dragFrom = -1;
                ((BaseAdapter) dragNDropAdapter).notifyDataSetChanged();
                return true;
        }
        return true;
    }
}
