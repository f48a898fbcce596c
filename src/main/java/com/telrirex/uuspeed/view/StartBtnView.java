/*
 * Compound view that shows a titled button over a layout that pulses between normal size and 1.475
 * times its size, taking 1500 ms each way. The title comes from the first attribute of the
 * StartBtnView styleable. Clicks go to an optional StartBtnClick callback that is set through the
 * setter. Only the constructors that take attributes inflate the layout and set it up. The
 * single-argument constructor leaves the child fields null, so the animation method returns early
 * and there is no button to click.
 */
package com.telrirex.uuspeed.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrirex.uuspeed.R;

public class StartBtnView extends RelativeLayout {
    String title;
    Context mContext;
    LinearLayout start_btn_new_animation;
    Button startBtn = null;

    public StartBtnView(Context context) {
        super(context);
        this.mContext = context;
    }


    public StartBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(attrs);
    }

    public StartBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(mContext).inflate(R.layout.start_btn_view, this);
        // Reads the attributes given in XML against the StartBtnView styleable; index 0 is the
        // first attribute declared there.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.StartBtnView);
        // Returns null when the attribute is not set in the layout.
        title = ta.getString(0);
        // The TypedArray goes back to the framework pool here and must not be read afterwards.
        ta.recycle();
        startBtn = findViewById(R.id.start_btn);
        start_btn_new_animation = findViewById(R.id.start_btn_new_animation);
        startBtn.setText(title);
        startMainTestBtnAnimation();
        startBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so a callback set after inflation still
                // takes effect, and a click with no callback does nothing.
                if (getStartBtnClick()!=null){
                    getStartBtnClick().onClickStart(v);
                }
            }
        });
    }
    StartBtnClick startBtnClick;

    public StartBtnClick getStartBtnClick() {
        return startBtnClick;
    }

    public void setStartBtnClick(StartBtnClick startBtnClick) {
        this.startBtnClick = startBtnClick;
    }

    public void startMainTestBtnAnimation() {
        // This guard covers the single-argument constructor, where no layout is inflated and the
        // field stays null.
        if (start_btn_new_animation == null)
            return;
        final AnimationSet scaleBigSet = new AnimationSet(true);
        final AnimationSet scaleSmallSet = new AnimationSet(true);
        // Grows to 1.475 times its size about its own centre; s2 below is the exact reverse, so
        // each full pulse takes 3000 ms.
        ScaleAnimation s1 = new ScaleAnimation(1f, 1.475f,1f, 1.475f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        s1.setDuration(1500);
        s1.setFillAfter(false);
        s1.setFillBefore(true);
        scaleBigSet.addAnimation(s1);
        ScaleAnimation s2 = new ScaleAnimation(1.475f, 1f,1.475f, 1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        s2.setDuration(1500);
        s2.setFillAfter(false);
        s2.setFillBefore(true);
        scaleSmallSet.addAnimation(s2);

        scaleBigSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each set's end listener starts the other set, so the pulse repeats endlessly.
                start_btn_new_animation.startAnimation(scaleSmallSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scaleSmallSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                start_btn_new_animation.startAnimation(scaleBigSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starts the first half of the pulse; it runs once from initView.
        start_btn_new_animation.startAnimation(scaleBigSet);
    }

    public interface StartBtnClick {
        void onClickStart(View view);
    }


}
