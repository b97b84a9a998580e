package com.velnetor.walletlib.model;

/**
 * Province, city and branch chosen for a withdrawal; subBankType holds the branch name.
 */
public class BankAreaSelection {

    /**
     * Codes and names travel in pairs; change them together.
     */
    public String provinceCode;
    public String provinceName;
    public String cityCode;
    public String cityName;
    public String subBankType;//支行名称
}
