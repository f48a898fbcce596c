/*
 * Draws five vertical bars across a square area and pulses their heights one after another, so a
 * wave seems to travel across them. The container lays out the bars, and each bar runs its own
 * scale animation with a delay that grows by position.
 */
package com.talrivo.htloading.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;

import com.talrivo.htloading.spinkit.animation.SpriteAnimatorBuilder;
import com.talrivo.htloading.spinkit.sprite.RectSprite;
import com.talrivo.htloading.spinkit.sprite.Sprite;
import com.talrivo.htloading.spinkit.sprite.SpriteContainer;

public class Wave extends SpriteContainer {
    @Override
    public Sprite[] onCreateChild() {
        WaveItem[] sprites = new WaveItem[5];
        for (int i = 0; i < sprites.length; i++) {
            WaveItem waveItem = new WaveItem();
            // Bars are 100 ms apart. On API 24 and later bar 0 gets 600 ms and bar 4 gets 1000 ms;
            // on older versions the base is −1200, so bar 0 gets −1200 and bar 4 gets −800.
            if(Build.VERSION.SDK_INT >= 24){
                waveItem.setAnimationDelay(i * 100 + 600);
            }else{
                waveItem.setAnimationDelay(i * 100 - 100 * 12);
            }
            sprites[i] = waveItem;
        }
        return sprites;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        Rect bound = clipSquare(bounds);
        // Each bar gets an equal slot: a 100 px square with five bars gives 20 px slots.
        int itemSpace = bound.width() / getChildCount();
        // The bar is three fifths of a slot, rounded down in integer steps: for 100 px, (20 × 3) /
        // 5 = 12 px.
        int itemWidth = ((bound.width() / 5) * 3) / 5 ;
        for (int i = 0; i < getChildCount(); i++) {
            Sprite sprite = getChildAt(i);
            // Each bar starts a fifth of the way into its slot, so bar i starts i × 20 + 4 px in
            // for 100 px. Every bar spans the full height and is scaled vertically by its
            // animation.
            int left = bound.left + i * itemSpace + itemSpace / 5;
            int top = bound.top;
            int right = left +  itemWidth;
            int bottom = bound.bottom;
            sprite.setDrawBounds(left, top, right, bottom);
        }
    }

    private class WaveItem extends RectSprite {
        WaveItem() {
            // Starts at the resting 0.4 height, so the bar matches the first keyframe before its
            // animation starts.
            setScaleY(0.4f);
        }

        @Override
        public ValueAnimator onCreateAnimation() {
            // Rises from 0.4 to full height by 20%, falls back to 0.4 by 40%, then rests: about
            // 480 ms of motion in each 1200 ms cycle.
            float fractions[] = new float[]{0f, 0.2f,
                    0.4f, 1f};
            return new SpriteAnimatorBuilder(this)
                    .scaleY(fractions, 0.4f, 1f, 0.4f, 0.4f)
                    .duration(1200)
                    .easeInOut(fractions)
                    .build();
        }
    }
}
