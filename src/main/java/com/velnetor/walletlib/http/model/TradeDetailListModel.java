/*
 * Response model that carries a list of trade detail items together with an integer page count.
 */
package com.velnetor.walletlib.http.model;

import java.util.List;

public class TradeDetailListModel extends BaseModel {

    public List<TradeItemDetail> details;

    public int pageCount;
}
