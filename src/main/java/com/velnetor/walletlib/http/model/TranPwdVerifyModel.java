package com.velnetor.walletlib.http.model;

/**
 * Token issued after a password or identity check, used to set a new pay password.
 */
public class TranPwdVerifyModel extends BaseModel {

    /**
     * Read it only when isSuccess is true.
     */
    public String valiToken;
}
