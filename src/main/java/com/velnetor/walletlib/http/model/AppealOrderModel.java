package com.velnetor.walletlib.http.model;

/**
 * Answer to an appeal request; only the common fields are read.
 */
public class AppealOrderModel extends BaseModel {
}
