package com.telrirex.speed.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.telrirex.speed.R;
import com.telrirex.speed.SpeedApplication;
import com.telrirex.speed.utils.LogUtil;
import com.telrirex.speed.utils.PrefUtil;
import com.telrirex.speed.utils.SpeedFormatter;
import com.telrirex.speed.view.gauge.DashDimens;
import com.telrirex.speed.view.gauge.GaugeLayer;
import com.telrirex.speed.view.gauge.OverlayLayer;
import com.telrirex.speed.view.gauge.PrimaryGauge;
import com.telrirex.speed.view.gauge.ReadoutLayer;
import com.telrirex.speed.view.gauge.SecondaryGauge;
import com.telrirex.speed.view.gauge.TextReadout;
import com.telrirex.speed.view.gauge.TickMarksLayer;

/**
 * Square gauge that draws a text readout, two progress rings and tick marks, and drives a separate
 * pointer view set through setPointerView.
 */
public class VelocimeterView extends View {

	/****************************************** views ******************************************/

	private ReadoutLayer readout;
	private GaugeLayer secondaryGaugeLayer, primaryGaugeLayer;
	private OverlayLayer tickMarks;
	private DashPointerView pointerView;

	/****************************************** progress animation ******************************************/

	private ValueAnimator animator;
	// used for animating
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();
	// lowest possible value
	private int minValue = 0;
	// the currently visible value
	private float currentValue = minValue;
	// the last animated value
	private float lastAnimatedValue = minValue;
	// highest possible value
	private int maxValue = 100;
	// duration of the one animation step
	private int animDuration = 1000;
	// extra time added to each animation step
	private long durationExtra = 350;
	// value that will be displayed
	private float value;

	/****************************************** attributes ******************************************/

	// width of the dash
	protected int strokeWidth = 20;
	// color of the static dash background
	protected int ringColor = Color.parseColor("#094e35");
	// color of the primary progress dash
	private int primaryColor = Color.parseColor("#9cfa1d");
	// color of the secondary progress dash
	private int secondaryColor = Color.parseColor("#44ff2b");
	// background color of the view
	private int backgroundColor = Color.parseColor("#1E1E1E");
	// show ticks on the view
	private boolean showTicks = true;
	// color of the ticks
	private int tickColor = Color.WHITE;
	// color for error text
	private int errorColor = Color.RED;
	// color for warn text
	private int warnColor = Color.RED;
	// color for displayed value
	private int readoutColor = Color.GREEN;
	// color for other text
	private int accentColor = Color.GREEN;
	// text units
	private String unitsText = "kmh";

	/****************************************** constructors ******************************************/

	public VelocimeterView(Context context) {
		// This constructor leaves the layers and animator unset. onSizeChanged, onDraw and the
		// setters dereference them, so the view must be created through an attribute constructor.
		super(context);
	}

