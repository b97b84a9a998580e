package com.velnetor.walletlib.http.model;

/**
 * Small change index answer; only the common fields are read.
 */
public class SmallChangeIndexModel extends BaseModel {
}
