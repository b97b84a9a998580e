package com.velnetor.walletlib.http.model;

/**
 * Common response fields; respstat "0000" means the request succeeded.
 */
public class BaseModel {

    public String respstat;//返回码
    public String respmsg;//返回信息

    public boolean isSuccess() {
        // Constant first, so a null respstat gives false instead of throwing.
        return "0000".equals(respstat);
    }
}
