package com.codbking.widget.genview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes the row views of a wheel: a centred TextView of maxLines lines, textSize sp and
 * textColor.
 */
public class GenWheelText {

    private final int maxLines;
    private final int textSize;
    private final int textColor;

    public GenWheelText(int maxLines, int textSize, int textColor) {
        this.maxLines = maxLines;
        this.textSize = textSize;
        this.textColor = textColor;
    }

    /**
     * Shows the item's text in convertView when it is a TextView, else in a new one.
     */
    public View genBody(Context context, View convertView, Object item) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            // A laid-out TextView reads its layout params when its text changes.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            if (maxLines == 1) {
                textView.setSingleLine(true);
            } else {
                textView.setMaxLines(maxLines);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            textView.setTextColor(textColor);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
        }
        textView.setText(item == null ? "" : String.valueOf(item));
        return textView;
    }
}
