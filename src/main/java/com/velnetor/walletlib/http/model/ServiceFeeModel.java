/*
 * Response model that adds a single service fee value, held as a string.
 */
package com.velnetor.walletlib.http.model;

public class ServiceFeeModel extends BaseModel {
    /**
     * 套现手续费
     */
    public String serviceFee;
}
