/*
 * Stand-in for ViewAnimator's builder (com.github.florent37.viewanimator, not served): collects
 * property animations of one view, built on android.animation.ObjectAnimator.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects ObjectAnimators for one view and, on start(), plays them all at once in one AnimatorSet
 * with one duration (300 ms unless set), calling the start and stop listeners from that set;
 * pivotX is set on the view at once rather than animated.
 */
public class AnimationBuilder {
    private final View view;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = 300;
    private AnimationListener.Start startListener;
    private AnimationListener.Stop stopListener;

    AnimationBuilder(View view) {
        this.view = view;
    }

    public AnimationBuilder translationY(float... y) {
        animators.add(ObjectAnimator.ofFloat(view, "translationY", y));
        return this;
    }

    public AnimationBuilder scale(float... scale) {
        animators.add(ObjectAnimator.ofFloat(view, "scaleX", scale));
        animators.add(ObjectAnimator.ofFloat(view, "scaleY", scale));
        return this;
    }

    /** Sets the x of the point the view scales about, in pixels from its left edge. */
    public AnimationBuilder pivotX(float pivotX) {
        view.setPivotX(pivotX);
        return this;
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder onStart(AnimationListener.Start startListener) {
        this.startListener = startListener;
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
        return this;
    }

    public ViewAnimator start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        ViewAnimator animator = new ViewAnimator(set);
        animator.start();
        return animator;
    }
}
