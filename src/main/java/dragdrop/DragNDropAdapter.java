package dragdrop;

/**
 * An adapter whose rows an OrderedListView can reorder by drag and drop.
 */
public interface DragNDropAdapter {
    /** Shows the dragged row and where it would land: before the target row, or after it. */
    void setDragPositions(int movingPosition, int targetPosition, boolean after, int rowHeight);

    /** Moves display row from to the target row, before it or after it, and stores the order. */
    void moveItem(int from, int to, boolean after);
}
