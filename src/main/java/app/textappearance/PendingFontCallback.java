/*
 * Clears the pending flag on the holder's FontRecord when a font request finishes. It acts only if
 * the record still matches the typeface given at construction, and does nothing once cancelled is
 * set.
 */
package app.textappearance;

import android.graphics.Typeface;

import runtime.FontHolder;

import fontstate.FontRecord;

import callbacks.ResultCallback;

public final class PendingFontCallback extends ResultCallback {
	public final Typeface typeface;
	public final FontHolder holder;
	/**
	 * Never set in this class. When true, both callbacks return without touching the record.
	 */
	public boolean cancelled;

	public PendingFontCallback(FontHolder holder, Typeface typeface) {
		this.typeface = typeface;
		this.holder = holder;
	}

	@Override
	public final void onFontFailed(int reason) {
		if (!this.cancelled) {
			FontRecord fontRecord = (FontRecord) this.holder.record;
			// Success and failure both take the same step. The flag is cleared only when the
			// holder's record matches the typeface captured in the constructor.
			if (fontRecord.matches(this.typeface)) {
				fontRecord.setPending(false);
			}
		}
	}

	@Override
	public final void onFontLoaded(Typeface typeface, boolean async) {
		if (!this.cancelled) {
			FontRecord fontRecord = (FontRecord) this.holder.record;
			if (fontRecord.matches(this.typeface)) {
				fontRecord.setPending(false);
			}
		}
	}
}
