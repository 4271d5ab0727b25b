package com.quanolio.weicai.model;

import java.util.List;

/**
 * 省份: one entry of the area list in assets/city.json, with its cities.
 */
public class Province {
    private String areaId;
    private String areaName;
    private List<City> cities;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<City> getCities() {
        return cities;
    }
}
