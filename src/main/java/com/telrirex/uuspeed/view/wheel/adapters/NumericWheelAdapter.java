/*
 * Builds the decimal strings from minValue to maxValue inclusive for ArrayWheelAdapter to show.
 */
package com.telrirex.uuspeed.view.wheel.adapters;

import android.content.Context;

/**
 * Wheel items that are the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, numbers(minValue, maxValue));
    }

    private static String[] numbers(int minValue, int maxValue) {
        // When maxValue is below minValue the array is empty. For example, 1 to 12 gives 12 items.
        String[] numbers = new String[Math.max(0, maxValue - minValue + 1)];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = String.valueOf(minValue + i);
        }
        return numbers;
    }
}
