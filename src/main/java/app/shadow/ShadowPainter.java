/*
 * Holds the paints and three shades of a base color for drawing a shadow. setBaseColor derives
 * startColor, midColor and endColor by passing 68, 20 and 0 to ColorChannels.withAlpha, and gives
 * startColor to colorPaint. The constructor starts from black.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import colors.ColorChannels;

public final class ShadowPainter {
    public static final int[] threeColors = new int[3];
    public static final float[] threeStops = {0.0f, 0.5f, 1.0f};
    public static final int[] fourColors = new int[4];
    public static final float[] fourStops = {0.0f, 0.0f, 0.5f, 1.0f};
    public int startColor;
    public int midColor;
    public int endColor;
    public final Path path = new Path();
    public final Paint clearPaint = new Paint();
    public final Paint colorPaint = new Paint();
    public final Paint fillPaint;
    public final Paint edgePaint;

    public ShadowPainter() {
        setBaseColor(Color.BLACK);
        clearPaint.setColor(0);
        // edgePaint is built as a copy of fillPaint, so it starts dithered with the fill style,
        // but later changes to one paint do not affect the other.
        Paint paint = new Paint(Paint.DITHER_FLAG);
        fillPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        Paint paint2 = new Paint(paint);
        edgePaint = paint2;
    }

    public final void setBaseColor(int baseColor) {
        startColor = ColorChannels.withAlpha(baseColor, 68);
        midColor = ColorChannels.withAlpha(baseColor, 20);
        endColor = ColorChannels.withAlpha(baseColor, 0);
        colorPaint.setColor(startColor);
    }
}
