/*
 * Saved state that carries a SparseArray of Parcelables next to the superclass state.
 * writeToParcel writes the super state, then the entry count, the keys as an int array and the
 * values as a Parcelable array. The parcel constructor reads them back in the same order after the
 * superclass has read its part.
 */
package app.ui.layout;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import parcel.ParcelableCreator;
import app.state.SavedStateBase;

public final class SparseParcelableState extends SavedStateBase {
    public static final Parcelable.Creator<SparseParcelableState> CREATOR = new ParcelableCreator(2);
    public SparseArray values;

    public SparseParcelableState(final Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeParcelable(this.superState, flags);
        // A null array is written as zero entries and is therefore restored as an empty
        // SparseArray.
        final int size = (this.values != null) ? this.values.size() : 0;
        parcel.writeInt(size);
        final int[] keys = new int[size];
        final Parcelable[] items = new Parcelable[size];
        for (int i = 0; i < size; ++i) {
            keys[i] = this.values.keyAt(i);
            items[i] = (Parcelable) this.values.valueAt(i);
        }
        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(items, flags);
    }

    public SparseParcelableState(final Parcel parcel, final ClassLoader classLoader) {
        super(parcel, classLoader);
        final int size = parcel.readInt();
        final int[] keys = new int[size];
        parcel.readIntArray(keys);
        final Parcelable[] items = parcel.readParcelableArray(classLoader);
        this.values = new SparseArray(size);
        for (int i = 0; i < size; ++i) {
            // keyAt yields keys in ascending order, so append keeps the restored array sorted.
            this.values.append(keys[i], items[i]);
        }
    }
}
