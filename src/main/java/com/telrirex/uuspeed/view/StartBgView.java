/*
 * Inflates a layout and starts a staggered, endless grow-and-shrink pulse on five image views.
 * Each view gets its own start delay and half-cycle duration, posted through one shared Handler.
 * When a delay elapses, two scale animation sets restart each other from their end listeners, so
 * the pulse keeps repeating. All three constructors run the same setup.
 */
package com.telrirex.uuspeed.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrirex.uuspeed.R;

public class StartBgView extends LinearLayout {
    Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so the
     * delayed runnables run on that thread; handleMessage only defers to the superclass.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    public StartBgView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }


    public StartBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public StartBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.award_start_view,this);
        // Each call passes a start delay and a per-half duration in milliseconds. For example,
        // iv_2 waits 1500 ms, then grows for 2000 ms and shrinks for 2000 ms, giving a 4000 ms
        // cycle.
        postDelayAnimation((ImageView) findViewById(R.id.iv_1),0,1000);
        postDelayAnimation((ImageView) findViewById(R.id.iv_2),1500,2000);
        postDelayAnimation((ImageView) findViewById(R.id.iv_3),1000,2000);
        postDelayAnimation((ImageView) findViewById(R.id.iv_4),200,1000);
        postDelayAnimation((ImageView) findViewById(R.id.iv_5),500,1000);
    }

    /**
     * The view and duration are final so the anonymous Runnable can capture them; time is only the
     * delay before the first grow.
     */
    private void postDelayAnimation(final ImageView view, long time,final long duration){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainTestBtnAnimation(view, duration);
            }
        },time);
    }
    public void startMainTestBtnAnimation(final ImageView iv, final long duration) {
        final AnimationSet scaleBigSet = new AnimationSet(true);
        final AnimationSet scaleSmallSet = new AnimationSet(true);
        // Scales from nothing to full size on both axes, pivoting on the view's centre (0.5 of its
        // own width and height).
        ScaleAnimation s1 = new ScaleAnimation(0, 1.0f,0, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        s1.setDuration(duration);
        s1.setFillAfter(false);
        // With fillBefore true and fillAfter false, the start transform applies before the
        // animation runs, and the view drops its transform at the end until the next set starts
        // from the listener.
        s1.setFillBefore(true);
        scaleBigSet.addAnimation(s1);
        ScaleAnimation s2 = new ScaleAnimation(1.0f, 0,1.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s2.setDuration(duration);
        s2.setFillAfter(false);
        s2.setFillBefore(true);
        scaleSmallSet.addAnimation(s2);

        scaleBigSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Growing hands off to shrinking, and the listener at the other set hands back,
                // forming the endless loop.
                iv.startAnimation(scaleSmallSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        scaleSmallSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                iv.startAnimation(scaleBigSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Starts the first grow; from here on, the two listeners keep the animation going.
        iv.startAnimation(scaleBigSet);
    }

}
