/*
 * Builds a centred, non-cancelable dialog for one achievement as soon as it is constructed,
 * filling in its icon, title and detail text from the bean. The show, cancel, dismiss and
 * isShowing methods wrap the single Dialog and print and swallow any exception instead of throwing
 * it. Clicks on the go-detail text and the close icon both reach onClick, which forwards the
 * clicked view and the achievement id to the listener set through the setter. The dialog never
 * closes itself, so the listener decides whether to dismiss it.
 */
package com.telrirex.uuspeed.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrirex.uuspeed.R;
import com.telrirex.uuspeed.mvp.model.bean.AchievementDetailBean;

public class NewAchievementDailog implements View.OnClickListener {

    Context mContext;
    private Dialog bottomDialog = null;
    View mView;
    AchievementDetailBean medalRow;
    private NewAchievementDailogClick mNewAchievementDailogClick;

    public NewAchievementDailog(Context mContext, AchievementDetailBean medalRow) {
        this.mContext = mContext;
        this.medalRow = medalRow;
        initView();
    }

    public NewAchievementDailogClick getmNewAchievementDailogClick() {
        return mNewAchievementDailogClick;
    }

    public void setmNewAchievementDailogClick(NewAchievementDailogClick mNewAchievementDailogClick) {
        this.mNewAchievementDailogClick = mNewAchievementDailogClick;
    }

    private void initView() {
        // Back presses and outside touches are both disabled, so the two click targets wired below
        // are the only way out and whoever handles them must call dismiss or cancel.
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.setCancelable(false);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        mView = LayoutInflater.from(mContext).inflate(R.layout.new_achievement_dailog_view,null);
        bottomDialog.setContentView(mView);
        // This is read after setContentView, which attaches the inflated view and gives it layout
        // params, so the width can then be forced to the full screen width in pixels.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        mView.setLayoutParams(layoutParams);
        mView.findViewById(R.id.tv_achievement_go_detail).setOnClickListener(this);
        mView.findViewById(R.id.iv_close_newachievement).setOnClickListener(this);
        Glide.with(mContext).load("file:///android_asset/achievement/"+medalRow.getAchievementid()+".png").into((ImageView) mView.findViewById(R.id.iv_achievement_icon));
        ((TextView)mView.findViewById(R.id.tv_new_achievement_title)).setText(medalRow.getAchievement());
        ((TextView)mView.findViewById(R.id.tv_achievement_detail)).setText(medalRow.getDetail());
    }

    /**
     *  显示dialog
     */
    public void show() {
        // Any exception from showing is printed and dropped, so callers get no signal that the
        // dialog failed to appear.
        try {
            bottomDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏dialog
     */
    public void cancel() {
        try {
            bottomDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        try {
            return bottomDialog.isShowing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only when the query throws, so a failure reads as not showing.
        return false;
    }

    public void dismiss() {
        try {
            bottomDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Both click targets share this handler and the listener tells them apart by view id; with
        // no listener set, clicks do nothing and the dialog stays open.
        if (mNewAchievementDailogClick != null) {
            mNewAchievementDailogClick.clickDailog(view,medalRow.getAchievementid());
        }
    }

    public interface NewAchievementDailogClick {
        void clickDailog(View view, String achievementid);
    }
}
