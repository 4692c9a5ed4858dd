package app.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import o.m3_2;

import app.state.SavedStateBase;

public final class BundleSavedState extends SavedStateBase {
	public static final Creator<BundleSavedState> CREATOR = new m3_2(9);
	public Bundle state;

	public BundleSavedState(Parcelable parcelable) {
		super(parcelable);
	}

	public BundleSavedState(Parcel parcel, ClassLoader classLoader) {
		super(parcel, classLoader);
		ClassLoader loader = classLoader;
		// A null loader falls back to this class's own loader for reading the bundle.
		if (classLoader == null) {
			loader = BundleSavedState.class.getClassLoader();
		}
		this.state = parcel.readBundle(loader);
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		// The bundle follows the super state, matching the Parcel constructor, which reads it
		// only after the superclass has read its part.
		out.writeParcelable(this.superState, flags);
		out.writeBundle(this.state);
	}
}
