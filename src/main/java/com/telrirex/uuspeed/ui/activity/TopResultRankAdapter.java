/*
 * Builds the rows of a speed-test ranking list from a NewTopRankBean, picking its wifi, 4G or 5G
 * list by showType. initShowData copies the chosen list into ranks and may append the current
 * user's entry after it; getCount and getView read only ranks. getView binds each row through a
 * view holder cached on the row view, and turns a placeholder entry (is_me -1) into a gap image
 * instead of a row. setRankTopData only swaps the source, so setShowType must be called after it
 * for ranks to be rebuilt.
 */
package com.telrirex.uuspeed.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.telrirex.uuspeed.R;
import com.telrirex.uuspeed.mvp.model.bean.NewTopRankBean;
import com.telrirex.uuspeed.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class TopResultRankAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private NewTopRankBean datas; // 原始数据
    private List<NewTopRankBean.Data.RankBean> ranks; //当前展示的数据
    private boolean isShowOpeator;
    private int showType = 0;
    private ViewHolder holder;


    //排名间隔的占位数据
    private NewTopRankBean.Data.RankBean dots= new NewTopRankBean.Data.RankBean("","","","","","","","","","","","",-1);

    /**
     * When the bean is null, initShowData is skipped, ranks stays null and getCount reports 0
     * rows.
     */
    public TopResultRankAdapter(Context context, NewTopRankBean rankTopResultBean,
                                boolean isShowOpeator, int showType) {
        this.context = context;
        this.datas = rankTopResultBean;
        if (datas == null) {
            Logger.e("null");
        } else {
            Logger.e("wif data size :"+datas.getData().getRows().getWifi().size());
            Logger.e("4g data size :"+datas.getData().getRows().getG4().size());
        }

        inflater = LayoutInflater.from(context);
        this.isShowOpeator = isShowOpeator;
        this.showType = showType;
        if (datas != null) {
            initShowData();
        }
    }

    //判断数据展示类型
    public boolean isTargetType(int type) {
        return showType == type;
    }

    //设置网络全局数据
    public void setRankTopData(NewTopRankBean mRankTopResultBean) {
        this.datas = mRankTopResultBean;
    }

    //设置数据显示类型
    public void setShowType(int showType) {
        this.showType = showType;
        initShowData();
    }

    /**
     * Parses the rank string; a value that fails to parse falls back to 22, so addMeData treats it
     * as out of sequence, e.g. "abc" gives 22 and appends the placeholder plus the entry.
     */
    private int getRank( NewTopRankBean.Data.RankBean rankBean) {
        int rank = 22;
        try{
            rank  =  Integer.valueOf(rankBean.getRank());
        }catch (Exception e){
            return  rank;
        }
        return  rank;
    }
    
    /**
     * Appends the user's own entry to ranks: rank 21 goes straight after the list, rank 22 or more
     * gets the placeholder first, e.g. "35" adds two rows. A null entry, a null rank or a rank of
     * 20 or less adds nothing.
     */
    private  void addMeData(NewTopRankBean.Data.RankBean meRank) {
        if (meRank != null) {
            if (meRank.getRank() != null) {
                if (getRank(meRank) == 21) {
                    ranks.add(meRank);
                } else if (getRank(meRank) >= 22){
                    ranks.add(dots);   //排名不连续时插入占位数据
                    ranks.add(meRank);
                }
            }
        }
    }

    /**
     * Wrapping the list in a new ArrayList means appending the user's entry does not change the
     * bean's own lists. Any showType other than 0 or 1 selects the 5G data.
     */
    private void initShowData() {
        if (showType == 0) {
            ranks =new ArrayList<>( datas.getData().getRows().getWifi());
            addMeData(datas.getData().getMe().getWifi());
        } else if(showType ==1){
            ranks = new ArrayList<>( datas.getData().getRows().getG4());
            addMeData(datas.getData().getMe().getG4());
        } else {
            ranks = new ArrayList<>(datas.getData().getRows().getG5());
            addMeData(datas.getData().getMe().getG5());
        }
    }

    @Override
    public int getCount() {
        if(ranks!=null){
            return ranks .size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Read again on each call, so a changed unit applies from the next bound row; "Mbps" is used
     * when none is stored.
     */
    private String getAppUnit(){
        SharedPreferences mPref = context.getSharedPreferences("uuspeed_mvp_file",Context.MODE_PRIVATE);
        String unit = mPref.getString("app_unit","Mbps");
        return unit;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view gets its lookups done once and stored with setTag; a recycled row reuses
        // them. The holder field is overwritten on each call and only holds the current row's
        // views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.top_rank_item, null);
            holder.items = (FrameLayout) convertView.findViewById(R.id.rank_items);
            holder.rankImg = (LinearLayout) convertView.findViewById(R.id.rank_just_img);
            holder.operatorMsg = (TextView) convertView.findViewById(R.id.top_operator);
            holder.downloadMsg = (TextView) convertView.findViewById(R.id.download_speed);
            holder.downloadMsgUnit = (TextView) convertView.findViewById(R.id.download_speed_unit);
            holder.uploadMsg = (TextView) convertView.findViewById(R.id.upload_speed);
            holder.uploadMstUnit = (TextView) convertView.findViewById(R.id.upload_speed_unit);
            holder.devices = (TextView) convertView.findViewById(R.id.devices_name);
            holder.testTime = (TextView) convertView.findViewById(R.id.test_time);
            holder.diatance = (TextView) convertView.findViewById(R.id.distance);
            holder.me = (ImageView) convertView.findViewById(R.id.rank_me);
            holder.rankMedalCircle = (ImageView) convertView.findViewById(R.id.rank_medal_circle);
            holder.rankNum = (TextView) convertView.findViewById(R.id.rank_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewTopRankBean.Data.RankBean listBean = ranks.get(position);
        if (listBean== null) {
            Logger.e("null data ~~");
        }
        // For the placeholder, only the gap image is shown; otherwise the gap image is hidden and
        // the full row drawn.
        if (listBean.is_me()==-1) {
            holder.items.setVisibility(View.GONE);
            holder.rankImg.setVisibility(View.VISIBLE);
        } else {
            holder.items.setVisibility(View.VISIBLE);
            holder.rankImg.setVisibility(View.GONE);
            // Medals follow list position, not the rank value, so the first three rows get the 1,
            // 2 and 3 medals and their number is made invisible, keeping its space.
            if (position < 3) {
                holder.rankMedalCircle.setVisibility(View.VISIBLE);
                if (position == 0) {
                    holder.rankMedalCircle.setBackgroundResource(R.mipmap.top_rank_1);
                } else if (position == 1) {
                    holder.rankMedalCircle.setBackgroundResource(R.mipmap.top_rank_2);
                } else if (position == 2) {
                    holder.rankMedalCircle.setBackgroundResource(R.mipmap.top_rank_3);
                }
                holder.rankNum.setVisibility(View.INVISIBLE);
            } else {
                holder.rankMedalCircle.setVisibility(View.INVISIBLE);
                holder.rankNum.setVisibility(View.VISIBLE);
                holder.rankNum.setTextColor(Color.parseColor("#ffffff"));
            }
            // The rank text is set even when hidden by a medal, so a recycled view never shows a
            // stale number once it becomes visible.
            holder.rankNum.setText(listBean.getRank());
            if (isShowOpeator) {
                String operatorString = listBean.getIsp_name();
                // An empty ISP name is replaced with the localized unknown label before the
                // network type is added.
                if ("".equals(operatorString)) {
                    operatorString = context.getString(R.string.rank_msg_unknown);
                }
                holder.operatorMsg.setText(operatorString + " " + listBean.getNetwork());

            } else {
                holder.operatorMsg.setText(listBean.getNetwork());
            }
            String mUnit = getAppUnit();
            Logger.d("App Unit:"+mUnit);
            // Download and upload values are converted from kbps into the chosen unit, and the
            // same unit is shown next to both.
            holder.downloadMsg.setText(Tools.Companion.formateKbpsToTarget(listBean.getDownload_value(),mUnit));
            holder.downloadMsgUnit.setText(mUnit);
            holder.uploadMsg.setText(Tools.Companion.formateKbpsToTarget(listBean.getUpload_value(),mUnit));
            holder.uploadMstUnit.setText(mUnit);
            holder.devices.setText(listBean.getDevice_name());
            holder.testTime.setText(listBean.getTime());
            // Visibility is set in both branches because a recycled row may carry the state of a
            // previous entry.
            if (listBean.getDistance().equals("")) {
                holder.diatance.setVisibility(View.GONE);
            } else {
                holder.diatance.setVisibility(View.VISIBLE);
                holder.diatance.setText(listBean.getDistance());
            }
            // Only is_me 1 shows the user marker; every other value hides it, again resetting
            // recycled rows.
            if (listBean.is_me()==1) {
                holder.me.setVisibility(View.VISIBLE);
            } else {
                holder.me.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row instead of on every bind.
     */
    class ViewHolder {
        private FrameLayout items;
        private LinearLayout rankImg;
        private TextView operatorMsg;
        private TextView downloadMsg;
        private TextView uploadMsg;
        private TextView devices;
        private TextView testTime;
        private TextView diatance;
        private ImageView me;
        private TextView rankNum;
        private TextView downloadMsgUnit;
        private TextView uploadMstUnit;
        private ImageView rankMedalCircle;
    }
}
