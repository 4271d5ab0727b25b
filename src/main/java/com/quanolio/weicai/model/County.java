package com.quanolio.weicai.model;

/**
 * 区县: one county of a City in assets/city.json.
 */
public class County {
    private String areaName;
    private String cityId;

    public String getAreaName() {
        return areaName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
