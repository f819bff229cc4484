package org.quadarix.gnotes.imagebrowser;

import android.animation.Animator;
import android.view.View;

/**
 * Marks the bar GONE once a hide ends (a cancelled hide ends too), so the next tap shows it again.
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
        activity.bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }
}
