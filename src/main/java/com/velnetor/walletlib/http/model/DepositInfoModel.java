package com.velnetor.walletlib.http.model;

import java.util.List;

/**
 * Withdrawal page data: cards, limits and amounts as strings, and the province list.
 */
public class DepositInfoModel extends BaseModel {

    public List<BankAccount> accountList;

    public String redeemDesc;//提现说明
    public String redeemDesc1;//到账时间说明
    /**
     * These amounts are strings; parse them before comparing, e.g. redeemMin against
     * redeemMoneyLeft.
     */
    public String balance;//余额
    public String redeemMoneyLeft;//剩余可提现金额
    public String quickRedeemMoneyLeft;//剩余可快速提现金额
    public String maxDayQuickRedeemMoney;//每日快速提现上限
    public String onlineBankingBalance;//网银余额
    public String redeemMin;//最低提现金额
    public int isNewUser;//1:新用户

    public List<ProvinceInfo> provinceList;
}
