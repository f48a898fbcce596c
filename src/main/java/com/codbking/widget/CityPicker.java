/*
 * Shows three linked wheels for province, city and district, built from the data that
 * CityParseHelper loads. Each wheel has an Integer array of ids that runs parallel to its
 * displayed names, and the wheel's current item indexes that array. init must run before use: it
 * loads the data, turns the start location text into initial indices, builds the three id arrays
 * and positions the wheels. A province change rebuilds the city and district arrays and resets
 * both to their first entries, a city change rebuilds only the districts, and every change reports
 * the joined selection string.
 */
package com.codbking.widget;

import android.content.Context;

import com.codbking.widget.bean.CityBean;
import com.codbking.widget.bean.DistrictBean;
import com.codbking.widget.bean.ProvinceBean;
import com.codbking.widget.db.CityParseHelper;
import com.codbking.widget.genview.GenWheelText;
import com.codbking.widget.genview.WheelGeneralAdapter;
import com.codbking.widget.view.WheelView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市类型Picker，包括省市区
 */

public class CityPicker extends BaseWheelPick {

    private WheelView                     provinceView;//省份选择控件
    /**
     * Province ids in data order; index i matches the i-th name from getProvinceDisplayValue().
     */
    private Integer[]                     provinceArr;//省份id list
    private WheelView                     cityView;//城市选择控件
    private Integer[]                     cityArr;//城市id list
    private WheelView                     districtView;//地区选择控件
    private Integer[]                     districtArr;//地区id list
    private CityParseHelper cityPicker;
    private int startProvince=0;//开始选择时的默认省份
    private int startCity=0;//开始选择时的默认城市
    private int startDistrict=0;//开始选择时的默认地区
    private String startLocation="未填写";//默认的起始行政区域信息
    /**
     * getDistrictArr drops districts whose name equals this, so a district's wheel position can be
     * lower than its position in the data.
     */
    private final String CITY_LOC = "市辖区";//不在地区列表中显示的市辖区名称

    private OnCityPickChangeLisener onChangeLisener;

    public CityPicker(Context context) {
        super(context);
    }

    public void setOnChangeLisener(OnCityPickChangeLisener onChangeLisener){
        this.onChangeLisener=onChangeLisener;
    }

    public void setStartLocation(String startLocation){
        this.startLocation=startLocation;
    }