	public VelocimeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public VelocimeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	/****************************************** methods ******************************************/

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// make sure the view is always a perfect square
		final int w = getMeasuredWidth();
		final int h = getMeasuredHeight();
		// Uses the smaller side: a 400x300 measurement becomes 300x300.
		int size = (w > h) ? h : w;
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The layers take height first, then width.
		primaryGaugeLayer.resize(h, w);
		secondaryGaugeLayer.resize(h, w);
		readout.resize(h, w);
		tickMarks.resize(h, w);
	}

	/**
	 * read attributes from xml & create the dials & layers
	 */
	protected void initViews(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VelocimeterView);
		readAttributes(a);
		a.recycle();

		// strokeWidth is in dp; the layers receive pixels.
		int ringWidth = DashDimens.dpToPx(strokeWidth, getContext());

		setLayerType(LAYER_TYPE_SOFTWARE, null);

		// add the two progress layers
		primaryGaugeLayer = new PrimaryGauge(primaryColor, maxValue, ringWidth, getContext());
		secondaryGaugeLayer = new SecondaryGauge(secondaryColor, maxValue, ringWidth, getContext());

		// startAnimation does nothing until this animator exists.
		createAnimator();

		readout = new TextReadout(readoutColor, getContext(),
						DashDimens.dpToPxF(70.0f, context),
						DashDimens.dpToPxF(40.0f, context), unitsText);
		// This overrides the units attribute on the readout; unitsText is used only in the
		// TextReadout constructor.
		setUnits("Mbps");
        setNetMessage("");

		// add some tick marks around the view
		tickMarks = new TickMarksLayer(backgroundColor, ringWidth, getContext());
	}

	/**
	 * read attributes from xml
	 */
	protected void readAttributes(TypedArray a) {
		// the dash colors
		ringColor = a.getColor(0, ringColor);
		// The indexes are positions in the styleable array, not field order: 9 is max, 10 is units
		// and 11 is showTicks.
		primaryColor = a.getColor(1, primaryColor);
		secondaryColor = a.getColor(2, secondaryColor);
		// the background color of the view
		backgroundColor = a.getColor(3, backgroundColor);
		// show or hide tick marks
		showTicks = a.getBoolean(11, showTicks);
		// tick marks color
		tickColor = a.getColor(4, tickColor);
		// error color
		errorColor = a.getColor(5, errorColor);
		// warn color
		warnColor = a.getColor(6, warnColor);
		// readout color
		readoutColor = a.getColor(7, readoutColor);
		// accent color
		accentColor = a.getColor(8, accentColor);
		// the maximum value
		maxValue = a.getInt(9, maxValue);
		// units show below value
		unitsText = a.getString(10);
		// getString returns null when the attribute is absent.
		if (unitsText == null) {
			unitsText = "kmh";
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw readout layer first
		readout.draw(canvas);

		// The primary ring is drawn after the secondary, so it appears on top. Ticks come last,
		// above everything.
		secondaryGaugeLayer.draw(canvas);
		primaryGaugeLayer.draw(canvas);

		if (showTicks) {
			tickMarks.draw(canvas);
		}
	}

	/**
	 * set a new value to be displayed by the view
	 * animates from old position to new state
	 */
	public void setValue(float value) {
		this.value = value;
		// An out-of-range value is stored but not animated.
		if (value <= maxValue && value >= minValue) {
			startAnimation();
		}
	}

	public void reset() {
		value = 0;
		// Clears the readout text and animates the gauge back to 0.
		readout.setValueText(null);
		startAnimation();
	}

	public void setSpeed(final double speed, boolean animate) {
		LogUtil.log("now speed:" + SpeedFormatter.format(speed));

		value = speedToValue(speed);
		// Returns before the readout text changes, so out-of-range speeds leave the previous text
		// on screen.
		if (value > maxValue || value < minValue) {
			return;
		}
		readout.setValueText(SpeedFormatter.format(speed));
		if (!animate) {
			applyValue(value);
			applyPointer(value);
			invalidate();
		} else {
			startAnimation();
		}
	}

	/**
	 * Maps speed to 0..100 in eight segments of 12.5 each, with breakpoints at 256, 512, 1024,
	 * 5*1024, 10*1024, 20*1024, 50*1024 and 100*1024. For example, 768 gives (2 + 256/512) * 12.5
	 * = 31.25. Any unit other than Mbps is divided by 8 first.
	 */
	private float speedToValue(double speed) {
		float f = 0;
		String unit = PrefUtil.getString(getContext(), "app_unit_tag", "Mbps");
		if (!unit.equals("Mbps")){
			speed = speed / 8;
		}
		// Speeds at or above 100*1024 clamp to the full scale of 100. Negative speeds leave f at
		// 0.
		if (speed >= 100 * 1024) {
			f = 100;
		} else if (speed >= 50 * 1024) {
			f = (float) ((7 + (speed - 50 * 1024) / 50 / 1024.0) * 100 / 8);
		} else if (speed >= 20 * 1024) {
			f = (float) ((6 + (speed - 20 * 1024) / 30 / 1024.0) * 100 / 8);
		} else if (speed >= 10 * 1024) {
			f = (float) ((5 + (speed - 10 * 1024) / 10 / 1024.0) * 100 / 8);
		} else if (speed >= 5 * 1024) {
			f = (float) ((4 + (speed - 5 * 1024) / 5 / 1024.0) * 100 / 8);
		} else if (speed >= 1024) {
			f = (float) ((3 + (speed - 1 * 1024) / 4 / 1024.0) * 100 / 8);
		} else if (speed >= 512) {
			f = (float) ((2 + (speed - 512) / 512.0) * 100 / 8);
		} else if (speed >= 256) {
			f = (float) ((1 + (speed - 256) / 256.0) * 100 / 8);
		} else if (speed >= 0) {
			f = (float) (speed / 256 * 100 / 8);
		}
		return f;
	}

	private class AnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			Float val = (Float) animation.getAnimatedValue();
			// we need to adjust the new incoming (start, end) => current value
			applyValue(val);
			applyPointer(val);
			invalidate();
			// Recording the displayed value lets the next animation start from where the gauge
			// currently is.
			currentValue = val;
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

	}

	/**
	 * updates only the pointer and remembers the last animated value
	 */
	private class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			Float val = (Float) animation.getAnimatedValue();
			applyPointer(val);
			lastAnimatedValue = val;
		}
	}

	/**
	 * create the little animator used for animating the progress layers
	 */
	private void createAnimator() {
		animator = new ValueAnimator();
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(new AnimationListener());
	}

	/**
	 * start the progress animation
	 */
	private void startAnimation() {

		if (animator != null) {
			// Restarting while an animation runs continues from the last frame drawn. Each run
			// lasts 1000 + 350 = 1350 ms.
			animator.setFloatValues(currentValue, value);
			animator.setDuration(animDuration + durationExtra);
			animator.start();
		}
	}

	/**
	 * set a new interpolator for the progress animation
	 */
	public void setProgress(Interpolator animInterpolator) {
		interpolator = animInterpolator;

		if (animator != null) {
			animator.setInterpolator(interpolator);
		}
	}


	/**
	 * returns the maximum value to be displayed by the view
	 */
	public float getMax() {
		return maxValue;
	}

	/**
	 * set the maximun value to be displayed by the view
	 */
	public void setMax(int max) {
		maxValue = max;
	}

	private void applyValue(float value) {
		primaryGaugeLayer.setValue(value);
		secondaryGaugeLayer.setValue(value);
	}

	private void applyPointer(float value) {
		// pointerView must be set before any value is applied.
		pointerView.setValue(value);
		readout.setValue(value);
	}

	public void setNetMessage(String stateMsg) {
		readout.setNetMessage(stateMsg);
		// Only "WIFI" looks up the SSID; other messages leave any earlier SSID on the readout.
		if ("WIFI".equals(stateMsg)) {
			try {
				WifiManager wm = (WifiManager) SpeedApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi = wm.getConnectionInfo();
				String wifissid = null;
				if (wi != null) {
					wifissid = wi.getSSID();
				}
				// A null SSID is passed through when no connection info is available. Lookup
				// failures are printed and swallowed, so the message itself still shows.
				readout.setSsid(wifissid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setUnits(String units) {
		readout.setUnits(units);
	}

	public void setPointerView(DashPointerView pointerView) {
		this.pointerView = pointerView;
	}

}
