package com.velnetor.walletlib;

import static com.velnetor.walletlib.WithdrawTest.API;
import static com.velnetor.walletlib.WithdrawTest.OK;
import static com.velnetor.walletlib.WithdrawTest.dialog;
import static com.velnetor.walletlib.WithdrawTest.enterPwd;
import static com.velnetor.walletlib.WithdrawTest.txt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.velnetor.walletlib.ui.RechargeActivity;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Recharge by card; the SMS code is typed into the same password dialog.
 */
public class RechargeTest extends WalletTestBase {

    private static final String CARD = "{\"bankName\":\"东方银行\",\"bankCardNoDesc\":\"1234\","
            + "\"bankCardNo\":\"6222001\",\"payOrderlimit\":\"500\"}";

    /**
     * The screen requests chargeInfo as it opens, so the card list is queued before it starts.
     */
    private RechargeActivity openRecharge(String cards) throws Exception {
        reply("{\"respstat\":\"0000\",\"accountList\":[" + cards + "]}");
        Activity host = open(Activity.class, null);
        RechargeActivity.start(host);
        RechargeActivity a = openStarted(host, RechargeActivity.class);
        assertEquals(API + "account/chargeInfo.shtml", take().getPath());
        return a;
    }

    @Test
    public void rechargesWithSmsCode() throws Exception {
        RechargeActivity a = openRecharge(CARD);
        assertEquals("东方银行", text(a, R.id.tv_cardName));
        type(a, R.id.cet_money, "100");
        // Next sends chargeSendCode; its trade_id comes back as tradeId together with the code.
        reply("{\"respstat\":\"0000\",\"trade_id\":\"T9\"}");
        click(a, R.id.btn_next);
        RecordedRequest r = take();
        Map<String, String> f = form(r);
        assertEquals(API + "account/chargeSendCode.shtml", r.getPath());
        assertEquals("6222001", f.get("bankCardNo"));
        assertEquals("100", f.get("amount"));
        View pwd = dialog(a, "PasswordDialogFragment");
        assertEquals("请输入短信验证码", txt(pwd, R.id.tv_title));
        // The amount is shown as typed, after the ￥ sign, with no decimals added.
        assertEquals("￥100", txt(pwd, R.id.tv_money));
        reply(OK);
        // These six digits are the SMS code and are sent as typed, not DES-encoded.
        enterPwd(a, "654321");
        settle();
        r = take();
        f = form(r);
        assertEquals(API + "account/chargeValiCode.shtml", r.getPath());
        assertEquals("T9", f.get("tradeId"));
        assertEquals("654321", f.get("tradeCode"));
        assertEquals(a.getString(R.string.jrmf_w_recharge_suc), lastToast());
        // Success shows the toast first; the screen finishes only after WithdrawTest.later().
        assertFalse(a.isFinishing());
        WithdrawTest.later();
        assertTrue(a.isFinishing());
    }

    @Test
    public void amountOverCardLimitIsRefused() throws Exception {
        RechargeActivity a = openRecharge(CARD);
        // 500.01 is over the card's 500, so it is refused locally and only chargeInfo reached the
        // server.
        type(a, R.id.cet_money, "500.01");
        click(a, R.id.btn_next);
        assertEquals("充值金额超限", lastToast());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void pickedCardsLimitApplies() throws Exception {
        RechargeActivity a = openRecharge(CARD + ",{\"bankName\":\"长江银行\",\"bankCardNoDesc\":\"5678\","
                + "\"bankCardNo\":\"6228002\",\"payOrderlimit\":\"1000\"}");
        // Picking the second row switches both card and limit: 800 passes under 1000 though it is
        // over 500.
        click(a, R.id.ll_bankCard);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_paytype_container)).getChildAt(1)
                .findViewById(R.id.rl_pay_type).performClick();
        assertEquals("长江银行", text(a, R.id.tv_cardName));
        type(a, R.id.cet_money, "800");
        reply("{\"respstat\":\"0000\",\"trade_id\":\"T9\"}");
        click(a, R.id.btn_next);
        assertEquals("6228002", form(take()).get("bankCardNo"));
    }
}
