package app.expandable;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.robertlevonyan.views.expandable.Expandable;

/**
 * Click handler for an Expandable header; the mode picks between toggling and collapsing only.
 */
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
                final Expandable expandable = this.expandable;
                if (expandable.isOpen()) {
                    expandable.collapse();
                }
                else {
                    // Runs before contentHeight is read below, in both branches.
                    expandable.prepareExpand();
                    if (expandable.animateExpand) {
                        expandable.arrowView.animate().rotation(180.0f).setDuration(200L);
                        expandable.iconView.animate().scaleX(1.2f).scaleY(1.2f).translationX(10.0f).translationY(10.0f).setDuration(200L);
                        // Animates the height from 0 to contentHeight over 200 ms, the same
                        // duration as the arrow and icon animations.
                        final ValueAnimator ofInt = ValueAnimator.ofInt(0, expandable.contentHeight);
                        ofInt.setDuration(200L);
                        ofInt.addUpdateListener(new ExpandAnimatorUpdateListener(expandable, 0));
                        // The expanded state is set only from onAnimationEnd, not when the
                        // animation starts.
                        ofInt.addListener(new ExpandAnimatorListener(expandable, 1));
                        ofInt.start();
                    }
                    else {
                        // Same end values as the animated branch, applied at once.
                        expandable.arrowView.setRotation(180.0f);
                        expandable.iconView.setScaleX(1.2f);
                        expandable.iconView.setScaleY(1.2f);
                        expandable.iconView.setTranslationX(10.0f);
                        expandable.iconView.setTranslationY(10.0f);
                        final View k = expandable.contentView;
                        ViewGroup.LayoutParams layoutParams;
                        if (k != null) {
                            layoutParams = k.getLayoutParams();
                        }
                        else {
                            layoutParams = null;
                        }
                        if (layoutParams != null) {
                            layoutParams.height = expandable.contentHeight;
                        }
                        final View k2 = expandable.contentView;
                        if (k2 != null) {
                            // Setting the params again makes the view lay out with the new height.
                            // A null contentView skips the height change entirely.
                            k2.setLayoutParams(layoutParams);
                        }
                        expandable.setExpanded(true);
                    }
                }
                break;
            }
            default:
            {
                final Expandable expandable2 = this.expandable;
                expandable2.collapse();
                break;
            }
        }
    }
}
