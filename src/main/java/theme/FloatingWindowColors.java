/*
 * Plain mutable holder of five colour ints, which whoever reads the theme fills in.
 */
package theme;

/**
 * Colours of the call-info and review screens, read from the theme attributes floatingWindow*.
 */
public final class FloatingWindowColors {
    public int textColor;
    public int textShadowColor;
    public int positiveColor;
    public int neutralColor;
    public int negativeColor;
}
