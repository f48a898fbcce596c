/*
 * Collects one PropertyValuesHolder for each property call on a Sprite; build() then joins them
 * into one endlessly repeating ObjectAnimator with the set duration and, if easeInOut was called,
 * the span-wise easing. The Property objects read and write the sprite's scale fields directly, so
 * the animator changes the sprite on every frame.
 */
package com.talrivo.htloading.spinkit.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Property;

import com.talrivo.htloading.spinkit.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the animator of a sprite from keyframes: each property call gives the fractions of the
 * cycle (0 to 1) and the property's value at each of them.
 */
public class SpriteAnimatorBuilder {

    private static final Property<Sprite, Float> SCALE = new Property<Sprite, Float>(Float.class, "scale") {
        @Override
        public Float get(Sprite sprite) {
            return sprite.getScale();
        }

        @Override
        public void set(Sprite sprite, Float value) {
            sprite.setScale(value);
        }
    };

    private static final Property<Sprite, Float> SCALE_Y = new Property<Sprite, Float>(Float.class, "scaleY") {
        @Override
        public Float get(Sprite sprite) {
            return sprite.getScaleY();
        }

        @Override
        public void set(Sprite sprite, Float value) {
            sprite.setScaleY(value);
        }
    };

    private final Sprite sprite;
    private final List<PropertyValuesHolder> holders = new ArrayList<>();
    /**
     * Milliseconds per cycle; stays 2000 unless duration() is called.
     */
    private long duration = 2000;
    private TimeInterpolator interpolator;

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    public SpriteAnimatorBuilder scale(float[] fractions, Float... scale) {
        return holder(SCALE, fractions, scale);
    }

    public SpriteAnimatorBuilder scaleY(float[] fractions, Float... scaleY) {
        return holder(SCALE_Y, fractions, scaleY);
    }

    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Eases in and out within each span between two of the fractions. */
    public SpriteAnimatorBuilder easeInOut(float... fractions) {
        interpolator = new SpanEaseInterpolator(fractions);
        return this;
    }

    public ValueAnimator build() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite,
                holders.toArray(new PropertyValuesHolder[0]));
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Without easeInOut, the animator keeps its default interpolator.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }

    /**
     * Pairs fractions[i] with values[i]; values needs at least as many entries as fractions, and
     * any extra values are ignored.
     */
    private SpriteAnimatorBuilder holder(Property<Sprite, Float> property, float[] fractions, Float[] values) {
        Keyframe[] keyframes = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            keyframes[i] = Keyframe.ofFloat(fractions[i], values[i]);
        }
        holders.add(PropertyValuesHolder.ofKeyframe(property, keyframes));
        return this;
    }

    private static class SpanEaseInterpolator implements TimeInterpolator {
        private final float[] fractions;

        SpanEaseInterpolator(float[] fractions) {
            this.fractions = fractions;
        }

        @Override
        public float getInterpolation(float input) {
            for (int i = 1; i < fractions.length; i++) {
                float start = fractions[i - 1];
                float end = fractions[i];
                // Picks the first span that has a positive width and ends at or after input; equal
                // neighbouring fractions are skipped, which keeps the division away from zero.
                if (input <= end && end > start) {
                    float t = (input - start) / (end - start);
                    // Cosine easing from 0 to 1: with fractions {0, 0.5, 1} and input 0.125, t is
                    // 0.25, eased is about 0.146 and the result is about 0.073, while 0.25 maps to
                    // 0.25 because the ends of each span map to themselves.
                    float eased = (float) (1 - Math.cos(t * Math.PI)) / 2f;
                    return start + eased * (end - start);
                }
            }
            // Past the last fraction, or with fewer than two fractions, the time passes through
            // unchanged.
            return input;
        }
    }
}
