/*
 * One province from the city JSON, filled by Gson in CityParseHelper; getCityList hands out the
 * list field itself rather than a copy.
 */
package com.codbking.widget.bean;

import java.util.ArrayList;

/**
 * A province (or municipality) and its cities.
 */
public class ProvinceBean {

    private String id;
    private String name;
    private ArrayList<CityBean> cityList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CityBean> getCityList() {
        return cityList;
    }
}
