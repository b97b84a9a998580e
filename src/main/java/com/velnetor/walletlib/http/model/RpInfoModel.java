package com.velnetor.walletlib.http.model;

import java.util.List;

/**
 * Red packet detail with one page of its receivers; flags are ints read as 0 or 1.
 */
public class RpInfoModel extends BaseModel {

    public int hasLeft;//是否还有剩余 0:已抢完
    public int type;//0:普通红包 1:拼手气红包
    public int envelopeStatus;//2:已过期
    public int isGroup;//是否群红包
    public int isSelf;//是否自己发的
    public int total;//红包总个数
    /**
     * Received count out of total, e.g. receTotal 4 of total 10 leaves 6 unopened.
     */
    public int receTotal;//已领取个数
    public int pageCount;

    public String custUid;
    public String username;
    public String avatar;
    public String content;//祝福语
    public String grabMoney;//自己抢到的金额
    public String totalMoney;
    public String recTotalMoney;//已领取金额
    public String grabTimes;//抢完用时

    public List<RpItemModel> receiveHistory;

    public static class RpItemModel {
        public String nickname;
        public String activateTime;
        public String moneyYuan;
        /**
         * Only 1 marks best luck.
         */
        public int isBLuck;//1:手气最佳
    }
}
