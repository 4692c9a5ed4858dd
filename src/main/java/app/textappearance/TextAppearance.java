/*
 * Reads a text appearance style resource once and holds its size, colors, shadow, letter spacing
 * and font settings. It resolves a Typeface in one of three ways: the named font resource, the
 * font family name, or a generic sans, serif or monospace face. It then applies the result to a
 * TextPaint. fontLoaded records that resolution has finished and lets later requests return at
 * once. A font that cannot be resolved immediately is requested asynchronously through
 * FontLoadRelay and PaintFontCallback. Those callbacks update this object and the paint when the
 * font arrives.
 */
package app.textappearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import fontloading.FontsLoader;

import viewutil.ViewFinder;

import theme.ThemeAttrs;

import callbacks.ResultCallback;

/**
 * Represents a specific text appearance: color, typeface, and fallback.
 */
public final class TextAppearance {
	public final String fontFamily;
	public Typeface typeface;

	public final float shadowDx;
	public final float shadowDy;
	public final float shadowRadius;
	public float textSize;
	public final float letterSpacing;

	public final boolean hasLetterSpacing;
	/**
	 * Set once a font result, success or failure, has been recorded. loadFont and fetchFont then
	 * stop resolving again.
	 */
	public boolean fontLoaded = false;

	public final int textStyle;
	public final int fontTypeIndex; // 1=sans, 2=serif, 3=mono
	/**
	 * 0 means the style names no font resource. fetchFont then treats the font as already loaded.
	 */
	public final int fontResId;

	public final ColorStateList textColor;
	public final ColorStateList shadowColor;

	public TextAppearance(Context context, int resId) {
		// The numeric indexes below are positions in the ThemeAttrs.TEXT_APPEARANCE attribute
		// array.
		TypedArray a = context.obtainStyledAttributes(resId, ThemeAttrs.TEXT_APPEARANCE);

		this.textSize = a.getDimension(0, 0);
		this.textColor = ViewFinder.getColorStateList(context, a, 3);
		// Results of this read and the next one are discarded.
		ViewFinder.getColorStateList(context, a, 4);
		ViewFinder.getColorStateList(context, a, 5);

		this.textStyle = a.getInt(2, Typeface.NORMAL);

		this.fontTypeIndex = a.getInt(1, 1);

		// Prefer the attribute at index 12, fall back to index 10
		int fontResIndex = a.hasValue(12)
				? 12
						 : 10;
		// The same attribute supplies both the font resource id and the family name. A plain
		// family string yields id 0 and a non-null name.
		this.fontResId = a.getResourceId(fontResIndex, 0);
		this.fontFamily = a.getString(fontResIndex);

		// The result is discarded.
		a.getBoolean(14, false);

		this.shadowColor = ViewFinder.getColorStateList(context, a, 6);
		this.shadowDx = a.getFloat(7, 0);
		this.shadowDy = a.getFloat(8, 0);
		this.shadowRadius = a.getFloat(9, 0);

		// The array is recycled before the second style lookup reuses the variable.
		a.recycle();

		a = context.obtainStyledAttributes(resId, ThemeAttrs.LETTER_SPACING);
		// hasValue separates an absent letter spacing from an explicit 0. Only a present value is
		// later applied to the paint.
		this.hasLetterSpacing = a.hasValue(0);
		this.letterSpacing = a.getFloat(0, 0);
		a.recycle();
	}

	public final void updateTypeface() {
		// The family name is tried first. The generic face below is used only when no typeface has
		// been set.
		if (this.typeface == null && this.fontFamily != null) {
			this.typeface = Typeface.create(this.fontFamily, this.textStyle);
		}

		if (this.typeface == null) {
			switch (this.fontTypeIndex) {
				case 1:
					this.typeface = Typeface.SANS_SERIF;
					break;
				case 2:
					this.typeface = Typeface.SERIF;
					break;
				case 3:
					this.typeface = Typeface.MONOSPACE;
					break;
				default:
					this.typeface = Typeface.DEFAULT;
					break;
			}
			// The generic face is restyled with textStyle. For example, fontTypeIndex 2 with a
			// bold style gives Typeface.create(SERIF, BOLD).
			this.typeface = Typeface.create(this.typeface, this.textStyle);
		}
	}

