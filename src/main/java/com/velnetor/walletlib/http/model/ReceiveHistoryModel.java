package com.velnetor.walletlib.http.model;

/**
 * Received red packet history; only the common fields are read.
 */
public class ReceiveHistoryModel extends BaseModel {
}
