package com.codbking.widget.bean;

/**
 * A district (county) of a city; the id is its decimal administrative code.
 */
public class DistrictBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
