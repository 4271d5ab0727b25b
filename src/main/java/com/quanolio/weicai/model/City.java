package com.quanolio.weicai.model;

import java.util.List;

/**
 * 城市: one city of a Province in assets/city.json, with its counties.
 */
public class City {
    private String areaId;
    private String areaName;
    private String provinceId;
    private List<County> counties;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public List<County> getCounties() {
        return counties;
    }
}
