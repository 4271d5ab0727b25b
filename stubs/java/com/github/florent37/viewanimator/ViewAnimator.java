/*
 * Stand-in for ViewAnimator (com.github.florent37.viewanimator, not served): animate(view) gives
 * an AnimationBuilder; start() plays its animations together as one android.animation set.
 */
package com.github.florent37.viewanimator;

import android.animation.AnimatorSet;
import android.view.View;

public class ViewAnimator {
    private final AnimatorSet animatorSet;

    ViewAnimator(AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }

    public static AnimationBuilder animate(View view) {
        return new AnimationBuilder(view);
    }

    void start() {
        animatorSet.start();
    }
}
