package com.velnetor.walletlib.http.model;

/**
 * One province: area code and name.
 */
public class ProvinceInfo {

    /**
     * Does not extend BaseModel; entries sit inside DepositInfoModel.provinceList.
     */
    public String areacode;
    public String areaname;
}
