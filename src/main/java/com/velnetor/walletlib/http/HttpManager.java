package com.velnetor.walletlib.http;

import android.content.Context;
import android.os.Build;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.utils.Base64;
import com.velnetor.tools.utils.DesUtil;
import com.velnetor.tools.utils.RequireInfoUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ThreadUtil;
import com.velnetor.walletlib.http.model.BaseModel;
import com.velnetor.walletlib.http.model.RpInfoModel;
import com.velnetor.walletlib.http.model.AuthenInfoModel;
import com.velnetor.walletlib.http.model.AppealOrderModel;
import com.velnetor.walletlib.http.model.BankCardInfoModel;
import com.velnetor.walletlib.http.model.BankBranch;
import com.velnetor.walletlib.http.model.CardVailCodeModel;
import com.velnetor.walletlib.http.model.CardSendCodeModel;
import com.velnetor.walletlib.http.model.AccountListModel;
import com.velnetor.walletlib.http.model.TranPwdVerifyModel;
import com.velnetor.walletlib.http.model.CityListModel;
import com.velnetor.walletlib.http.model.FindTranPwdSendCodeModel;
import com.velnetor.walletlib.http.model.ReceiveHistoryModel;
import com.velnetor.walletlib.http.model.DepositInfoModel;
import com.velnetor.walletlib.http.model.RedEnvelopeModel;
import com.velnetor.walletlib.http.model.SmallChangeIndexModel;
import com.velnetor.walletlib.http.model.SendHistoryModel;
import com.velnetor.walletlib.http.model.ServiceFeeModel;
import com.velnetor.walletlib.http.model.BankListModel;
import com.velnetor.walletlib.http.model.TradeDetailListModel;

import java.util.HashMap;
import java.util.Map;

public class HttpManager {
    //版本号
    private static String sdkVersion = "1.3.8";

