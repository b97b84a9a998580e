package com.velnetor.walletlib.http.model;

/**
 * Answer to the bind-card code request: the token the code is checked against.
 */
public class CardSendCodeModel extends BaseModel {

    /**
     * Stored by AddCardFirstActivity; confirm refuses to verify while it is empty.
     */
    public String mobileToken;
}
