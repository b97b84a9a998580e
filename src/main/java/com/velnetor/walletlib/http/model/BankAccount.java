package com.velnetor.walletlib.http.model;

/**
 * One bound bank card, with the opening province and city once a transfer has succeeded.
 */
public class BankAccount extends BaseModel {

    public String bankName;//银行名称
    public String bankCardNoDesc;//卡号描述（尾号）
    public String logo_url;//银行图标
    public String bankCardNo;//银行卡号
    public String bankNo;//银行代码
    /**
     * Kept as a string; parse it before comparing it with an amount.
     */
    public String payOrderlimit;//单笔充值限额
    public int isTransferSuc;//是否转账成功过 1:是
    public String provinceName;
    public String provinceCode;
    public String cityName;
    public String cityCode;
}
