/*
 * Full-screen pager over every achievement, opened from the grid with the flat allDatas list and a
 * starting index. initView passes imageAdapter to the banner, so initData must run first. Each
 * selected page fills the title, description and award texts below the banner from the same list
 * index.
 */
package com.telrirex.uuspeed.ui.activity;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telrirex.uuspeed.R;
import com.telrirex.uuspeed.base.BaseActivity;
import com.telrirex.uuspeed.mvp.model.bean.AchievementDetailBean;
import com.telrirex.uuspeed.view.MTouchView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;
import com.youth.banner.transformer.ZoomOutPageTransformer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AchievementDetailActivity extends BaseActivity implements View.OnClickListener, OnPageChangeListener {


    TextView tv_achievement_title;
    TextView tv_achievement_detail;
    TextView tv_achievement_rank;
    TextView tv_achievement_total;
    TextView tv_achievement_time;
    Banner bannerView = null;

    ImageAdapter imageAdapter = null;
    ArrayList<AchievementDetailBean> allDatas;

    @Override
    public void initData() {
        // The list arrives as a Serializable extra, so its element type must be Serializable.
        allDatas = (ArrayList<AchievementDetailBean>) getIntent().getSerializableExtra("allDatas");

        // The ImageAdapter is built here, and initView later hands it to the banner.
        imageAdapter = new ImageAdapter(this, allDatas);
    }

    @Override
    public void start() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void initView() {
        bannerView = findViewById(R.id.banner_view);
        bannerView.setAdapter(imageAdapter);
        // Banner positions run one ahead of data indexes here, and initView subtracts the 1 again
        // before filling the texts. For example, tapped entry 7 sets item 8 and shows data 7.
        bannerView.setCurrentItem(getIntent().getIntExtra("currentItem", 0)+1,false);

        // Looping is turned off, so swiping stops at the first and last achievement.
        bannerView.isAutoLoop(false);
        bannerView.setPageTransformer(new ZoomOutPageTransformer());
        MTouchView touchView = findViewById(R.id.mtouchView);
        touchView.setThridView(bannerView.getViewPager2());

        findViewById(R.id.iv_close).setOnClickListener(this);
        // The listener is registered here, but the text views are assigned below, and the initial
        // fill runs after them.
        bannerView.addOnPageChangeListener(this);

        tv_achievement_title = findViewById(R.id.tv_achievement_title);
        tv_achievement_detail = findViewById(R.id.tv_achievement_detail);
        tv_achievement_rank = findViewById(R.id.tv_achievement_rank);
        tv_achievement_total = findViewById(R.id.tv_achievement_total);
        tv_achievement_time = findViewById(R.id.tv_achievement_time);

        //初始化数据
        onPageSelected(bannerView.getCurrentItem()-1);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_achievement_detail;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close){
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The position is used directly as an index into allDatas. Awarded entries get two sentences
     * with an enlarged number; other entries get fixed encouragement texts.
     */
    @Override
    public void onPageSelected(int position) {
        //页面切换
        tv_achievement_title.setText(allDatas.get(position).getAchievement());
        tv_achievement_detail.setText(allDatas.get(position).getDetail());

        //勋章是否已获得
        if (allDatas.get(position).isAward()){

            String total = "共有 "+allDatas.get(position).getMedalTotal()+" 位小伙伴获得该成就";
            SpannableString msp = new SpannableString(total);

            // The span runs from just after "有" up to "位". In "共有 25 位…", that is indexes 2 to 6,
            // enlarging " 25 ".
            int i1 = total.indexOf("有");
            int i2 = total.indexOf("位");
            //放大人数
            msp.setSpan(new RelativeSizeSpan(1.4f),i1+1,i2,0);
            tv_achievement_total.setText(msp);

            // The span runs from just after "第" up to the first "位". In "你是第 3 位…", that is
            // indexes 3 to 6, enlarging " 3 ".
            String rank = "你是第 "+allDatas.get(position).getMedalRank()+" 位获得该成就的小伙伴";
            SpannableString msp2 = new SpannableString(rank);

            int i1rank = rank.indexOf("第");
            int i2rank = rank.indexOf("位");
            //放大名次
            msp2.setSpan(new RelativeSizeSpan(1.4f),i1rank+1,i2rank,0);
            tv_achievement_rank.setText(msp2);

            // Only the date part of the stored award time is shown.
            tv_achievement_time.setText(converTimes(allDatas.get(position).getAddTime())+" 获得成就");

        }else {
            // All three texts are overwritten, so a page reused after an awarded one shows none of
            // the old values.
            tv_achievement_total.setText("再努力努力加把劲");

            tv_achievement_rank.setText("就能获得咯!");
            tv_achievement_time.setText("成就未获得");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" format and reformats it as "yyyy年MM月dd日", dropping the
     * time. A ParseException leaves d1 null, which returns "未知时间".
     */
    private String converTimes(String start){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        try {
            d1 = simpleDateFormat.parse(start);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (d1 == null){
            return "未知时间";
        }

        SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");
        String cTime = format2.format(new Date(d1.getTime()));
        return cTime;
    }
}
