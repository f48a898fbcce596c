package com.telrirex.speed.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.telrirex.speed.R;

/**
 * RadioGroup whose child buttons are drawn as joined segments. Only the outer corners of the first
 * and last segment are rounded.
 */
public class SegmentedGroup extends RadioGroup {

	private Resources resources;
	private int tintColor;
	private int selectedTextColor = 0xFFFFFFFF;
	private int strokeWidth;
	
	//corner radius for buttons in SegmentedGroup
	private Float cornerRadius;

	//Helper class that defines corner radii for every child button
	private CornerRadiusHelper cornerHelper;

	public SegmentedGroup(Context context) {
		super(context);
		resources = getResources();
		tintColor = resources.getColor(R.color.radio_button_selected_color);
		strokeWidth = (int) getResources().getDimension(R.dimen.radio_button_stroke_border);
		cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
		cornerHelper = new CornerRadiusHelper(cornerRadius);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		resources = getResources();
		tintColor = resources.getColor(R.color.radio_button_selected_color);
		strokeWidth = (int) getResources().getDimension(R.dimen.radio_button_stroke_border);
		cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
		// Must run before CornerRadiusHelper is built, because the helper captures the radius in
		// its corner arrays at construction.
		readAttributes(attrs);
		cornerHelper = new CornerRadiusHelper(cornerRadius);
	}

	/**
	 * Reads stroke width, corner radius, tint color and selected text color
	 * from the XML attributes.
	 */
	private void readAttributes(AttributeSet attrs) {
		// Each falls back to the resource default, and recycle runs even if a read throws.
		TypedArray a = getContext().getTheme().obtainStyledAttributes(
						attrs, R.styleable.SegmentedGroup, 0, 0);

		try {
			strokeWidth = (int) a.getDimension(R.styleable.SegmentedGroup_sc_border_width,
							getResources().getDimension(R.dimen.radio_button_stroke_border));
			cornerRadius = a.getDimension(R.styleable.SegmentedGroup_sc_corner_radius, getResources()
							.getDimension(R.dimen.radio_button_conner_radius));
			tintColor = a.getColor(R.styleable.SegmentedGroup_sc_tint_color, getResources().getColor(R.color.radio_button_selected_color));
			selectedTextColor = a.getColor(R.styleable.SegmentedGroup_sc_checked_text_color, getResources().getColor(android.R.color.white));
		} finally {
			a.recycle();
		}
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		// Styling runs once after inflation. Buttons added later stay unstyled until
		// updateChildren is called again.
		updateChildren();
	}

