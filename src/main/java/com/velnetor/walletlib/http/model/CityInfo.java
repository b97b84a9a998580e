package com.velnetor.walletlib.http.model;

/**
 * One city: area code and name.
 */
public class CityInfo {

    /**
     * Same two fields as ProvinceInfo, kept as a separate class.
     */
    public String areacode;
    public String areaname;
}
