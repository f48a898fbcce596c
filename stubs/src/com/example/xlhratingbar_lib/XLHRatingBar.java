// Stand-in for com.example.xlhratingbar_lib.XLHRatingBar (the rating bar library is not served
// here): a row of CheckBox stars; tapping a star checks it and every star before it and reports
// how many are checked. The number of stars is android:numStars in the layout, 5 when not given.
package com.example.xlhratingbar_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class XLHRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onChange(int countSelected);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_STARS = 5;

    private OnRatingChangeListener onRatingChangeListener;

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int stars = attrs == null ? DEFAULT_STARS : attrs.getAttributeIntValue(ANDROID_NS, "numStars", DEFAULT_STARS);
        for (int i = 0; i < stars; i++) {
            final int count = i + 1;
            CheckBox star = new CheckBox(context);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCountSelected(count);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onChange(count);
                    }
                }
            });
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    /** Checks the first count stars and clears the rest, without reporting a change. */
    public void setCountSelected(int count) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CheckBox) {
                ((CheckBox) child).setChecked(i < count);
            }
        }
    }
}
