package com.velnetor.walletlib.http.model;

/**
 * Answer to a recharge code request: the trade id the code is checked against.
 */
public class RechargeSmsResponse extends BaseModel {

    /**
     * Spelled trade_id, not in camelCase like its neighbours; keep the name as it stands.
     */
    public String trade_id;
}
