package com.velnetor.walletlib.http.model;

import java.util.List;

/**
 * The user's bound bank cards and whether the user is new.
 */
public class AccountListModel extends BaseModel {

    /**
     * May be null; BankSettingActivity checks it before copying.
     */
    public List<BankAccount> accountList;

    public int isNewUser;//1:新用户
}
