/*
 * A saved state that adds named Bundles to its parent state. writeToParcel writes the super state,
 * then a count N, an array of N String keys and a typed array of N Bundles. The Parcel constructor
 * reads the count and both arrays back in that order after super(source, loader) and puts each key
 * with its Bundle into states.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedStateBase;

import parcels.ParcelableCreator;

import r.j_2;

public final class ExtendableSavedState extends SavedStateBase {
	public ExtendableSavedState(Parcelable superState) {
		super(superState);
		states = new j_2();
	}

	public ExtendableSavedState(Parcel source, ClassLoader loader) {
		super(source, loader);
		// The count must come first, because readStringArray and readTypedArray fill preallocated
		// arrays and throw when their lengths differ from the stored ones.
		final int N = source.readInt();
		String[] keys = new String[N];
		source.readStringArray(keys);
		Bundle[] values = new Bundle[N];
		source.readTypedArray(values, Bundle.CREATOR);
		states = new j_2(N);
		for (int i = 0; i < N; i++) {
			states.put(keys[i], values[i]);
		}
	}

	public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
			new ParcelableCreator(11);

	public final j_2 states;

	@Override
	public String toString() {
		return "ExtendableSavedState{"
				   + Integer.toHexString(System.identityHashCode(this))
				   + " states=" + states + "}";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(superState, flags);
		final j_2 states = this.states;
		final int N = states.e;
		dest.writeInt(N);
		String[] keys = new String[N];
		Bundle[] values = new Bundle[N];
		for (int i = 0; i < N; i++) {
			keys[i] = (String) states.h(i);
			values[i] = (Bundle) states.j(i);
		}
		dest.writeStringArray(keys);
		dest.writeTypedArray(values, 0);
	}
}