	public final Typeface loadFont(Context context) {
		// Once loaded, the stored typeface is returned without another resource lookup.
		if (this.fontLoaded) return this.typeface;
		// A restricted context skips the resource load and falls through to the family name or
		// generic face.
		if (!context.isRestricted()) {
			try {
				this.typeface = FontsLoader.loadTypeface(context, this.fontResId);
				if (this.typeface != null) {
					this.typeface = Typeface.create(this.typeface, this.textStyle);
				}
			} catch (UnsupportedOperationException | Resources.NotFoundException e) {
				// Unsupported or missing; fallback below.
			} catch (Exception e) {
				Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
			}
		}
		// Fills in a typeface whenever the resource gave none, so this method does not return
		// null.
		updateTypeface();
		this.fontLoaded = true;
		return this.typeface;
	}

	public final void fetchFont(Context context, ResultCallback callback) {
		// When the font is already available without waiting, it is loaded synchronously.
		// Otherwise only a fallback typeface is set for now.
		if (hasFontResource(context)) {
			loadFont(context);
		} else {
			updateTypeface();
		}
		// With no font resource there is nothing to wait for, so the callback gets the current
		// typeface at once.
		if (this.fontResId == 0) this.fontLoaded = true;
		if (this.fontLoaded) {
			// The boolean passed here is true even though the result is delivered synchronously.
			callback.onFontLoaded(this.typeface, true);
			return;
		}
		try {
			ResultCallback wrapped = new FontLoadRelay(this, callback);
			// A restricted context reports failure reason -4 through the wrapped callback instead
			// of requesting the font.
			if (context.isRestricted()) {
				wrapped.failAsync(-4);
			} else {
				// The last argument is false here, unlike in hasFontResource, and FontLoadRelay
				// receives the result.
				FontsLoader.requestFont(context, this.fontResId, new TypedValue(), 0, wrapped, false, false);
			}
		} catch (Resources.NotFoundException e) {
			// Both failure paths set fontLoaded before reporting: 1 for a missing resource and -3
			// for any other error.
			this.fontLoaded = true;
			callback.onFontFailed(1);
		} catch (Exception e) {
			Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
			this.fontLoaded = true;
			callback.onFontFailed(-3);
		}
	}

	public final boolean hasFontResource(Context context) {
		Typeface cached = null;
		if (this.fontResId != 0 && !context.isRestricted()) {
			// Null callback with last argument true. A non-null result means the font can be had
			// without an asynchronous wait.
			cached = FontsLoader.requestFont(context, this.fontResId, new TypedValue(), 0, null, false, true);
		}
		return cached != null;
	}

	public final void applyTextPaint(Context context, TextPaint paint, ResultCallback callback) {
		applyFontToPaint(context, paint, callback);
		// The text color is the one for the paint's drawableState, or black when the style has
		// none.
		paint.setColor(this.textColor != null
				? this.textColor.getColorForState(paint.drawableState, this.textColor.getDefaultColor())
						: Color.BLACK);

		int shadowColor = this.shadowColor != null
				? this.shadowColor.getColorForState(paint.drawableState, this.shadowColor.getDefaultColor())
						: Color.TRANSPARENT;
		paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, shadowColor);
	}

	public final void applyFontToPaint(Context context, TextPaint paint, ResultCallback callback) {
		if (hasFontResource(context)) {
			// The font is available now, so it is applied at once and the callback is not called.
			applyTypefaceToPaint(context, paint, loadFont(context));
		} else {
			updateTypeface();
			applyTypefaceToPaint(context, paint, this.typeface);
			// The paint first gets the fallback typeface. PaintFontCallback replaces it when
			// fetchFont delivers the font, which may happen synchronously.
			PaintFontCallback wrapped = new PaintFontCallback(this, context, paint, callback);
			fetchFont(context, wrapped);
		}
	}

	public final void applyTypefaceToPaint(Context context, TextPaint paint, Typeface typeface) {
		// A replacement from ViewFinder.resolveTypeface for the current configuration wins.
		// Otherwise the given typeface is used.
		Typeface replacement = ViewFinder.resolveTypeface(context.getResources().getConfiguration(), typeface);
		typeface = replacement != null ? replacement : typeface;
		paint.setTypeface(typeface);

		// Only the style bits the typeface lacks are simulated. For example, textStyle BOLD_ITALIC
		// (3) on a BOLD (1) face leaves ITALIC (2), giving no fake bold and a skew of -0.25.
		int expectedStyle = this.textStyle & ~typeface.getStyle();
		paint.setFakeBoldText((expectedStyle & Typeface.BOLD) != 0);
		paint.setTextSkewX((expectedStyle & Typeface.ITALIC) != 0 ? -0.25F : 0);

		paint.setTextSize(this.textSize);
		// Letter spacing is set only when the style defined it, so an absent value keeps the
		// paint's current spacing.
		if (this.hasLetterSpacing) {
			paint.setLetterSpacing(this.letterSpacing);
		}
	}
}
