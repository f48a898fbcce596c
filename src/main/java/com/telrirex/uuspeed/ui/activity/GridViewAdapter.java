/*
 * Renders one group's medals as grid cells, each with a name and an icon loaded from assets by
 * achievement id, grayed and faded when not awarded. Tapping a cell opens
 * AchievementDetailActivity with the whole flat list. It also passes the cell's index in that
 * list, found by re-reading the asset catalogue and summing the sizes of earlier groups.
 */
package com.telrirex.uuspeed.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrirex.uuspeed.R;
import com.telrirex.uuspeed.mvp.model.bean.AchievementDetailBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AchievementDetailBean> datas;

    private int listIndex;

    /**
     * The order must match AchievementAdapter.defTitle, because getIndex sums group sizes in this
     * order.
     */
    String[] defTitle = {"玩家勋章", "网速勋章", "登录勋章", "城市勋章"};

    /**
     * The flat list of every group; the whole list is sent to the detail screen, not just this
     * grid's items.
     */
    private ArrayList<AchievementDetailBean> allDatas;

    public GridViewAdapter(Context mcontext,int index, ArrayList<AchievementDetailBean> todos,ArrayList<AchievementDetailBean> allData) {
        this.context = mcontext;
        this.datas = todos;

        this.listIndex = index;

        this.allDatas = allData;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MVieViewHold mVieViewHold = null;

        View view = convertView;

        if (convertView == null) {
            view = LayoutInflater.from(this.context)
                    .inflate(R.layout.list_child_view, null);

            mVieViewHold = new MVieViewHold();
            mVieViewHold.imageView = view.findViewById(R.id.iv_child);
            mVieViewHold.textView = view.findViewById(R.id.tv_expandedListItem);
            // Captures the layout's original text colors when the view is inflated, so unawarded
            // cells can restore them after the view is reused.
            mVieViewHold.defTextColors = mVieViewHold.textView.getTextColors();
            view.setTag(mVieViewHold);
        } else {
            mVieViewHold = (MVieViewHold) convertView.getTag();
        }

        mVieViewHold.textView.setText(datas.get(position).getAchievement());
        
        //判断是否已经获得勋章
        if (!(datas.get(position)).isAward()){

            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0f);//0 设置颜色的饱和度，实现黑白图片，0表示灰色，大于1表示彩色，介于0到1之间，表示去色的程度，1是饱和状态，0是灰色
            ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
            // The gray filter and 0.2 alpha stay on the ImageView, so the awarded branch must
            // clear both.
            mVieViewHold.imageView.setColorFilter(grayColorFilter);
            mVieViewHold.imageView.setAlpha(0.2f);//0.2
            mVieViewHold.textView.setTextColor(mVieViewHold.defTextColors);

        }else {
            //已获得
            mVieViewHold.imageView.clearColorFilter();
            // Resets the fade, because a reused view may have been dimmed for an unawarded medal.
            mVieViewHold.imageView.setAlpha(1f);
            mVieViewHold.textView.setTextColor(context.getResources().getColor(R.color.grey) );
        }

        // Loads the icon from assets/achievement/<id>.png.
        Glide.with(context).load("file:///android_asset/achievement/"+datas.get(position).getAchievementid()+".png").into(mVieViewHold.imageView);


        // No click listener is attached when the flat list is empty.
        if (allDatas.size() != 0) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(context, AchievementDetailActivity.class);
                    intent.putExtra("allDatas", allDatas);
                    // The flat index reaches the detail screen as "currentItem", which adds 1 for
                    // the banner.
                    intent.putExtra("currentItem", getIndex(listIndex, position));

                    context.startActivity(intent);


                    Log.i("test", "getView-->" + listIndex + "| child index=" + position);
                }
            });
        }

        return view;
    }

    /**
     * Re-parses the asset catalogue on every click and adds up the sizes of the groups before this
     * one. For example, with groups of 5, 4 and 6, group 2 child 1 gives 5 + 4 + 1 = 10. This is
     * correct only while the asset matches the order and sizes of allDatas.
     */
    private int getIndex(int groupPosition, int childPosition) {

        Type type = new TypeToken<HashMap<String, List<AchievementDetailBean>>>() {
        }.getType();
        HashMap<String, List<AchievementDetailBean>> todoList = new Gson().fromJson(AchievementAdapter.getFromAssets(context, "achievementMedalData.txt"), type);

        int totalIndex = 0;
        for (int i = 0; i < groupPosition; i++) {
            totalIndex += todoList.get(defTitle[i]).size();
        }

        return totalIndex+childPosition;
    }

    /**
     * Holds the cell's views and its default text colors in the view tag for reuse.
     */
    class MVieViewHold{
            private ImageView imageView;
            private TextView textView;
            private ColorStateList defTextColors;
    }

}
