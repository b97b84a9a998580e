package com.velnetor.walletlib.http.model;

/**
 * Wallet summary; flag fields are ints read as 0 or 1 rather than booleans.
 */
public class WalletBalanceModel extends BaseModel {

    public String balance;//钱包余额
    public String freezeBlance;//冻结金额
    public int userCardCount;//绑定银行卡数量
    public boolean freezeExist;//是否存在冻结金额
    public int isHasPwd;    // 是否设置过支付密码 0：未设置,1:已设置
    public int isSupportRedEnvelope;//是否支持红包业务
    public int serviceChargeRedeem;// 快速提现是否要收取手续费 1:要收取 0：不收取
    public int isSupportQuickRedeem;//是否支持快速提现

    //状态值, 目前只有两种:0新用户,1老用户     首次请求默认为0
    public int inType = 0;
}
