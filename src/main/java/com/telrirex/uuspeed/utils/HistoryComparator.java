/*
 * Orders HistoryData records by one chosen column: download, upload, ping, time or network.
 * compareWay picks ascending (false) or descending (true). Numeric columns compare by the sign of
 * their difference. The network column compares the display text built by getNetString.
 */
package com.telrirex.uuspeed.utils;

import com.telrirex.uuspeed.mvp.model.bean.HistoryData;

import java.util.Comparator;

public class HistoryComparator implements Comparator<HistoryData> {
    private int compareType;
    /**
     * false sorts ascending and true sorts descending, for every type except the default branch.
     */
    private boolean compareWay; // 升降序
    public static final int COMPARE_NET = 0;
    public static final int COMPARE_TIME = 1;
    public static final int COMPARE_PING = 2;
    public static final int COMPARE_UP = 3;
    public static final int COMPARE_DOWN = 4;

    /**
     * compareType should be one of the COMPARE_ constants; any other value falls to the
     * newest-first default.
     */
    public HistoryComparator(int compareType, boolean compareWay){
        this.compareType = compareType;
        this.compareWay = compareWay;
    }

    @Override
    public int compare(HistoryData o1, HistoryData o2) {
        switch (compareType){
            case COMPARE_DOWN:
                // Equal values return 0, and otherwise only the sign is kept. For example, down 50
                // vs 30 in ascending order gives 1, so 30 sorts first.
                if(o1.getDown()-o2.getDown() == 0){
                    return 0;
                }
                if(!compareWay){
                    return o1.getDown()-o2.getDown() >= 0 ? 1 : -1;
                }else{
                    return o2.getDown()-o1.getDown() >= 0 ? 1 : -1;
                }
            case COMPARE_UP:
                if(o1.getUp()-o2.getUp() == 0){
                    return 0;
                }
                if(!compareWay){
                    return o1.getUp()-o2.getUp() >= 0 ? 1 : -1;
                }else{
                    return o2.getUp()-o1.getUp() >= 0 ? 1 : -1;
                }
            case COMPARE_PING:
                if(o1.getPing()-o2.getPing() == 0){
                    return 0;
                }
                if(!compareWay){
                    return o1.getPing()-o2.getPing() >= 0 ? 1 : -1;
                }else{
                    return o2.getPing()-o1.getPing() >= 0 ? 1 : -1;
                }
            case COMPARE_TIME:
                // The equality test is written o2 minus o1 here, but any zero difference still
                // returns 0 as in the other cases.
                if(o2.getTime()-o1.getTime() == 0){
                    return 0;
                }
                if(!compareWay){
                    return o1.getTime()-o2.getTime() >= 0 ? 1 : -1;
                }else{
                    return o2.getTime()-o1.getTime() >= 0 ? 1 : -1;
                }
            case COMPARE_NET:
                if(!compareWay){
                    // Plain String.compareTo on the display text, so entries sort by network type
                    // first and then by name or operator.
                    return getNetString(o1).compareTo(getNetString(o2));
                }else{
                    return getNetString(o2).compareTo(getNetString(o1));
                }
            default:
                // unknown type: newest first
                if(o2.getTime()-o1.getTime() == 0){
                    return 0;
                }
                return o2.getTime()-o1.getTime() >= 0 ? 1 : -1;
        }
    }

    /**
     * Builds "WIFI\n<name>" when the Wi-Fi name is non-empty and not the location-permission
     * prompt text, and plain "WIFI" otherwise. UNKNOWN maps to a fixed label, and any other type
     * gives type plus newline plus operator.
     */
    public static String getNetString(HistoryData data){

        if("WIFI".equals(data.getNetType())){
            if((data.getNetName() != null && !data.getNetName().equals("")) && !data.getNetName().equals("请开启定位,测试结果会更准确")) {
                return data.getNetType() + "\n" + data.getNetName();
            }else {
                return data.getNetType();
            }
        }else{
            if("UNKNOWN".equals(data.getNetType())) {
                return "未知";
            }else {
                return data.getNetType() + "\n" + data.getOperator();
            }
        }
    }
}
