package app.shadow;

import android.graphics.Paint;
import android.graphics.Path;

import colors.ColorChannels;

public final class ShadowPainter {
    public static final int[] threeColors = new int[3];
    public static final float[] threeStops = {0.0f, 0.5f, 1.0f};
    public static final int[] fourColors = new int[4];
    /**
     * The first two stops are both 0.0, so the first two of the four colors meet at the start with
     * no blend between them.
     */
    public static final float[] fourStops = {0.0f, 0.0f, 0.5f, 1.0f};
    public int startAlpha;
    public int midAlpha;
    public int endAlpha;
    public final Path path = new Path();
    public final Paint clearPaint = new Paint();
    public final Paint colorPaint = new Paint();
    public final Paint fillPaint;
    public final Paint edgePaint;

    public ShadowPainter() {
        setBaseColor(-16777216);
        clearPaint.setColor(0);
        Paint paint = new Paint(4);
        fillPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        // Copied after setStyle, so edgePaint also starts with FILL style; moving the copy above
        // setStyle would change that.
        Paint paint2 = new Paint(paint);
        edgePaint = paint2;
    }

    public final void setBaseColor(int baseColor) {
        startAlpha = ColorChannels.withAlpha(baseColor, 68);
        midAlpha = ColorChannels.withAlpha(baseColor, 20);
        endAlpha = ColorChannels.withAlpha(baseColor, 0);
        colorPaint.setColor(startAlpha);
    }
}
