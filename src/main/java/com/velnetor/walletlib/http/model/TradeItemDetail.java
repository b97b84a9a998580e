package com.velnetor.walletlib.http.model;

/**
 * One row of the trade history; every field is a string as the server sends it.
 */
public class TradeItemDetail {

    /**
     * A plain string, so compare it with equals against "in" or "out", not with ==.
     */
    public String opType;//in:收入 out:支出
    public String opTime;
    public String orderNo;
    public String moneyYuan;
    public String transferType;
    public String charge;//手续费
    public String tradeName;
    public String remark;
    public String bankName;
    public String bankCardNo;
    public String payTypeDesc;
    public String status;
    public String dateMonth;//所属月份
    public String name;
}
