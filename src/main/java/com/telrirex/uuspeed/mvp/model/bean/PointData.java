/*
 * Holds one point on a map of test results: coordinates, device and network names, string ping,
 * download and upload values, rank, rate, server and two "0"/other display flags. Two points count
 * as equal when their latitude and longitude match, and hashCode follows the same rule, so points
 * can be deduplicated in hash-based collections by location alone.
 */
package com.telrirex.uuspeed.mvp.model.bean;

/**
 * @Description: 数据点，包含图标数据和特殊UI信息
 */
public class PointData {

    //用户附加属性
    private String operator;

    public String getDistanceStr() {
        return distanceStr;
    }

    public void setDistanceStr(String distanceStr) {
        this.distanceStr = distanceStr;
    }

    private String distanceStr;

    public String getIsImg() {
        return isImg;
    }

    public void setIsImg(String isImg) {
        this.isImg = isImg;
    }

    /**
     * isImg and isMe start as the string "0", not null, so reading them before any setter call
     * gives "0".
     */
    private String isImg = "0";

    public String getIsMe() {
        return isMe;
    }

    public void setIsMe(String isMe) {
        this.isMe = isMe;
    }

    private String isMe = "0";

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }


    public String getTestAddr() {
        return testAddr;
    }

    public void setTestAddr(String testAddr) {
        this.testAddr = testAddr;
    }

    private String testAddr;

    /**
     * lat and lng alone decide equals and hashCode; changing them while the point sits in a
     * HashSet or HashMap key leaves the entry under its old hash.
     */
    private double lat;
    private double lng;
    private String device_name;
    private String ping_value;
    private String download_value;
    private String upload_value;
    private String test_time;
    /**
     * distance (an int) and distanceStr are separate fields, and nothing here keeps them in step.
     */
    private int distance;
    private String device_network;
    private String rate;
    private String rank;
    private String serverName;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getPing_value() {
        return ping_value;
    }

    public void setPing_value(String ping_value) {
        this.ping_value = ping_value;
    }

    public String getDownload_value() {
        return download_value;
    }

    public void setDownload_value(String download_value) {
        this.download_value = download_value;
    }

    public String getUpload_value() {
        return upload_value;
    }

    public void setUpload_value(String upload_value) {
        this.upload_value = upload_value;
    }

    public String getTest_time() {
        return test_time;
    }

    public void setTest_time(String test_time) {
        this.test_time = test_time;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getDevice_network() {
        return device_network;
    }

    public void setDevice_network(String device_network) {
        this.device_network = device_network;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    //经纬度对比为相同点
    public boolean equals(Object obj) {
        // Compares with ==, so NaN coordinates never match, not even on the same object, and every
        // other field is ignored: two tests at one spot from different devices are equal.
        if (obj instanceof PointData) {
            PointData pointData = (PointData) obj;
            return (this.lat == pointData.lat && this.lng == pointData.lng);
        }
        return false;
    }

    //与equals一致，仅由经纬度得出；加0.0使-0.0与0.0取得相同的值
    public int hashCode() {
        long latBits = Double.doubleToLongBits(lat + 0.0);
        long lngBits = Double.doubleToLongBits(lng + 0.0);
        // Example: lat 0.0 and lng 0.0 both give bits 0, so the hash is 31 × 0 + 0 = 0, and -0.0
        // yields the same. Larger values wrap around in int arithmetic.
        return 31 * (int) (latBits ^ (latBits >>> 32)) + (int) (lngBits ^ (lngBits >>> 32));
    }

    public String toString() {


        // Prints one value per line in the order below, with null fields shown as "null";
        // operator, testAddr, distanceStr, isImg and isMe are left out.
        StringBuffer sb = new StringBuffer();
        sb.append(device_name + "\n");
        sb.append(device_network + "\n");
        sb.append(distance + "\n");
        sb.append(download_value + "\n");
        sb.append(lat + "\n");
        sb.append(lng + "\n");
        sb.append(ping_value + "\n");
        sb.append(rank + "\n");
        sb.append(rate + "\n");
        sb.append(serverName + "\n");
        sb.append(test_time + "\n");
        sb.append(upload_value + "\n");

        return sb.toString();
    }
}
