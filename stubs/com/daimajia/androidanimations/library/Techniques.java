package com.daimajia.androidanimations.library;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AndroidViewAnimations' Techniques: the named effects, each as view property animations. */
public enum Techniques {
    /**
     * Only these effects exist here; the library's enum has many more, each made by its own
     * animator class.
     */
    FadeIn, FadeOut, FadeOutDown, Flash, FlipInX, Pulse, RollIn, RubberBand, Shake, SlideInUp, SlideOutDown, Tada, ZoomOut;

    List<Animator> animators(View v) {
        List<Animator> list = new ArrayList<>();
        // distance from the view's top to the bottom of its parent: how far a slide travels
        float below = v.getParent() instanceof View ? ((View) v.getParent()).getHeight() - v.getTop() : v.getHeight();
        switch (this) {
            case FadeIn: add(list, v, "alpha", 0, 1); break;
            case FadeOut: add(list, v, "alpha", 1, 0); break;
            case FadeOutDown: add(list, v, "alpha", 1, 0); add(list, v, "translationY", 0, v.getHeight() / 4f); break;
            case Flash: add(list, v, "alpha", 1, 0, 1, 0, 1); break;
            case FlipInX: add(list, v, "rotationX", 90, -15, 15, 0); add(list, v, "alpha", 0.25f, 0.5f, 0.75f, 1); break;
            case Pulse: add(list, v, "scaleX", 1, 1.1f, 1); add(list, v, "scaleY", 1, 1.1f, 1); break;
            case RollIn:
                add(list, v, "alpha", 0, 1);
                add(list, v, "translationX", -(v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()), 0);
                add(list, v, "rotation", -120, 0);
                break;
            case RubberBand: add(list, v, "scaleX", 1, 1.25f, 0.75f, 1.15f, 1); add(list, v, "scaleY", 1, 0.75f, 1.25f, 0.85f, 1); break;
            case Shake: add(list, v, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0); break;
            case SlideInUp: add(list, v, "translationY", below, 0); add(list, v, "alpha", 0, 1); break;
            case SlideOutDown: add(list, v, "alpha", 1, 0); add(list, v, "translationY", 0, below); break;
            case Tada:
                add(list, v, "scaleX", 1, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1);
                add(list, v, "scaleY", 1, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1);
                add(list, v, "rotation", 0, -3, -3, 3, -3, 3, -3, 3, -3, 0);
                break;
            case ZoomOut: add(list, v, "alpha", 1, 0, 0); add(list, v, "scaleX", 1, 0.3f, 0); add(list, v, "scaleY", 1, 0.3f, 0); break;
        }
        return list;
    }

    private static void add(List<Animator> list, View v, String property, float... values) {
        list.add(ObjectAnimator.ofFloat(v, property, values));
    }
}
