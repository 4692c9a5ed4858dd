/*
 * Click handler for an Expandable section. Opening first calls prepareExpand, then either animates
 * over 200 ms or applies the same end state at once: the arrow rotated 180 degrees, the icon
 * scaled to 1.2 and shifted by 10, and the content height set to contentHeight. The animated path
 * marks the section expanded only when ExpandAnimatorListener sees the animation end; the direct
 * path calls setExpanded(true) itself.
 */
package app.expandable;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.robertlevonyan.views.expandable.Expandable;

public final class ExpandToggleListener implements View.OnClickListener
{
    public final int            mode;
    public final Expandable expandable;
    
    public ExpandToggleListener(final Expandable expandable, final int mode)
    {
        this.mode       = mode;
        this.expandable = expandable;
    }
    
    @Override
    public final void onClick(final View view)
    {
        // Mode 0 toggles the section, any other mode only collapses it.
        switch (mode)
        {
            case 0:
            {
                if (expandable.isOpen()) {
                    expandable.collapse();
                }
                else {
                    // Runs before contentHeight is read on either path.
                    expandable.prepareExpand();
                    if (expandable.animateExpand) {
                        expandable.arrowView.animate().rotation(180.0f).setDuration(200L);
                        expandable.iconView.animate().scaleX(1.2f).scaleY(1.2f).translationX(10.0f).translationY(10.0f).setDuration(200L);
                        // Yields ints from 0 up to contentHeight, and each one is handed to an
                        // ExpandAnimatorUpdateListener built with mode 0.
                        final ValueAnimator animator = ValueAnimator.ofInt(0, expandable.contentHeight);
                        animator.setDuration(200L);
                        animator.addUpdateListener(new ExpandAnimatorUpdateListener(expandable, 0));
                        // Mode 1 makes the end callback call setExpanded(true), so the expanded
                        // state flips only after the run completes.
                        animator.addListener(new ExpandAnimatorListener(expandable, 1));
                        animator.start();
                    }
                    else {
                        expandable.arrowView.setRotation(180.0f);
                        expandable.iconView.setScaleX(1.2f);
                        expandable.iconView.setScaleY(1.2f);
                        expandable.iconView.setTranslationX(10.0f);
                        expandable.iconView.setTranslationY(10.0f);
                        final View contentView = expandable.contentView;
                        ViewGroup.LayoutParams layoutParams;
                        // contentView may be null; in that case the height step is skipped and
                        // only the state is set.
                        if (contentView != null) {
                            layoutParams = contentView.getLayoutParams();
                        }
                        else {
                            layoutParams = null;
                        }
                        if (layoutParams != null) {
                            layoutParams.height = expandable.contentHeight;
                        }
                        if (contentView != null) {
                            // setLayoutParams requests a new layout; changing the height field
                            // alone would not resize the view.
                            contentView.setLayoutParams(layoutParams);
                        }
                        expandable.setExpanded(true);
                    }
                }
                break;
            }
            default:
            {
                expandable.collapse();
                break;
            }
        }
    }
}
