/*
 * Animator listener that records an Expandable's end state once an animation finishes. Mode 0
 * marks it collapsed and any other mode marks it expanded; ExpandToggleListener uses mode 1.
 */
package app.expandable;

import android.animation.Animator;

import com.robertlevonyan.views.expandable.Expandable;

public final class ExpandAnimatorListener implements Animator.AnimatorListener
{
    public final int            mode;
    public final Expandable expandable;
    
    public ExpandAnimatorListener(final Expandable expandable, final int mode)
    {
        this.mode       = mode;
        this.expandable = expandable;
    }
    
    /**
     * Nothing is needed here: a cancelled Animator also calls onAnimationEnd, so the state is
     * still recorded.
     */
    @Override
    public final void onAnimationCancel(final Animator animator)
    {
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator)
    {
        switch (mode)
        {
            default:
            {
                this.expandable.setExpanded(true);
                break;
            }
            case 0:
            {
                this.expandable.setExpanded(false);
                break;
            }
        }
    }
    
    @Override
    public final void onAnimationRepeat(final Animator animator)
    {
    }
    
    @Override
    public final void onAnimationStart(final Animator animator)
    {
    }
}
