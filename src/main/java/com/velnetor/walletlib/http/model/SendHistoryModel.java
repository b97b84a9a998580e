package com.velnetor.walletlib.http.model;

/**
 * Sent red packet history; only the common fields are read.
 */
public class SendHistoryModel extends BaseModel {
}
