package com.daimajia.androidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

/** Stand-in for AndroidViewAnimations' YoYo: plays a technique's property animations on a view. */
public class YoYo {
    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public interface AnimatorCallback {
        void call(Animator animator);
    }

    public static final class AnimationComposer {
        private final Techniques technique;
        private long duration = 1000, delay;
        private int repeat;
        private AnimatorCallback onStart, onEnd;

        AnimationComposer(Techniques technique) {
            this.technique = technique;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationComposer delay(long delay) {
            this.delay = delay;
            return this;
        }

        /** How many times the animation runs again after the first time. */
        public AnimationComposer repeat(int times) {
            repeat = times;
            return this;
        }

        public AnimationComposer onStart(AnimatorCallback callback) {
            onStart = callback;
            return this;
        }

        public AnimationComposer onEnd(AnimatorCallback callback) {
            onEnd = callback;
            return this;
        }

        /**
         * Returns nothing here; the library's playOn gives back a YoYoString that can stop the
         * animation.
         */
        public void playOn(View target) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(technique.animators(target));
            for (Animator a : set.getChildAnimations()) ((ValueAnimator) a).setRepeatCount(repeat);
            set.setDuration(duration);
            set.setStartDelay(delay);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (onStart != null) onStart.call(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onEnd != null) onEnd.call(animation);
                }
            });
            set.start();
        }
    }
}
