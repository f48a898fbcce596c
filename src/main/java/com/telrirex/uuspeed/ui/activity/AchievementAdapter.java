/*
 * Feeds an ExpandableListView of achievement medals in which each group title has exactly one
 * child row, and that row holds a grid of the group's medals. When the caller passes no detail
 * map, the constructor loads the medal catalogue from the asset file achievementMedalData.txt. It
 * then flattens the catalogue into allDatas in defTitle order and flags awarded entries using the
 * medal JSON cached in SharedPreferences. getChildView hands each group's list, plus the flat
 * allDatas, to a new GridViewAdapter, which uses the flat list to open the detail screen.
 */
package com.telrirex.uuspeed.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrirex.uuspeed.R;
import com.telrirex.uuspeed.mvp.model.bean.AchievementDetailBean;
import com.telrirex.uuspeed.mvp.model.bean.MedalListBean;
import com.telrirex.uuspeed.view.ChildGridView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

//ExpandableListView中，几乎都是使用BaseExpandableListAdapter这个适配器类，该类使用用来连接组数据List<String>和组项目视图View, 与子数据List<Map<String, Object>>和子项目视图View的。
public class AchievementAdapter extends BaseExpandableListAdapter {
    private Context context;//运行上下文
    private List<String> listTitle;//组列表
    private HashMap<String, List<AchievementDetailBean>> listDetail;//子列表

    /**
     * Parsed from the cached "mediaData" JSON before the defaults are applied, so handleDatas can
     * use it; handleDatas accepts a null bean and then flags nothing.
     */
    private MedalListBean medalListBean;

    String[] defTitle = {"玩家勋章", "网速勋章", "登录勋章", "城市勋章"};
    /**
     * Flat list of every catalogue entry, group after group in defTitle order.
     * GridViewAdapter.getIndex positions index into it, so the two orders must stay the same. It
     * is only built on the constructor's no-detail branch.
     */
    ArrayList<AchievementDetailBean> allDatas = null;

    /**
     * Entries that matched a medal row from the cached JSON; it is rebuilt on each handleDatas
     * call.
     */
    ArrayList<AchievementDetailBean> allWards = null;

    public AchievementAdapter(Context context, List<String> listTitle, HashMap<String, List<AchievementDetailBean>> listDetail) {
        this.context = context;
        this.listTitle = listTitle;
        this.listDetail = listDetail;

        medalListBean = new Gson().fromJson(getMediaData(), MedalListBean.class);

        // Falls back to the four fixed titles; Arrays.asList returns a fixed-size list, so titles
        // cannot be added to or removed from it later.
        if (listTitle == null || listTitle.size() == 0){
            this.listTitle = Arrays.asList(defTitle);
        }

        // Only this branch loads the catalogue, builds allDatas and applies award flags; a
        // caller-supplied map is used exactly as given.
        if (listDetail == null || listDetail.size() == 0) {

            // The anonymous TypeToken subclass keeps the generic map-of-lists type, so Gson builds
            // typed lists instead of raw maps.
            Type type = new TypeToken<HashMap<String, List<AchievementDetailBean>>>() {
            }.getType();
            this.listDetail = new Gson().fromJson(getFromAssets(context, "achievementMedalData.txt"), type);

            // Must run before handleDatas, because handMedal scans allDatas to find matching
            // entries.
            getAllData();

            handleDatas(medalListBean);
        }
    }

    /**
     * Concatenates the group lists in defTitle order. For example, groups of 5, 4, 6 and 3 give 18
     * entries, and the first login medal lands at index 9. Every defTitle key must exist in
     * listDetail, or addAll receives null.
     */
    public ArrayList<AchievementDetailBean> getAllData() {
        allDatas = new ArrayList<AchievementDetailBean>();
        for (int i = 0; i < defTitle.length; i++) {
            ArrayList<AchievementDetailBean> todos = (ArrayList<AchievementDetailBean>) listDetail.get(defTitle[i]);
            allDatas.addAll(todos);
        }
        return allDatas;
    }

    /**
     * Returns the cached medal JSON, or an empty string when nothing has been stored under
     * "mediaData".
     */
    private String getMediaData() {

        SharedPreferences sp = context.getSharedPreferences("uuspeed_mvp_file", Context.MODE_PRIVATE);
        String json = sp.getString("mediaData", "");
        return json;

    }


    /**
     * Resets allWards, then runs the four medal categories through handMedal in a fixed order:
     * player count, speed, login, region.
     */
    private void handleDatas(MedalListBean bean){

        allWards = new ArrayList<AchievementDetailBean>();

        if (bean == null){
            return;
        }

        MedalListBean.Data data = bean.getData();

        MedalListBean.Data.MedalInfo countInfo = data.getCount_medal();//玩家
        MedalListBean.Data.MedalInfo speedInfo = data.getSpeed_medal();
        MedalListBean.Data.MedalInfo loginInfo = data.getLogin_medal();
        MedalListBean.Data.MedalInfo regionInfo = data.getRegion_medal();

        handMedal(countInfo);
        handMedal(speedInfo);
        handMedal(loginInfo);
        handMedal(regionInfo);

    }

