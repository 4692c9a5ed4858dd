/*
 * Records which row and cursor swap a holder showed when a lookup was queued, so isValid can tell
 * whether the holder still shows them.
 */
package app.permissions;

public final class ViewHolderSnapshot {
    public final CallLogViewHolder holder;
    public final long timestamp;
    public final long rowId;

    public ViewHolderSnapshot(CallLogViewHolder holder) {
        this.holder = holder;
        this.timestamp = holder.timestamp;
        this.rowId = holder.rowId;
    }

    public final boolean isValid() {
        return (holder != null) && (holder.rowId == rowId) && (timestamp == holder.timestamp);
    }
}
