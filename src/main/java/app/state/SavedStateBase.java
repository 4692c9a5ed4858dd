package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelableCreator;

/**
 * EMPTY_STATE stands in for a missing super state, because the public constructor rejects null.
 */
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
    public void writeToParcel(Parcel parcel, int n) {
        // A null super state is written as null and read back as EMPTY_STATE.
        parcel.writeParcelable(this.superState, n);
    }

    public SavedStateBase(Parcel parcel, ClassLoader classLoader) {
        Parcelable parcelable = parcel.readParcelable(classLoader);
        this.superState = parcelable == null ? EMPTY_STATE : parcelable;
    }

    public SavedStateBase(Parcelable parcelable) {
        if (parcelable != null) {
            // EMPTY_STATE is stored as null, so the sentinel never reaches writeToParcel.
            if (parcelable == EMPTY_STATE) {
                parcelable = null;
            }
            this.superState = parcelable;
            return;
        }
        throw new IllegalArgumentException("superState must not be null");
    }
}
