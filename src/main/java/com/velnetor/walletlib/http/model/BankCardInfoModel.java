package com.velnetor.walletlib.http.model;

/**
 * Bank found for a card number.
 */
public class BankCardInfoModel extends BaseModel {

    public String bankName;
    /**
     * AddCardFirstActivity passes this on to sendCardVerifyCode.
     */
    public String bankNo;//银行代码
}
