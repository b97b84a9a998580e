package com.velnetor.walletlib.http.model;

/**
 * Answer to the find-password code request: the token the code is checked against.
 */
public class FindTranPwdSendCodeModel extends BaseModel {

    /**
     * Same role as CardSendCodeModel.mobileToken, but for the find-password flow.
     */
    public String mobileToken;
}
