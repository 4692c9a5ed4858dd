/*
 * Parcelable base for saved view state that keeps the enclosing state in superState, with
 * EMPTY_STATE standing for "no enclosing state" outside the object and null inside it.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelableCreator;

public abstract class SavedStateBase implements Parcelable {
    public static final EmptyState EMPTY_STATE = new EmptyState();
    public static final Parcelable.Creator<SavedStateBase> CREATOR = new ParcelableCreator(3);
    public final Parcelable superState;

    public SavedStateBase() {
        this.superState = null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.superState, flags);
    }

    public SavedStateBase(Parcel parcel, ClassLoader classLoader) {
        Parcelable superState = parcel.readParcelable(classLoader);
        // A null read becomes EMPTY_STATE, so a state rebuilt from a parcel can be passed back to
        // the Parcelable constructor without failing its null check.
        this.superState = superState == null ? EMPTY_STATE : superState;
    }

    public SavedStateBase(Parcelable superState) {
        if (superState != null) {
            if (superState == EMPTY_STATE) {
                superState = null;
            }
            this.superState = superState;
            return;
        }
        throw new IllegalArgumentException("superState must not be null");
    }
}
