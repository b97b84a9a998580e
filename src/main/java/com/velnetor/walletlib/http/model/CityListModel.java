package com.velnetor.walletlib.http.model;

import java.util.List;

/**
 * The cities of one province.
 */
public class CityListModel extends BaseModel {

    /**
     * Elements are CityInfo, which carries no response code of its own.
     */
    public List<CityInfo> cityList;
}
