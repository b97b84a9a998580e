package com.velnetor.walletlib.http.model;

/**
 * Footer row of a paged list; isLoading says whether more rows are being fetched.
 */
public class LoadMoreItem {

    /**
     * Does not extend BaseModel, so it has no response code.
     */
    public boolean isLoading;
}
