/*
 * initData reads the whole JSON with Gson in one pass, then builds the city and district lists
 * from the parsed beans; until it runs, all three getters return empty lists. Index p of the city
 * list, and indices p then c of the district list, belong to province p and its city c. These are
 * the beans' own lists, so a change made through one view shows in the other.
 */
package com.codbking.widget.db;

import android.content.Context;

import com.codbking.widget.bean.CityBean;
import com.codbking.widget.bean.DistrictBean;
import com.codbking.widget.bean.ProvinceBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads the provinces, their cities and the cities' districts from the asset file DATA_FILE
 * (a JSON array of {id, name, cityList: [{id, name, cityList: [{id, name}]}]}) and keeps them
 * as three parallel lists: provinces, the cities of each province, the districts of each city.
 */
public class CityParseHelper {

    public static final String DATA_FILE = "cbk_city.json";

    private ArrayList<ProvinceBean> provinceBeanArrayList = new ArrayList<>();
    private ArrayList<ArrayList<CityBean>> cityBeanArrayList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<DistrictBean>>> districtBeanArrayList = new ArrayList<>();

    public void initData(Context context) {
        // Try-with-resources closes both the reader and the stream even when parsing fails; the
        // file is decoded as UTF-8.
        try (InputStream in = context.getAssets().open(DATA_FILE);
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            ArrayList<ProvinceBean> provinces = new Gson().fromJson(reader,
                    new TypeToken<ArrayList<ProvinceBean>>() { }.getType());
            // Gson returns null for an empty document, and that becomes an empty list here.
            provinceBeanArrayList = provinces == null ? new ArrayList<ProvinceBean>() : provinces;
        } catch (IOException e) {
            // A missing or unreadable asset ends here as an unchecked exception that carries the
            // IO cause.
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        // The lists are rebuilt from scratch, so a second call does not append to the results of
        // the first.
        cityBeanArrayList = new ArrayList<>();
        districtBeanArrayList = new ArrayList<>();
        for (ProvinceBean province : provinceBeanArrayList) {
            cityBeanArrayList.add(province.getCityList());
            ArrayList<ArrayList<DistrictBean>> districts = new ArrayList<>();
            for (CityBean city : province.getCityList()) {
                districts.add(city.getCityList());
            }
            districtBeanArrayList.add(districts);
        }
    }

    public ArrayList<ProvinceBean> getProvinceBeanArrayList() {
        return provinceBeanArrayList;
    }

    public ArrayList<ArrayList<CityBean>> getCityBeanArrayList() {
        return cityBeanArrayList;
    }

    public ArrayList<ArrayList<ArrayList<DistrictBean>>> getDistrictBeanArrayList() {
        return districtBeanArrayList;
    }
}
