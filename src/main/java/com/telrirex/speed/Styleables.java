package com.telrirex.speed;

/**
 * The styleable attribute arrays the views of this package read.
 */
public final class Styleables {

    private Styleables() {
    }

    public static final class Styleable {
        public static final int[] SegmentedGroup = R.styleable.SegmentedGroup;

        private Styleable() {
        }
    }
}