    /**
     * 根据起始的行政区域信息，查找其在省市区三级结构中的位置
     */
    private void parseStartLocation(){
        // Matching is by substring: a province, city or district is chosen when its name appears
        // anywhere in startLocation. No loop breaks, so the last match at each level wins, and a
        // level with no match keeps its previous index, which is 0 by default.
        for(int index=0;index<cityPicker.getProvinceBeanArrayList().size();index++){
            ProvinceBean provinceBean = cityPicker.getProvinceBeanArrayList().get(index);
            if(startLocation.contains(provinceBean.getName())){
                startProvince=index;
                List<CityBean> cityBeanList = provinceBean.getCityList();
                for(int cityIndex=0;cityIndex < cityBeanList.size();cityIndex++){
                    CityBean cityBean = cityBeanList.get(cityIndex);
                    if(startLocation.contains(cityBean.getName())){
                        startCity=cityIndex;
                        // 市辖区不在列表中，其后的地区下标需减一
                        boolean needDecrease = false;
                        // For districts [市辖区, A, B] with B in startLocation, the flag is set at
                        // index 0 and B's data index 2 becomes 1, its place in the wheel list [A,
                        // B].
                        for(int districtIndex=0;districtIndex<cityBean.getCityList().size();districtIndex++){
                            if(cityBean.getCityList().get(districtIndex).getName().contains(CITY_LOC)){
                                needDecrease = true;
                            }
                            DistrictBean districtBean=cityBean.getCityList().get(districtIndex);
                            if(startLocation.contains(districtBean.getName())){
                                startDistrict=districtIndex;
                                if(needDecrease){
                                    startDistrict--;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 必须调用的方法，在使用该控件之前
     */
    public void init(){

        genView=new GenWheelText(1,18,textColor);

        //加载组件
        provinceView=(WheelView) findViewById(R.id.province);
        cityView=(WheelView) findViewById(R.id.city);
        districtView=(WheelView) findViewById(R.id.district);

        // The data must be loaded before parseStartLocation, which walks the province list, and
        // before the id arrays, which are indexed with the parsed start indices.
        cityPicker=new CityParseHelper();
        cityPicker.initData(getContext());//获取省市区数据并解析成模型对象数据

        //根据起始的行政区域信息确定默认选项
        parseStartLocation();

        //构造省份数据数组，并赋值给provinceArr
        provinceArr=getProvinceArr().toArray(new Integer[0]);
        //根据选择的省份生成对应的城市数组
        cityArr=getCityArr(provinceArr[startProvince]).toArray(new Integer[0]);
        //根据选择的省份和城市生成对应的地区数组
        districtArr=getDistrictArr(provinceArr[startProvince],cityArr[startCity]).toArray(new Integer[0]);

        //为对应的组件添加滚动事件监听
        setWheelListener(provinceView, provinceArr,false);
        setWheelListener(cityView, cityArr,false);
        setWheelListener(districtView, districtArr,false);

        Logger.d("p:"+provinceArr.length+" c:"+cityArr.length+" d:"+districtArr.length);

        //设置对应组件的默认选项
        provinceView.setCurrentItem(startProvince);
        // Set after setWheelListener, using indices into the id arrays built above. The district
        // index already accounts for the dropped 市辖区 entry.
        cityView.setCurrentItem(startCity);
        districtView.setCurrentItem(startDistrict);
    }

    /**
     * 获取省数据
     */
    private ArrayList<Integer> getProvinceArr(){
        // The beans store ids as strings, and they are parsed to Integer here. The order follows
        // the province list, which getProvinceDisplayValue() also walks, so ids and names stay
        // aligned.
        ArrayList<Integer> provinceList=new ArrayList<>();
        for(ProvinceBean provinceBean:cityPicker.getProvinceBeanArrayList()){
            provinceList.add(Integer.valueOf(provinceBean.getId()));
        }
        return provinceList;
    }

    /**
     * 将省id换成省名称
     */
    private String getProvinceDisplayValue(int provinceId){
        // Compares against the id's decimal text and returns an empty string when no province
        // matches.
        for(ProvinceBean provinceBean:cityPicker.getProvinceBeanArrayList()){
            if(provinceBean.getId().equals(provinceId+"")){
                return provinceBean.getName();
            }
        }
        return "";
    }

    /**
     * 获取省名称数组
     */
    private String[] getProvinceDisplayValue(){
        ArrayList<String> provinceList=new ArrayList<>();
        for(ProvinceBean provinceBean:cityPicker.getProvinceBeanArrayList()){
            provinceList.add(provinceBean.getName());
        }
        return provinceList.toArray(new String[0]);
    }

    /**
     * 根据选定的省份,获取城市id list
     */
    private ArrayList<Integer> getCityArr(int provinceId) {
        // Collects the cities of every province whose id matches; an unknown id gives an empty
        // list.
        ArrayList<Integer> cityList = new ArrayList<>();
        for (ProvinceBean provinceBean : cityPicker.getProvinceBeanArrayList()) {
            if (provinceBean.getId().equals(provinceId + "")) {
                for (CityBean cityBean : provinceBean.getCityList()) {
                    cityList.add(Integer.valueOf(cityBean.getId()));
                }
            }
        }
        return cityList;
    }

    /**
     * 将cityId换成city名称
     */
    private String[] getCityDisplayValue(Integer[] cityId) {
        // Maps each id in order, so the result stays parallel to the given id array.
        ArrayList<String> cityList = new ArrayList<>();
        for (Integer id:cityId){
            cityList.add(getCityDisplayValue(id));
        }
        return cityList.toArray(new String[0]);
    }

    /**
     * Searches the cities of all provinces, not only the selected one, and returns an empty string
     * when none matches.
     */
    private String getCityDisplayValue(int cityId){
        for (ArrayList<CityBean> cityBeanList : cityPicker.getCityBeanArrayList()) {
            for (CityBean cityBean : cityBeanList) {
                if (cityBean.getId().equals(cityId + "")) {
                        return cityBean.getName();
                }
            }
        }
        return "";
    }

    /**
     * 根据选定的省份和城市,获取地区id list
     */
    private ArrayList<Integer> getDistrictArr(int provinceId, int cityId) {
        // Keeps only districts whose name is not exactly 市辖区, which is why parseStartLocation
        // shifts its index.
        ArrayList<Integer> districtList = new ArrayList<>();
        for (ProvinceBean provinceBean : cityPicker.getProvinceBeanArrayList()) {
            if (provinceBean.getId().equals(provinceId + "")) {
                for (CityBean cityBean : provinceBean.getCityList()) {
                    if (cityBean.getId().equals(cityId + "")) {
                        for (DistrictBean districtBean : cityBean.getCityList()) {
                            if(!districtBean.getName().equals(CITY_LOC)) {
                                districtList.add(Integer.valueOf(districtBean.getId()));
                            }
                        }
                    }
                }
            }
        }
        return districtList;
    }

    private String[] getDistrictDisplayValue(Integer[] districtId) {
        ArrayList<String> districtList = new ArrayList<>();
        for (Integer id:districtId){
            districtList.add(getDistrictDisplayValue(id));
        }
        return districtList.toArray(new String[0]);
    }

    /**
     * Searches every district of every city and returns null when the id is not found.
     */
    private String getDistrictDisplayValue(int districtId){
        for (ArrayList<ArrayList<DistrictBean>> districtBeanArrayListList : cityPicker.getDistrictBeanArrayList()) {
            for (ArrayList<DistrictBean> districtBeanArrayList : districtBeanArrayListList) {
                for (DistrictBean districtBean : districtBeanArrayList) {
                    if (districtBean.getId().equals(districtId + "")) {
                        return districtBean.getName();
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void setData(Object data[]) {

    }

    @Override
    protected String[] convertData(WheelView wv, Integer[] arr) {
        // Dispatches on which wheel is asking. The province branch ignores arr and lists all
        // province names in data order, which matches provinceArr. An unknown wheel gets an empty
        // array.
        if(wv==provinceView){
            return getProvinceDisplayValue();
        }else if(wv==cityView){
            return getCityDisplayValue(arr);
        }else if(wv==districtView){
            return getDistrictDisplayValue(arr);
        }
        return new String[0];
    }

    @Override
    protected int getLayout() {
        return R.layout.cbk_wheel_city_picker;
    }

    @Override
    protected int getItemHeight() {
        // All three wheels report the province wheel's item height.
        return provinceView.getItemHeight();
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {

    }

    private void setChangeCitySelect(int provinceId){
        // Replaces the id array first, then refills the existing adapter from it and resets to the
        // first city, so the wheel index and the array stay in step.
        cityArr=getCityArr(provinceId).toArray(new Integer[0]);
        WheelGeneralAdapter adapter=(WheelGeneralAdapter)cityView.getViewAdapter();
        adapter.setData(convertData(cityView,cityArr));
        cityView.setViewAdapter(adapter);
        cityView.setCurrentItem(0);
    }
    private void setChangeDistrictSelect(int provinceId,int cityId){
        // As with cities: rebuild the district ids, refill the adapter and select the first
        // district.
        districtArr=getDistrictArr(provinceId,cityId).toArray(new Integer[0]);
        WheelGeneralAdapter adapter=(WheelGeneralAdapter)districtView.getViewAdapter();
        adapter.setData(convertData(districtView,districtArr));
        districtView.setViewAdapter(adapter);
        districtView.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wv, int oldValue, int newValue) {
        // Both ids are read before any rebuild. cityId is used only for a city change, because
        // after a province change the city list is new and its first city, cityArr[0], drives the
        // districts.
        int provinceId=provinceArr[provinceView.getCurrentItem()];
        int cityId=cityArr[cityView.getCurrentItem()];
        if(wv==provinceView){
            setChangeCitySelect(provinceId);
            setChangeDistrictSelect(provinceId,cityArr[0]);
        }else if(wv==cityView){
            setChangeDistrictSelect(provinceId,cityId);
        }
        // Fires for any wheel, including the district wheel, after the dependent wheels have been
        // refreshed.
        if(onChangeLisener!=null) onChangeLisener.onChanged(getSelectCity());
    }

    /**
     * 获取选择后的省市区信息
     */
    public String getSelectCity(){
        String city=""+getProvinceDisplayValue(provinceArr[provinceView.getCurrentItem()]);
        // The city name is skipped when it equals the province name or is shorter than two
        // characters. For province P and city P, the result is P followed by the district name.
        String cityStr=getCityDisplayValue(cityArr[cityView.getCurrentItem()]);
        if(!cityStr.equals(city)&&cityStr.length()>=2){
            city+=cityStr;
        }
        city+=getDistrictDisplayValue(districtArr[districtView.getCurrentItem()]);
        Logger.d("selected:"+city);
        return city;
    }


    /**
     * 获取选择的省市区数据
     */
    public List<String> getSelectItems() {
        // Returns the province, city and district names at indices 0, 1 and 2, without the
        // duplicate-name check used by getSelectCity.
        List<String> items = new ArrayList<String>(3);
        items.add(0, getProvinceDisplayValue(provinceArr[provinceView.getCurrentItem()]));
        items.add(1, getCityDisplayValue(cityArr[cityView.getCurrentItem()]));
        items.add(2, getDistrictDisplayValue(districtArr[districtView.getCurrentItem()]));
        return items;
    }
}
