/*
 * Rating bar built on XLHRatingBar whose star children can switch between two drawable selectors.
 * setStateResID treats each of the first numStars children as a CheckBox and gives them the same
 * button drawable, so numStars must not exceed the child count.
 */
package com.telrirex.uuspeed.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.example.xlhratingbar_lib.XLHRatingBar;
import com.telrirex.uuspeed.R;

public class URatingBar extends XLHRatingBar {

    public void setStateResID(int numStars,int state){
        // A state of -1 selects the plain star selector; any other value selects the lit one.
        if(state==-1){
            for (int i = 0; i <numStars ; i++) {
                CheckBox checkBox = (CheckBox) getChildAt(i);
                checkBox.setButtonDrawable(R.drawable.selector_star_appraise);
            }
        }else{
            for (int i = 0; i <numStars ; i++) {
                CheckBox checkBox = (CheckBox) getChildAt(i);
                checkBox.setButtonDrawable(R.drawable.selector_lihgt_star_appraise);
            }
        }
    }
    /**
     * Two-argument constructor, the form used when the view is inflated from XML.
     */
    public URatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
