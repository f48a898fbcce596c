/*
 * Banner pages for the achievement detail screen, one full-size image per achievement. Each image
 * is shown in original color if awarded, or grayscale at 0.2 alpha if not. The list goes to the
 * BannerAdapter superclass; onBindView takes the award state from data and the image path from the
 * inherited mDatas.
 */
package com.telrirex.uuspeed.ui.activity;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrirex.uuspeed.R;
import com.telrirex.uuspeed.mvp.model.bean.AchievementDetailBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ImageAdapter extends BannerAdapter<AchievementDetailBean, ImageAdapter.BannerViewHolder> {

    Context context;
    List<AchievementDetailBean> allDatas = null;
    public ImageAdapter( Context mcontext,List<AchievementDetailBean> datas) {
        // The superclass keeps the list for binding, and allDatas holds a second reference to the
        // same list.
        super(datas);

        this.allDatas = datas;
        this.context = mcontext;

    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.banner_view, null);
        // Match-parent params are set explicitly because inflating with a null parent drops the
        // XML ones, and ViewGroup pages inside ViewPager2 must fill the pager.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindView(BannerViewHolder holder, AchievementDetailBean data, int position, int size) {

        //判断已经获得，设置图片
        if (!data.isAward()) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0f);//设置颜色的饱和度，实现黑白图片，0表示灰色，大于1表示彩色，介于0到1之间，表示去色的程度，1是饱和状态，0是灰色
            ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
            holder.imageView.setColorFilter(grayColorFilter);
            holder.imageView.setAlpha(0.2f);//0.2

        } else {
            //彩色
            ColorMatrix cm = new ColorMatrix();
            // Saturation 1 is the identity matrix, so the image keeps its colors, while the new
            // filter replaces any gray one left on a reused holder.
            cm.setSaturation(1f);//1
            ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
            holder.imageView.setColorFilter(grayColorFilter);
            holder.imageView.setAlpha(1f);//1
        }



        // The path comes from mDatas at position, not from data, so the two must refer to the same
        // entry for the icon and its color state to agree.
        Glide.with(context).load("file:///android_asset/achievement/"+mDatas.get(position).getAchievementid()+".png").into(holder.imageView);

    }

    /**
     * Keeps a reference to the page's image view so each bind avoids another lookup.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View view;

        public BannerViewHolder(View view) {
            super(view);
            this.view = view;
            imageView = (ImageView) view.findViewById(R.id.iv_banner);
        }
    }
}
