package com.velnetor.walletlib.http.model;

import java.util.List;

/**
 * The branches of a bank in one city.
 */
public class BankBranch extends BaseModel {

    public List<Branch> bankArea;

    /**
     * Static, so it can be created without a BankBranch instance.
     */
    public static class Branch {
        public String bankname;//支行名称
    }
}
