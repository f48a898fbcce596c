/*
 * Builds a square grid of nine rectangle sprites, each of which shrinks to nothing and grows back.
 * Their start times are staggered so the pulse sweeps across the grid diagonally.
 */
package com.talrivo.htloading.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.talrivo.htloading.spinkit.animation.SpriteAnimatorBuilder;
import com.talrivo.htloading.spinkit.sprite.RectSprite;
import com.talrivo.htloading.spinkit.sprite.Sprite;
import com.talrivo.htloading.spinkit.sprite.SpriteContainer;

public class CubeGrid extends SpriteContainer {

    @Override
    public Sprite[] onCreateChild() {
        // Delays run row by row and equal 200 + 100 × (column − row): index 6, bottom-left, starts
        // at 0 ms and index 2, top-right, at 400 ms.
        int[] delays = new int[] {200, 300, 400, 100, 200, 300, 0, 100, 200};

        GridItem[] sprites = new GridItem[9];
        for (int i = 0; i < sprites.length; i++) {
            CubeGrid.GridItem gridCube = new CubeGrid.GridItem();
            gridCube.setAnimationDelay(delays[i]);
            sprites[i] = gridCube;
        }
        return sprites;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        Rect bound = clipSquare(bounds);

        // Each cell is 33% of the square's side, truncated: a 100 px square gives 33 px cells that
        // cover 99 px.
        int xCellSize = (int) (bound.width() * 0.33f) ;
        int yCellSize = (int) (bound.height() * 0.33f);

        for (int i = 0; i < getChildCount(); i++) {
            Sprite sprite = getChildAt(i);
            // Index to grid position, row-major: index 5 gives column 2, row 1.
            int col = i % 3;
            int row = i / 3;
            int left = bound.left + col * xCellSize;
            int top = bound.top + row * yCellSize;
            int right = left + xCellSize;
            int bottom = top + yCellSize;
            sprite.setDrawBounds(left, top, right, bottom);
        }
    }

    private class GridItem extends RectSprite{
        @Override
        public ValueAnimator onCreateAnimation() {
            // Scale keyframes: full size at 0, gone by 35%, back to full by 70%, then held until
            // the 1300 ms cycle ends.
            float fractions[] = new float[]{0f, 0.35f, 0.70f,1f};
            return new SpriteAnimatorBuilder(this)
                        .scale(fractions, 1f, 0f, 1f,1f)
                        .duration(1300)
                        .easeInOut(fractions)
                        .build();
        }
    }
}
