/*
 * Startup activity that either plays an animated guide or shows a plain splash screen. onCreate
 * logs the device identifier and compares the version stored in preferences with the app's current
 * version name. On a mismatch it stores the current version, lays out the guide, finds its views
 * and starts the cloud, main picture and bottom cloud animations. Otherwise it posts
 * GuiderDelayRunnable to run after 1500 ms. setViewBackground decodes bitmap backgrounds for the
 * animated views, and onDestroy recycles them through cleanViewBg, but only when startAnimations
 * ran. animateTabs and showMessage are not started by startAnimations.
 */
package com.telrirex.speed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrirex.speed.utils.AppManager;
import com.telrirex.speed.utils.DeviceInfo;
import com.telrirex.speed.utils.LogUtil;
import com.telrirex.speed.utils.PrefUtil;

public class GuiderPageActivity extends Activity {

	private Button startButton;
	private ImageView cloudOne, cloudTwo, cloudBottom;
	private ImageView tabOne, tabTwo, tabThree;
	ImageView mainPic;
	private TextView messageText;
	/**
	 * Set only by startAnimations. onDestroy checks it because the view fields stay null on the
	 * plain splash path.
	 */
	private boolean animationsStarted = false;
	/**
	 * Milliseconds shared by the cloud, main picture, button fade, message and bottom cloud
	 * animations.
	 */
	public long animDuration = 2000;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String android_id = DeviceInfo.getImei(this);
		LogUtil.info("com.telrirex.speed", "IMEI:" + android_id);
		PrefUtil.put(getApplicationContext(), "should_load_score", true);
		String version = PrefUtil.getString(getApplicationContext(), "showGuiderVersion", "");
		LogUtil.info("Guider Compare");
		// The guide shows whenever the stored version differs from the current version name.
		// Storing it inside this branch makes later launches of the same version take the plain
		// branch.
		if (!version.equals(DeviceInfo.getVersionName(getApplicationContext()))) {
			LogUtil.info("Guider Version");
			setContentView(R.layout.guiderpage_new_init_layout);
			//set show guiderpage  version
			PrefUtil.put(getApplicationContext(), "showGuiderVersion", DeviceInfo.getVersionName(getApplicationContext()));
			startButton = (Button) this.findViewById(R.id.start_to_use);
			// The button starts unclickable, so taps during the intro do nothing, while its
			// listener is already attached.
			startButton.setClickable(false);
			startButton.setOnClickListener(new StartButtonClickListener(this));

			findViews();
			startAnimations();
		} else {
			LogUtil.info("com.telrirex.speed", "Guider Noramal");
			setContentView(R.layout.guiderpage_layout);
			new Handler().postDelayed(new GuiderDelayRunnable(this), 1500);
		}
		// Reset on every launch, whichever branch ran.
		PrefUtil.put(getApplicationContext(), "testtimes", 0);
		// 是否应该上传用户事件数据
		SharedPreferences sharedPrfe = getSharedPreferences("user_event", MODE_PRIVATE);
		// A missing preference reads as "1", so only an explicit "0" disables AppManager.
		String state = sharedPrfe.getString("is_upload_user_event", "1");
		LogUtil.info(state);
		if (state.equals("0")) {
			AppManager manager = AppManager.getInstance(this);
			manager.setEnabled(false);
			manager.apply();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		{
			if (animationsStarted) {
				cleanViewBg(mainPic);
				cleanViewBg(cloudOne);
				cleanViewBg(cloudTwo);
				cleanViewBg(cloudBottom);
				cleanViewBg(tabOne);
				cleanViewBg(tabTwo);
				cleanViewBg(tabThree);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setViewBackground(View view, int id) {
		try {
			// Decodes the full resource into a new bitmap. Any exception is printed, and the view
			// keeps its previous background.
			Bitmap bg = BitmapFactory.decodeResource(this.getResources(), id);
			BitmapDrawable bd = new BitmapDrawable(this.getResources(), bg);
			view.setBackgroundDrawable(bd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cleanViewBg(View view) {
		try {
			// The background is detached before its bitmap is recycled, so the view never draws a
			// recycled bitmap. A background that is not a BitmapDrawable, or is missing, throws
			// and is only printed.
			BitmapDrawable bd = (BitmapDrawable) view.getBackground();
			view.setBackgroundResource(0);
			bd.setCallback(null);
			bd.getBitmap().recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void findViews() {
		cloudOne = (ImageView) this.findViewById(R.id.cloud_1);
		cloudTwo = (ImageView) this.findViewById(R.id.cloud_2);
		cloudBottom = (ImageView) this.findViewById(R.id.cloud_bottom);
		mainPic = (ImageView) this.findViewById(R.id.main_pic);
		tabOne = (ImageView) this.findViewById(R.id.tab_1);
		tabTwo = (ImageView) this.findViewById(R.id.tab_2);
		tabThree = (ImageView) this.findViewById(R.id.tab_3);
		// msg
		messageText = (TextView) this.findViewById(R.id.gp_msg);
	}

	public void startAnimations() {
		animationsStarted = true;
		animateClouds();
		animateMainPic();
		animateBottomCloud();
	}

	public void animateClouds() {

		setViewBackground(cloudOne, R.drawable.gp_cloud_01);
		setViewBackground(cloudTwo, R.drawable.gp_cloud_02);
		setViewBackground(cloudBottom, R.drawable.gp_cloud_03);

		AlphaAnimation animAlpha = new AlphaAnimation(0f, 1f);
		animAlpha.setDuration(animDuration);

		// RELATIVE_TO_SELF -1.0 starts the cloud one of its own widths to the left, so it slides
		// right into place while fading in.
		TranslateAnimation animL_R = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animL_R.setDuration(animDuration);

		// true makes the set's children share one interpolator. The same alpha animation is added
		// to both cloud sets.
		AnimationSet animationSetL_R = new AnimationSet(true);
		animationSetL_R.addAnimation(animL_R);// 两种动画同时播放
		animationSetL_R.addAnimation(animAlpha);

		cloudOne.setAnimation(animationSetL_R);

		TranslateAnimation animR_L = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animR_L.setDuration(animDuration);

		AnimationSet animationSetR_L = new AnimationSet(true);
		animationSetR_L.addAnimation(animR_L);// 两种动画同时播放
		animationSetR_L.addAnimation(animAlpha);

		cloudTwo.setAnimation(animationSetR_L);
	}

	public void animateTabs() {

		setViewBackground(tabOne, R.drawable.gp_tab_02);
		setViewBackground(tabTwo, R.drawable.gp_tab_02);
		setViewBackground(tabThree, R.drawable.gp_tab_01);

		// Each tab starts three of its own heights above its place. Durations of 1000, 750 and 500
		// ms mean the third tab lands first, and its listener fires at 500 ms.
		TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
				-3f, TranslateAnimation.RELATIVE_TO_SELF, 0);
		anim.setDuration(1000);
		tabOne.setAnimation(anim);

		TranslateAnimation anims = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
				-3f, TranslateAnimation.RELATIVE_TO_SELF, 0);
		anims.setDuration(1000 - 250);
		tabTwo.setAnimation(anims);

		TranslateAnimation animate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -3f, TranslateAnimation.RELATIVE_TO_SELF, 0);
		animate.setDuration(1000 - 500);
		animate.setAnimationListener(new TabAnimationListener(this));
		tabThree.setAnimation(animate);

	}

	public void animateMainPic() {

		// The cast requires the ImageView's drawable to be an AnimationDrawable; its frames start
		// playing while the slide runs.
		AnimationDrawable animationDrawable = (AnimationDrawable) mainPic.getDrawable();
		animationDrawable.start();

		// Starts two of the picture's own heights below its place; MainPicAnimationListener is
		// told when the slide ends.
		TranslateAnimation animTran = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 2.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animTran.setDuration(animDuration);
		animTran.setAnimationListener(new MainPicAnimationListener(this));

		AlphaAnimation animAlpha = new AlphaAnimation(0f, 1f);
		animAlpha.setDuration(animDuration);

		AnimationSet animationSetA = new AnimationSet(true);
		animationSetA.addAnimation(animTran);
		animationSetA.addAnimation(animAlpha);

		// The picture gets only the slide, while the start button fades in over the same duration.
		mainPic.setAnimation(animTran);
		startButton.setAnimation(animAlpha);

	}

	public void showMessage() {

		AlphaAnimation animAlpha = new AlphaAnimation(0f, 1f);
		animAlpha.setDuration(animDuration);

		TranslateAnimation animTxt = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animTxt.setDuration(animDuration);

		AnimationSet animationSetT = new AnimationSet(true);
		animationSetT.addAnimation(animTxt);// 两种动画同时播放
		animationSetT.addAnimation(animAlpha);

		// Made visible before the animation is attached so it fades in from transparent rather
		// than staying hidden.
		messageText.setVisibility(View.VISIBLE);
		messageText.setAnimation(animationSetT);
	}

	public void animateBottomCloud() {

		setViewBackground(cloudBottom, R.drawable.gp_cloud_03);

		// The bottom cloud rises from one of its own heights below its final position.
		TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(animDuration);
		cloudBottom.setAnimation(anim);

	}

}
