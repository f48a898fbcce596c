package com.codbking.widget.bean;

import java.util.ArrayList;

/**
 * A city of a province and its districts (cityList holds the districts).
 */
public class CityBean {

    private String id;
    private String name;
    private ArrayList<DistrictBean> cityList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<DistrictBean> getCityList() {
        return cityList;
    }
}
