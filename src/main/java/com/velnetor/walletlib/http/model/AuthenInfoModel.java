package com.velnetor.walletlib.http.model;

/**
 * The user's identity record; isAuthentication is 1 once verified.
 */
public class AuthenInfoModel extends BaseModel {

    /**
     * Compare with 1; any other value means not yet verified.
     */
    public int isAuthentication;//是否已实名认证 1:是
    public String realName;
    public String identityNo;
}
