/*
 * Drives an expand or collapse animation by copying each integer the animator produces into the
 * height of the Expandable's content view and reapplying its layout params.
 */
package app.expandable;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.robertlevonyan.views.expandable.Expandable;

/**
 * Sets the Expandable's content height to each animated value (mode 0, the only one used).
 */
public final class ExpandAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final int            mode;
    public final Expandable expandable;

    public ExpandAnimatorUpdateListener(final Expandable expandable, final int mode)
    {
        this.mode       = mode;
        this.expandable = expandable;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator)
    {
        // Updates are skipped until the content view exists; the animation keeps running
        // meanwhile.
        if (expandable.contentView == null) {
            return;
        }
        final ViewGroup.LayoutParams layoutParams = expandable.contentView.getLayoutParams();
        if (layoutParams != null) {
            // The animator must produce Integer values, as ValueAnimator.ofInt does; float values
            // would make this cast throw.
            layoutParams.height = (Integer) animator.getAnimatedValue();
            expandable.contentView.setLayoutParams(layoutParams);
        }
    }
}