	/**
	 * Changes border color and background color of the checked button
	 * @param tintColor NEW border and background color
	 */
	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		updateChildren();
	}

	public void setColors(int tintColor, int selectedTextColor){
		this.tintColor = tintColor;
		this.selectedTextColor = selectedTextColor;
		updateChildren();
	}

	/**
	 * Updates the layout of its children and ensures that the buttons have the correct corner radius.
	 */
	public void updateChildren() {
		// Every child except the last gets a negative end margin equal to the stroke width, so
		// neighbouring borders overlap into one line. With a 2px stroke, the next button starts
		// 2px over the previous border.
		int childCount = super.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			styleButton(child);
			if (i == (childCount - 1))
				break;
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// The params are rebuilt from width, height and weight only, so any other fields of
			// the old params, such as existing margins, are dropped.
			LayoutParams newParams = new LayoutParams(params.width, params.height, ((LayoutParams)params).weight);
			if (getOrientation() == HORIZONTAL) {
				newParams.setMargins(0, 0, -strokeWidth, 0);
			}
			else {
				newParams.setMargins(0, 0, 0, -strokeWidth);
			}
			child.setLayoutParams(newParams);
		}
	}

	/**
	 * Every child must be a Button and both drawables must be GradientDrawables; otherwise the
	 * casts below throw ClassCastException.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void styleButton(View button) {
		int checkedDrawable = cornerHelper.getCheckedDrawable();
		int uncheckedDrawable = cornerHelper.getUncheckedDrawable();
		// The first matching state wins: pressed text is gray, unchecked text uses the tint, and
		// checked text uses selectedTextColor.
		ColorStateList buttonColors = new ColorStateList(
						new int[][]{
										new int[]{android.R.attr.state_pressed},
										new int[]{-android.R.attr.state_pressed,-android.R
														.attr.state_checked},
										new int[]{-android.R.attr.state_pressed,
														android.R.attr.state_checked},
						},
						new int[]{
										Color.GRAY,
										tintColor,
										selectedTextColor
						}
		);
		((Button) button).setTextColor(buttonColors);
		// mutate gives this button its own drawable state, so setting the color, stroke and radii
		// does not change other buttons loaded from the same resource.
		Drawable checked = resources.getDrawable(checkedDrawable).mutate();
		Drawable unchecked = resources.getDrawable(uncheckedDrawable).mutate();
		((GradientDrawable)checked).setColor(tintColor);
		((GradientDrawable)checked).setStroke(strokeWidth, tintColor);
		((GradientDrawable)unchecked).setStroke(strokeWidth, tintColor);
		((GradientDrawable)checked).setCornerRadii(cornerHelper.getCornerRadii(button));
		((GradientDrawable)unchecked).setCornerRadii(cornerHelper.getCornerRadii(button));
		StateListDrawable bg = new StateListDrawable();
		// The two entries are mutually exclusive, so their order does not change which one is
		// shown.
		bg.addState(new int[]{-android.R.attr.state_checked}, unchecked);
		bg.addState(new int[]{android.R.attr.state_checked}, checked);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			button.setBackground(bg);
		}
		else {
			button.setBackgroundDrawable(bg);
		}
	}

	/**
	 * Picks the corner radii for a child from its position, recomputing only when the child count
	 * or index changes.
	 */
	private class CornerRadiusHelper {
		//Corner radii for every child button
		private float[] cornerRadii;
		private final int checkedDrawableRes;
		private final int uncheckedDrawableRes;
		// minimum corner radius
		private final float minRadius;
		//the most left button has first index = 0, the most right - last index = childCount - 1
		private int childCount = -1;
		private int childIndex = -1;
		private float radius;

		// corner radii for different positions in the radiogroup
		private final float[] firstHorizontalCorners;
		private final float[] lastHorizontalCorners;
		private final float[] middleCorners;
		private final float[] allCorners;
		private final float[] firstVerticalCorners;
		private final float[] lastVerticalCorners;

		public CornerRadiusHelper(float radius) {
			this.checkedDrawableRes = R.drawable.radio_checked;
			this.uncheckedDrawableRes = R.drawable.radio_unchecked;
			// Inner corners use 0.1dp rather than the full radius, so they draw almost square.
			this.minRadius =
							TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f,
											getResources().getDisplayMetrics());
			this.radius = radius;

			// Each array holds 8 values: an x,y radius pair per corner, in the order top-left,
			// top-right, bottom-right, bottom-left.
			firstHorizontalCorners = new float[]{
							this.radius, this.radius, // Top left radius in px
							minRadius,	minRadius,// Top right radius in px
							minRadius,	minRadius,// Bottom right radius in px
							this.radius, this.radius// Bottom left radius in px
			};

			lastHorizontalCorners = new float[]{
							minRadius,minRadius,// Top left radius in px
							this.radius, this.radius,// Top right radius in px
							this.radius, this.radius,// Bottom right radius in px
							minRadius,	minRadius// Bottom left radius in px
			};

			middleCorners = new float[]{
							minRadius,minRadius,// Top left radius in px
							minRadius,minRadius,// Top right radius in px
							minRadius,minRadius,// Bottom right radius in px
							minRadius,minRadius// Bottom left radius in px
			};

			allCorners = new float[]{
							this.radius, this.radius, // Top left radius in px
							this.radius, this.radius, // Top right radius in px
							this.radius, this.radius, // Bottom right radius in px
							this.radius, this.radius  // Bottom left radius in px
			};

			firstVerticalCorners = new float[]{
							this.radius, this.radius,   // Top left radius in px
							this.radius, this.radius, // Top right
							minRadius,	minRadius,// Bottom right
							minRadius,	minRadius   // Bottom left
			};

			lastVerticalCorners = new float[]{
							minRadius, minRadius,
							minRadius, minRadius,
							this.radius, this.radius,
							this.radius, this.radius
			};
		}

		private int getChildCount() {
			return SegmentedGroup.this.getChildCount();
		}

		private int indexOfChild(View child) {
			return SegmentedGroup.this.indexOfChild(child);
		}


		private void updateCorners(int childCount, int childIndex) {
			if (this.childCount != childCount || this.childIndex != childIndex) {
				this.childCount = childCount;
				this.childIndex = childIndex;


				// A lone child is rounded on all corners. A child not found in the group (index
				// -1) falls through to middleCorners when the count is above one.
				if (this.childCount == 1) {
					cornerRadii = allCorners;
				} else if (this.childIndex == 0) {
					cornerRadii = getOrientation() == HORIZONTAL ? firstHorizontalCorners : firstVerticalCorners;
				} else if (this.childIndex == this.childCount - 1) {
					cornerRadii = getOrientation() == HORIZONTAL ? lastHorizontalCorners : lastVerticalCorners;
				} else {
					cornerRadii = middleCorners;
				}
			}
		}

		public int getCheckedDrawable() {
			return checkedDrawableRes;
		}

		public int getUncheckedDrawable() {
			return uncheckedDrawableRes;
		}

		public float[] getCornerRadii(View child) {
			updateCorners(getChildCount(), indexOfChild(child));
			// The same shared array instance is returned to every caller, so it must not be
			// modified.
			return cornerRadii;
		}
	}
}
