/*
 * Response model that adds a list of bank accounts to the fields inherited from BaseModel.
 */
package com.velnetor.walletlib.http.model;

import java.util.List;

public class BankListModel extends BaseModel {

    public List<BankAccount> bankList;
}
