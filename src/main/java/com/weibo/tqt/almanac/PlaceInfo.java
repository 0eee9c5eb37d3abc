/*
 * Holds a place's name, province and district, all null until set; only the name has a getter, so
 * province and district are write-only here.
 */
package com.weibo.tqt.almanac;

public class PlaceInfo {
    private String name = null;
    private String province = null;
    private String district = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
