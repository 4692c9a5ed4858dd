/*
 * Forwards the result of an asynchronous font request back to the TextAppearance that made it. It
 * stores the typeface on that appearance before passing the result to the caller's callback.
 * fetchFont creates it around the caller's callback.
 */
package app.textappearance;

import android.graphics.Typeface;

import callbacks.ResultCallback;

public final class FontLoadRelay extends ResultCallback {
	public final TextAppearance appearance;
	public final ResultCallback delegate;

	public FontLoadRelay(TextAppearance appearance, ResultCallback delegate) {
		this.appearance = appearance;
		this.delegate = delegate;
	}

	@Override
	public final void onFontFailed(int reason) {
		// Marking the font as loaded even on failure stops later fetchFont calls from requesting
		// it again.
		this.appearance.fontLoaded = true;
		this.delegate.onFontFailed(reason);
	}

	@Override
	public final void onFontLoaded(Typeface typeface) {
		TextAppearance appearance = this.appearance;
		// The loaded font is restyled with the appearance's textStyle before it is stored and
		// handed on.
		appearance.typeface = Typeface.create(typeface, appearance.textStyle);
		appearance.fontLoaded = true;
		Typeface typeface2 = this.appearance.typeface;
		this.delegate.onFontLoaded(typeface2, false);
	}
}
