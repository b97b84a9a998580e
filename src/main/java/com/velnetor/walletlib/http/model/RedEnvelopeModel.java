package com.velnetor.walletlib.http.model;

/**
 * A red packet's refund detail as shown on the trade detail screen.
 */
public class RedEnvelopeModel extends BaseModel {

    public String envelopeId;
    public String tradeName;
    /**
     * Amount in yuan as a string, like moneyYuan in TradeItemDetail.
     */
    public String moneyYuan;
    public String opTime;
    public String orderNo;
    public String status;
    public String remark;
}