    /**
     * Compares each medal row's medal_lev with every entry's achievementid, so the cost is rows
     * times entries. Each match gets the award flag plus rank, total and time copied from the row,
     * then joins allWards. An entry that matches several rows is flagged again and added again.
     */
    private void handMedal(MedalListBean.Data.MedalInfo info){

        if (info != null){

            if ( info.getRow() != null && info.getRow().size() > 0){

                List<MedalListBean.Data.MedalInfo.MedalRow> rows = info.getRow();

                for (MedalListBean.Data.MedalInfo.MedalRow row: rows) {

                    for (AchievementDetailBean b:allDatas){

                        if (b.getAchievementid().equals(row.getMedal_lev())){
                            //已获得成就
                            b.setAward(true);
                            b.setMedalRank(row.getMedal_rank());
                            b.setMedalTotal(row.getMedal_total());
                            b.setAddTime(row.getAdd_time());

                            allWards.add(b);
                        }

                    }

                }

            }

        }

    }

    private void handMedal2(MedalListBean.Data.MedalInfo info){

        Type type = new TypeToken<HashMap<String, List<AchievementDetailBean>>>() {
        }.getType();
        this.listDetail = new Gson().fromJson(getFromAssets(context, "achievementMedalData.txt"), type);

        ArrayList<AchievementDetailBean> awards = new ArrayList<AchievementDetailBean>();
        if (info != null){

            if ( info.getRow() != null && info.getRow().size() > 0){

                List<MedalListBean.Data.MedalInfo.MedalRow> rows = info.getRow();

                for (MedalListBean.Data.MedalInfo.MedalRow row: rows) {
                }

            }

        }

    }



    @Override
    public int getGroupCount() {
        // Two sources set the count: the supplied titles or, when none are supplied, the four
        // defaults.
        return listTitle.size();
    }

    /**
     * @param groupPosition 组位置
     * @return 返回每个组项目数量，这里为统一成一项，把子项目作为了子项目的一个子项目。
     * 当然也可以根据实际需要让getChildrenCount()适用于多个子项。
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * @param groupPosition 组位置
     * @return 返回每行（或组）里的项目（或组）
     */
    @Override
    public Object getGroup(int groupPosition) {
        return listTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Ignores childPosition, because every group has one child; it returns the whole list for
        // that group's title, and getChildView casts it to ArrayList.
        return listDetail.get(listTitle.get(groupPosition));
    }

    /**
     * @param groupPosition 组位置
     * @return 返回每个项目id
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * @param groupPosition 组位置
     * @param isExpanded    该组是展开状态还是伸缩状态
     * @param convertView     重用已有的视图对象
     * @param parent        返回的视图对象始终依附于的视图组
     * @return 得到要显示的每个组的视图
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupTitle = (String) this.getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Inflating with a null parent means the layout root's XML layout params are not
                // applied.
                convertView = inflater.inflate(R.layout.list_parent_view, null);
            }
        }
        TextView tvListTitle = convertView.findViewById(R.id.tv_listTitle);
        tvListTitle.setText(groupTitle);
        //第一个分类线隐藏
        if (groupPosition == 0){
            // The line visibility is set in both branches because convertView may be a view reused
            // from another group.
            convertView.findViewById(R.id.list_parent_line_view).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.list_parent_line_view).setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    /**
     * Caches the grid lookup in the row view's tag, so reused rows skip findViewById.
     */
    class ChildViewHold{
        private ChildGridView gridView;
    }
    /**
     * @param groupPosition 组位置
     * @param childPosition 子项目位置
     * @param isLastChild   子项目是否处于组中的最后一个
     * @param convertView   重用已有的视图(View)对象
     * @param parent        返回的视图(View)对象始终依附于的视图组
     * @return 得到子项目显示的视图
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //自定义视图
        ArrayList<AchievementDetailBean> listChild = (ArrayList<AchievementDetailBean>) this
                .getChild(groupPosition, childPosition);
        ChildViewHold hold;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater)this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.list_child_gridview, null);
            }
            hold = new ChildViewHold();
            hold.gridView = convertView.findViewById(R.id.parent_gridview);

            convertView.setTag(hold);
        }else {
            hold = (ChildViewHold) convertView.getTag();
        }

        
        // A new grid adapter is made on every bind. groupPosition lets the grid map a cell to its
        // index in allDatas.
        GridViewAdapter gridViewAdapter = new GridViewAdapter(context, groupPosition, listChild, allDatas);
        hold.gridView.setAdapter(gridViewAdapter);
        
        return convertView;
    }

    /**
     * 当选择子项的时候调用该方法
     *
     * @param groupPosition 组位置
     * @param childPosition 子项目位置
     * @return 在指定位置上的子项目是否可选
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Reads the asset line by line and joins the lines with no separator; for example, lines "{"
     * and "}" give "{}". Any exception yields an empty string. The reader is closed in finally
     * whether or not reading succeeded.
     */
    public static String getFromAssets(Context context, String fileName)
    {
        String Result="";
        BufferedReader bufReader = null;
        try
        {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            bufReader=new BufferedReader(inputReader);
            String line="";
            while((line=bufReader.readLine())!=null)
                Result+=line;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            if (bufReader != null) {
                try { bufReader.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
        return Result;
    }

}
