package org.quadarix.gnotes.imagebrowser;

import android.animation.Animator;
import android.view.View;

/**
 * Only a cancelled hide marks the bar GONE; a hide that runs to its end leaves visibility
 * unchanged.
 */
final class HideAnimatorListener implements Animator.AnimatorListener {
    final ExpandImageActivity activity;

    HideAnimatorListener(ExpandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        activity.bottomLayout.setVisibility(View.GONE);
    }
}
