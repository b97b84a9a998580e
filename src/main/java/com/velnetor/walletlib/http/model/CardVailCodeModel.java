package com.velnetor.walletlib.http.model;

/**
 * Answer to the bind-card code check; only the common fields are read.
 */
public class CardVailCodeModel extends BaseModel {
}
