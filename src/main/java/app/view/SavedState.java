/*
 * Saved state that adds a checked flag after SavedStateBase's enclosing state, written as int 1
 * for true and 0 for false.
 */
package app.view;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedStateBase;
import parcels.ParcelableCreator;

public final class SavedState
extends SavedStateBase {
    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelableCreator(6);
    public boolean checked;

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            classLoader = SavedState.class.getClassLoader();
        }
        // Read after super(...) has consumed the enclosing state, matching the write order; any
        // value other than 1 reads as false.
        boolean checked = parcel.readInt() == 1;
        this.checked = checked;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.checked ? 1 : 0);
    }

    public SavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
