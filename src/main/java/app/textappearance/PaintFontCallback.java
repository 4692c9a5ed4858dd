package app.textappearance;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import callbacks.ResultCallback;

/**
 * Sets a paint's typeface when an asynchronous font load finishes, then passes the same result to
 * the caller's callback. applyFontToPaint creates it when the font is not available at once.
 */
public final class PaintFontCallback extends ResultCallback {
	public final Context context;
	public final ResultCallback delegate;
	public final TextPaint paint;
	public final TextAppearance appearance;

	public PaintFontCallback(TextAppearance appearance,
			Context context,
			TextPaint paint,
			ResultCallback delegate) {
		this.appearance = appearance;
		this.context = context;
		this.paint = paint;
		this.delegate = delegate;
	}

	@Override
	public final void onFontFailed(int reason) {
		this.delegate.onFontFailed(reason);
	}

	@Override
	public final void onFontLoaded(Typeface typeface, boolean async) {
		// The paint is updated before the delegate runs, so a delegate that redraws sees the new
		// typeface.
		this.appearance.applyTypefaceToPaint(this.context, this.paint, typeface);
		this.delegate.onFontLoaded(typeface, async);
	}
}
