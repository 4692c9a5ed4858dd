/*
 * Builds and maintains a button's background as a RippleDrawable whose content is an InsetDrawable
 * around a two-layer LayerDrawable (surface shape under background shape) and whose mask is a
 * third shape. The style fields are inputs: rebuildBackground reads them all, creates the whole
 * tree and installs it on the button, while updateShapeAppearance and updateTint find the existing
 * shapes through getMaterialShape and getRippleShape and change them in place. Both getters return
 * null until rebuildBackground has run, so the update methods change no drawables before then.
 */
package app.view;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;

import ripple.RippleColorHelper;
import shape.ShapeAppearanceTarget;
import shape.ShapeDrawableState;
import shape.ShapeModel;
import shape.ShapedDrawable;
import support.SuppressedExceptions;
import tint.TintUtils;
import views.RelativePadding;

import ru.lanlaren.whosenumber.R;

public final class MaterialButtonHelper {
    public final MaterialButton button;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode backgroundTintMode;
    public int cornerRadius;
    public int elevation;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public ShapedDrawable maskDrawable;
    public ShapeModel shapeAppearanceModel;
    public ColorStateList strokeColor;
    public int strokeWidth;
    /**
     * Set by rebuildBackground; both shape getters read the layer layout from it.
     */
    public RippleDrawable rippleDrawable;
    public ColorStateList rippleColor;
    public boolean initialized = false;
    public boolean dispatchingState = false;
    public boolean useSurfaceColor = false;
    public boolean pendingUpdate;
    public boolean shouldDrawBackground = true;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeModel shapeModel) {
        this.button = materialButton;
        this.shapeAppearanceModel = shapeModel;
    }

    public final ShapeAppearanceTarget getRippleShape() {
        RippleDrawable rippleDrawable = this.rippleDrawable;
        // A RippleDrawable built with content and mask has two layers, so index 1 is the mask from
        // rebuildBackground; if a third layer exists, index 2 is returned instead.
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {
            if (this.rippleDrawable.getNumberOfLayers() > 2) {
                return (ShapeAppearanceTarget)this.rippleDrawable.getDrawable(2);
            }
            return (ShapeAppearanceTarget)this.rippleDrawable.getDrawable(1);
        }
        return null;
    }

    public final ShapedDrawable getMaterialShape(boolean surface) {
        RippleDrawable rippleDrawable = this.rippleDrawable;
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
            // The casts rely on the layout from rebuildBackground: ripple layer 0 is the
            // InsetDrawable, which wraps the LayerDrawable.
            LayerDrawable layerDrawable = (LayerDrawable)((InsetDrawable)this.rippleDrawable.getDrawable(0)).getDrawable();
            // layer 0 is the surface shape, layer 1 the background shape
            int layer = !surface ? 1 : 0;
            return (ShapedDrawable)layerDrawable.getDrawable(layer);
        }
        return null;
    }

    public final void updateShapeAppearance(ShapeModel shapeModel) {
        // Stored first so a later rebuildBackground uses the new model even when no shapes exist
        // yet.
        this.shapeAppearanceModel = shapeModel;
        if (this.getMaterialShape(false) != null) {
            this.getMaterialShape(false).setShapeAppearanceModel(shapeModel);
        }
        if (this.getMaterialShape(true) != null) {
            this.getMaterialShape(true).setShapeAppearanceModel(shapeModel);
        }
        if (this.getRippleShape() != null) {
            this.getRippleShape().setShapeAppearanceModel(shapeModel);
        }
    }

    public final void updateInsets(int newInsetTop, int newInsetBottom) {
        MaterialButton materialButton = this.button;
        // Padding is read before the insets change so it can be shifted by their difference.
        int paddingStart = RelativePadding.getPaddingStart(materialButton);
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = RelativePadding.getPaddingEnd(materialButton);
        int paddingBottom = materialButton.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        // The background is rebuilt here only while initialized is false.
        if (!this.initialized) {
            this.rebuildBackground();
        }
        // Each vertical padding moves by the change in its inset, so padding minus inset stays the
        // same; e.g. paddingTop 12, old insetTop 6, new insetTop 10 gives 12 + 10 - 6 = 16.
        RelativePadding.setPaddingRelative(materialButton, paddingStart, paddingTop + newInsetTop - oldInsetTop, paddingEnd, paddingBottom + newInsetBottom - oldInsetBottom);
    }

    public final void rebuildBackground() {
        ShapedDrawable backgroundShape = new ShapedDrawable(this.shapeAppearanceModel);
        MaterialButton materialButton = this.button;
        backgroundShape.applyElevationOverlay(materialButton.getContext());
        // The tint list is applied even when null; the tint mode only when non-null.
        TintUtils.setTintList(backgroundShape, this.backgroundTint);
        PorterDuff.Mode tintMode = this.backgroundTintMode;
        if (tintMode != null) {
            TintUtils.setTintMode(backgroundShape, tintMode);
        }
        float strokeWidth = this.strokeWidth;
        ColorStateList strokeColor = this.strokeColor;
        backgroundShape.drawableState.strokeWidth = strokeWidth;
        backgroundShape.invalidateSelf();
        ShapeDrawableState backgroundState = backgroundShape.drawableState;
        // Compared by reference: onStateChange re-runs with the current drawable state only when a
        // different ColorStateList object is assigned.
        if (backgroundState.strokeColor != strokeColor) {
            backgroundState.strokeColor = strokeColor;
            backgroundShape.onStateChange(backgroundShape.getState());
        }
        ShapedDrawable surfaceShape = new ShapedDrawable(this.shapeAppearanceModel);
        // Tint 0 leaves the surface layer's fill fully transparent, so only its stroke can show.
        surfaceShape.setTint(0);
        float surfaceStrokeWidth = this.strokeWidth;
        // The surface stroke uses the theme's colorSurface when useSurfaceColor is set, otherwise
        // 0, which is transparent.
        int surfaceStrokeColor = this.useSurfaceColor ? SuppressedExceptions.resolveColor(materialButton, R.attr.colorSurface) : 0;
        surfaceShape.drawableState.strokeWidth = surfaceStrokeWidth;
        surfaceShape.invalidateSelf();
        ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceStrokeColor);
        ShapeDrawableState surfaceState = surfaceShape.drawableState;
        if (surfaceState.strokeColor != surfaceStroke) {
            surfaceState.strokeColor = surfaceStroke;
            surfaceShape.onStateChange(surfaceShape.getState());
        }
        // The mask is tinted -1, opaque white; the RippleDrawable uses the mask to bound where the
        // ripple draws.
        TintUtils.setTint(this.maskDrawable = new ShapedDrawable(this.shapeAppearanceModel), -1);
        ColorStateList rippleColors = RippleColorHelper.toRippleColor(this.rippleColor);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{surfaceShape, backgroundShape});
        int insetLeft = this.insetLeft;
        int insetTop = this.insetTop;
        int insetRight = this.insetRight;
        int insetBottom = this.insetBottom;
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
        ShapedDrawable mask = this.maskDrawable;
        // Keeping the ripple in rippleDrawable is what lets the getters reach its layers after
        // this call.
        materialButton.setInternalBackground(this.rippleDrawable = new RippleDrawable(rippleColors, insetDrawable, mask));
        ShapedDrawable materialShape = this.getMaterialShape(false);
        // Elevation and the button's current drawable state go to the background shape only after
        // the tree is installed and reachable through the getter.
        if (materialShape != null) {
            materialShape.setShadowElevation(this.elevation);
            materialShape.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Re-applies stroke width and both stroke colors to the existing shapes without rebuilding;
     * with no background yet it does nothing, and the surface shape is only touched when the
     * background shape exists.
     */
    public final void updateTint() {
        int transparent = 0;
        ShapedDrawable backgroundShape = this.getMaterialShape(false);
        ShapedDrawable surfaceShape = this.getMaterialShape(true);
        if (backgroundShape != null) {
            float strokeWidth = this.strokeWidth;
            ColorStateList strokeColor = this.strokeColor;
            backgroundShape.drawableState.strokeWidth = strokeWidth;
            backgroundShape.invalidateSelf();
            ShapeDrawableState backgroundState = backgroundShape.drawableState;
            if (backgroundState.strokeColor != strokeColor) {
                backgroundState.strokeColor = strokeColor;
                backgroundShape.onStateChange(backgroundShape.getState());
            }
            if (surfaceShape != null) {
                float surfaceStrokeWidth = this.strokeWidth;
                int surfaceStrokeColor = transparent;
                if (this.useSurfaceColor) {
                    surfaceStrokeColor = SuppressedExceptions.resolveColor(this.button, R.attr.colorSurface);
                }
                surfaceShape.drawableState.strokeWidth = surfaceStrokeWidth;
                surfaceShape.invalidateSelf();
                ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceStrokeColor);
                ShapeDrawableState surfaceState = surfaceShape.drawableState;
                // As in rebuildBackground, the state is refreshed only when a new stroke list
                // object is stored.
                if (surfaceState.strokeColor != surfaceStroke) {
                    surfaceState.strokeColor = surfaceStroke;
                    surfaceShape.onStateChange(surfaceShape.getState());
                }
            }
        }
    }
}