    /**
     * 查询用户是否开通钱包
     */
    public static void isWallet(Context context, String custUid, String thirdToken, OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, "api/v3/wallet/ifWallet.shtml", params, callBack);
    }

    /**
     * 获取钱包首页
     */
    public static void loadWalletIndex(Context context, String custUid, String thirdToken,
                                       String nickName, String headUrl, OkHttpModelCallBack callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        if (StringUtil.isNotEmpty(nickName)) {
            params.put("nickName", nickName);
        }
        if (StringUtil.isNotEmpty(headUrl) && headUrl.startsWith("http")) {
            params.put("avatarUrl", Base64.encode(headUrl.getBytes()));
        }
        OkHttpWork.getInstance().post(context, "api/v1/wallet/index.shtml", params, callBack);
    }

    /**
     * 获取钱包充值信息
     */
    public static void getChargeInfo(Context context, String custUid, String thirdToken, OkHttpModelCallBack callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/account/chargeInfo.shtml", params, callBack);
    }

    /**
     * 发送钱包充值验证码
     */
    public static void sendChargeCode(Context context, String custUid, String thirdToken, String bankCardNo,
                                      String amount, OkHttpModelCallBack callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("bankCardNo", bankCardNo);
        params.put("amount", amount);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/account/chargeSendCode.shtml", params, callBack);
    }

    /**
     * 钱包充值 验证验证码
     *
     * @param tradeId   订单号
     * @param tradeCode 验证码
     */
    public static void verifyChargeCode(Context context, String custUid, String thirdToken, String tradeId,
                                        String tradeCode, OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("tradeId", tradeId);
        params.put("tradeCode", tradeCode);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/account/chargeValiCode.shtml", params, callBack);
    }

    /**
     * 绑定钱包 验证银行卡信息
     *
     * @param bankCardNo 银行卡号
     */
    public static void verifyBankInfo(Context context, String custUid, String thirdToken, String bankCardNo,
                                      OkHttpModelCallBack<BankCardInfoModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("bankCardNo", bankCardNo);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/bindCard/vailBankInfo.shtml", params, callBack);
    }

    /**
     * 获取已绑定的银行卡列表
     */
    public static void getAccountList(Context context, String custUid, String thirdToken, OkHttpModelCallBack<AccountListModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/account/myAccountList.shtml", params, callBack);
    }

    /**
     * 获取银行列表
     */
    public static void getBankList(Context context, String custUid, String thirdToken, OkHttpModelCallBack<BankListModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/banklist.shtml", params, callBack);
    }

    /**
     * 获取零钱首页信息
     */
    public static void getSmallChangeIndex(Context context, String custUid, String thirdToken, OkHttpModelCallBack<SmallChangeIndexModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/sc/index.shtml", params, callBack);
    }

    /**
     * 设置钱包支付密码
     */
    public static void setTradePassword(Context context, String custUid, String thirdToken, String aesTranpwd,
                                        OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("aesTranPwd", DesUtil.encrypt(aesTranpwd, "DES_KEY_PLACEHOLDER"));
        OkHttpWork.getInstance().post(context, "api/v1/wallet/bindCard/setTranPwd.shtml", params, callBack);
    }

    /**
     * 设置零钱支付密码
     */
    public static void setSmallChangeTradePassword(Context context, String custUid, String thirdToken, String valiToken,
                                                   String aesTranpwd, OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("valiToken", valiToken);
        params.put("aesTranPwd", DesUtil.encrypt(aesTranpwd, "DES_KEY_PLACEHOLDER"));
        OkHttpWork.getInstance().post(context, "api/v1/wallet/sc/setTranPwd.shtml", params, callBack);
    }


    /**
     * 绑卡获取验证码
     */
    public static void sendCardVerifyCode(Context context, String custUid, String thirdToken, String realName, String identityNo,
                                          String bankCardNo, String bankNo, String mobileNo, OkHttpModelCallBack<CardSendCodeModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("realName", realName);
        params.put("identityNo", identityNo);
        params.put("bankCardNo", bankCardNo);
        params.put("bankNo", bankNo);
        params.put("mobileNo", mobileNo);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/bindCard/vailCardSendCode.shtml", params, callBack);
    }


    /**
     * 零钱重置支付密码 验证姓名身份证号
     */
    public static void findTradePasswordByInfo(Context context, String custUid, String thirdToken, String realName, String identityNo,
                                               OkHttpModelCallBack<TranPwdVerifyModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("realName", realName);
        params.put("identityNo", identityNo);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/sc/findTranPwdByInfo.shtml", params, callBack);

    }

    /**
     * 解绑银行卡
     */
    public static void unbindCard(Context context, String custUid, String thirdToken, String tranPwd, String bankcardNo,
                                  OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("tranPwd", DesUtil.encrypt(tranPwd, "DES_KEY_PLACEHOLDER"));
        params.put("bankcardno", bankcardNo);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/account/unBinding.shtml", params, callBack);

    }

    /**
     * 零钱更新用户信息
     */
    public static void updateUserInfo(Context context, String custUid, String thirdToken, String realName, String identityNo,
                                      OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("realName", realName);
        params.put("identityNo", identityNo);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/unCenter/updateUserInfo.shtml", params, callBack);
    }

    /**
     * 零钱保存用户信息
     */
    public static void saveSmallChangeUserInfo(Context context, String custUid, String thirdToken, String realName, String identityNo,
                                               String aesTranPwd, OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("realName", realName);
        params.put("identityNo", identityNo);
        params.put("aesTranPwd", DesUtil.encrypt(aesTranPwd, "DES_KEY_PLACEHOLDER"));
        OkHttpWork.getInstance().post(context, "api/v1/wallet/sc/saveUserInfo.shtml", params, callBack);
    }


    /**
     * 获取账单信息
     */
    public static void getTradeHistory(Context context, String custUid, String thirdToken, int month, int page, int accountType,
                                       OkHttpModelCallBack<TradeDetailListModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("dateType", month);
        params.put("page", page);
        params.put("accountType", accountType);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/account/tradeHistory.shtml", params, callBack);
    }


    /**
     * 申请维权
     */
    public static void appealOrder(Context context, String custUid, String thirdToken, String orderNo,
                                   OkHttpModelCallBack<AppealOrderModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("orderNo", orderNo);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/order/appealOrder.shtml", params, callBack);
    }

    /**
     * 应答提问
     */
    public static void questionOrder(Context context, String custUid, String thirdToken, String orderNo,
                                     OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("orderNo", orderNo);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/order/questionOrder.shtml", params, callBack);
    }


    /**
     * 获取红包信息
     *
     * @param custUid     customerId
     * @param envelopeId  红包id
     */
    public static void getRedEnvelopeById(Context context, String custUid, String thirdToken, String envelopeId,
                                          OkHttpModelCallBack<RedEnvelopeModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("envelopeId", envelopeId);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/queryRedEnvelopeById.shtml", params, callBack);
    }

    /**
     * 发红包历史
     */
    public static void getSendHistory(Context context, String custUid, String thirdToken, int page, int pageSize,
                                      OkHttpModelCallBack<SendHistoryModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("page", page);
        params.put("pageSize", pageSize);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/redEnvelope/sendHistory.shtml", params, callBack);
    }

    /**
     * 收红包历史
     */
    public static void getReceiveHistory(Context context, String custUid, String thirdToken, int page, int pageSize,
                                         OkHttpModelCallBack<ReceiveHistoryModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("page", page);
        params.put("pageSize", pageSize);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/redEnvelope/receiveHistory.shtml", params, callBack);
    }

    /**
     * 请求短信验证码（找回零钱支付密码）
     */
    public static void sendFindTradePasswordCode(Context context, String custUid, String thirdToken, String realName, String identityNo,
                                                 String mobileNo, OkHttpModelCallBack<FindTranPwdSendCodeModel> callBack) {
        Map<String, Object> map = buildBaseParams();
        map.put("custUid", custUid);
        map.put("thirdToken", thirdToken);
        map.put("realName", realName);
        map.put("identityNo", identityNo);
        map.put("mobileNo", mobileNo);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/sc/findTranPwdSendCode.shtml", map, callBack);

    }

    /**
     * 零钱找回密码验证验证码
     */
    public static void verifyFindTradePasswordCode(Context context, String custUid, String thirdToken, String mobileToken, String phoneCode,
                                                   OkHttpModelCallBack<TranPwdVerifyModel> callBack) {
        Map<String, Object> map = buildBaseParams();
        map.put("custUid", custUid);
        map.put("thirdToken", thirdToken);
        map.put("mobileToken", mobileToken);
        map.put("phoneCode", phoneCode);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/sc/findTranPwdvaliCode.shtml", map, callBack);
    }


    /**
     * 获取红包详情
     *
     * @param custUid     customerId
     * @param envelopeId  红包id
     */
    public static void getRedEnvelopeDetail(Context context, String custUid, String thirdToken, String envelopeId, int page,
                                            OkHttpModelCallBack<RpInfoModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("envelopeId", envelopeId);
        params.put("page", page);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/redDetai.shtml", params, callBack);
    }

    /**
     * 分账首页信息
     */
    public static void getUnCenterIndex(Context context, String custUid, String thirdToken, OkHttpModelCallBack<AuthenInfoModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/unCenter/index.shtml", params, callBack);
    }


    /**
     * 绑卡验证验证码
     */
    public static void verifyCardCode(Context context, String custUid, String thirdToken, String mobileToken, String phoneCode,
                                      OkHttpModelCallBack<CardVailCodeModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("mobileToken", mobileToken);
        params.put("phoneCode", phoneCode);
        OkHttpWork.getInstance().post(context, "api/v1/wallet/bindCard/vailCardVailCode.shtml", params, callBack);
    }

    /**
     * 获取提现信息
     */
    public static void getRedeemInfo(Context context, String custUid, String thirdToken, OkHttpModelCallBack<DepositInfoModel> callBack){
        Map<String,Object> params = buildBaseParams();
        params.put("custUid",custUid);
        params.put("thirdToken",thirdToken);
        OkHttpWork.getInstance().post(context,"api/v1/wallet/account/redeemInfo.shtml",params,callBack);
    }

    /**
     * 快速提现
     */

    public static void quickRedeem(Context context, String custUid, String thirdToken, String bankCardNo, String balance,
                                   String provinceCode, String provinceName, String cityCode, String cityName,
                                   String inBankName, String aesTranPwd, int fee, OkHttpModelCallBack<BaseModel> callBack){
        Map<String,Object> params = buildBaseParams();
        params.put("custUid",custUid);
        params.put("thirdToken",thirdToken);
        params.put("bankCardNo",bankCardNo);
        params.put("balance", StringUtil.formatMoney(balance));
        params.put("provinceCode",provinceCode);
        params.put("provinceName",provinceName);
        params.put("cityCode",cityCode);
        params.put("cityName",cityName);
        params.put("subBranch",inBankName);
        params.put("tradepwd", DesUtil.encrypt(aesTranPwd, "DES_KEY_PLACEHOLDER"));
        if(fee==1){
            OkHttpWork.getInstance().post(context, "api/v1/wallet/account/newQuickRedeemForFee.shtml",params,callBack);
        }else{
            OkHttpWork.getInstance().post(context,"api/v1/wallet/account/quickRedeem.shtml",params,callBack);
        }
    }

    /**
     * 快速提现（不含开户行省市及支行信息）
     */
    public static void quickRedeemWithoutBranch(Context context, String custUid, String thirdToken, String bankCardNo, String balance,
                                                String aesTranPwd, int fee, OkHttpModelCallBack<BaseModel> callBack){
        Map<String,Object> params = buildBaseParams();
        params.put("custUid",custUid);
        params.put("thirdToken",thirdToken);
        params.put("bankCardNo",bankCardNo);
        params.put("balance",StringUtil.formatMoney(balance));
        params.put("tradepwd",DesUtil.encrypt(aesTranPwd,"DES_KEY_PLACEHOLDER"));
        if(fee==1){
            OkHttpWork.getInstance().post(context,"api/v1/wallet/account/newQuickRedeemForFee.shtml",params,callBack);
        }else{
            OkHttpWork.getInstance().post(context,"api/v1/wallet/account/quickRedeem.shtml",params,callBack);
        }
    }

    /**
     * 普通提现
     */
    public static void redeem(Context context, String custUid, String thirdToken, String bankCardNo, String balance,
                              String aesTranPwd, int fee, int redeemType, OkHttpModelCallBack<BaseModel> callBack){
        Map<String,Object> params = buildBaseParams();
        params.put("custUid",custUid);
        params.put("thirdToken",thirdToken);
        params.put("bankCardNo",bankCardNo);
        params.put("balance",StringUtil.formatMoney(balance));
        params.put("tradepwd",DesUtil.encrypt(aesTranPwd,"DES_KEY_PLACEHOLDER"));
        if(fee==1){
            OkHttpWork.getInstance().post(context,"api/v1/wallet/account/newOrdinaryRedeemForFee.shtml",params,callBack);
        }else{
            params.put("redeemType",redeemType);
            OkHttpWork.getInstance().post(context,"api/v1/wallet/account/redeem.shtml",params,callBack);
        }
    }

    /**
     * 获取市列表
     */
    public static void getCityList(Context context, String custUid, String thirdToken, String provinceCode, OkHttpModelCallBack<CityListModel> callBack){
        Map<String, Object> params = buildBaseParams();
        params.put("custUid",custUid);
        params.put("thirdToken",thirdToken);
        params.put("provinceCode",provinceCode);
        OkHttpWork.getInstance().post(context,"api/v1/wallet/cityList.shtml",params,callBack);
    }

    /**
     * 获取支行列表
     */
    public static void getBranchList(Context context, String custUid, String thirdToken, String provinceCode, String cityCode, String bankCode, OkHttpModelCallBack<BankBranch> callBack){
        Map<String, Object> params = buildBaseParams();
        params.put("custUid",custUid);
        params.put("thirdToken",thirdToken);
        params.put("provinceCode",provinceCode);
        params.put("cityCode",cityCode);
        params.put("bankCode",bankCode);
        OkHttpWork.getInstance().post(context,"api/v1/wallet/branchList.shtml",params,callBack);
    }

    /**
     * 获取手续费
     */
    public static void getServiceFeeTrial(Context context, String money, String custUid, String thirdToken, OkHttpModelCallBack<ServiceFeeModel> callBack){
        Map<String, Object> params = buildBaseParams();
        params.put("custUid",custUid);
        params.put("thirdToken",thirdToken);
        params.put("money",money);
        OkHttpWork.getInstance().post(context,"api/v1/wallet/account/serviceFeeTrial.shtml",params,callBack);
    }

    /**
     * 校验交易密码
     */
    public static void verifyTradePassword(Context context, String custUid, String thirdToken,
                                           String aesTranPwd, OkHttpModelCallBack<TranPwdVerifyModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("aesTranPwd", DesUtil.encrypt(aesTranPwd, "DES_KEY_PLACEHOLDER"));
        OkHttpWork.getInstance().post(context, "api/v1/wallet/account/valiTranPwd.shtml", params, callBack);
    }

    /**
     * 公客参数
     */
    private static Map<String, Object> buildBaseParams() {
        Map<String, Object> map = new HashMap<>();

        String partnerId = JrmfClient.getPartnerid();
        if(StringUtil.isEmpty(partnerId)){
            throw new IllegalStateException("partner_id 不能为空");
        }

        map.put("partnerId", partnerId);
        map.put("deviceType", "android");
        map.put("sdkVersion", sdkVersion);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);

        map.put("deviceId", RequireInfoUtil.getDeviceID());//IMEI码
        map.put("deviceSerialNum", RequireInfoUtil.getSerialNum());  //SN码
        map.put("deviceUUID", RequireInfoUtil.getDevideUUID());  //设备UUID

        if(JrmfClient.isDynamicVail()){
            map.put("valiAuth","1");
        }

        return map;
    }


    /**
     * 初始化构造常用数据
     */
    public static void init(final Context context) {
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                //1.请求参数
                String deviceIMEI = RequireInfoUtil.getMobileIMEI(context);
                String deviceType = RequireInfoUtil.getMobileModel();
                String sysVersion = RequireInfoUtil.getMobileSystemVersion();
                String sdkVersion = HttpManager.sdkVersion;
                String appName = RequireInfoUtil.getApplicationName(context);
                String location = RequireInfoUtil.getLocation(context);
                String partnerId = RequireInfoUtil.getPartnerId();
                String custId = RequireInfoUtil.getUserId(context);
                String deviceUUID = RequireInfoUtil.getDevideUUID();
                String sdkName = "钱包SDK";

                //2.构造请求体
                Map<String, Object> map = new HashMap<>();
                map.put("deviceIMEI", deviceIMEI);
                map.put("deviceType", deviceType);
                map.put("sysVersion", sysVersion);

                map.put("sdkVersion", sdkVersion);
                map.put("appName", appName);
                map.put("location", location);

                map.put("partnerId", partnerId);
                map.put("custUid", custId);
                map.put("deviceuuid", deviceUUID);
                map.put("sdkName", sdkName);

                OkHttpWork.getInstance().uploadConent("https://api-collection.example/api/v1/mobileDate/collectData.shtml", map);
            }
        });
    }


}
