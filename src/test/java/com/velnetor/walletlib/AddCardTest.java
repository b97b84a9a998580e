package com.velnetor.walletlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velnetor.walletlib.ui.AddCardFirstActivity;
import com.velnetor.walletlib.ui.RechargeActivity;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class AddCardTest extends WalletTestBase {
    private static final String CARD = "6222020200112233445";
    private static final String ID = "110101199003071234";

    /**
     * A chargeInfo reply with one bound card of the given bank.
     */
    private static String card(String bank) {
        return "{\"respstat\":\"0000\",\"accountList\":[{\"bankName\":\"" + bank
                + "\",\"bankCardNoDesc\":\"3445\",\"payOrderlimit\":\"500\"}]}";
    }

    private AddCardFirstActivity openFilled() {
        Activity host = open(Activity.class, null);
        AddCardFirstActivity.start(host);
        AddCardFirstActivity add = openStarted(host, AddCardFirstActivity.class);
        type(add, R.id.cet_card_no, CARD);
        type(add, R.id.cet_name, "张三");
        type(add, R.id.cet_idCardNum, ID);
        type(add, R.id.cet_phone, "13800138000");
        return add;
    }

    /** Job: bind a card (check, SMS, code) and refresh an open recharge screen. */
    @Test
    public void bindsCardAndRefreshesRecharge() throws Exception {
        // The reply is queued before opening, since the recharge screen loads its card on open.
        // take() consumes that request so later takes see the binding calls.
        reply(card("东方银行"));
        RechargeActivity recharge = open(RechargeActivity.class, null);
        take();
        AddCardFirstActivity add = openFilled();

        // Both replies are queued up front. One send-code click runs the bank check, then the SMS
        // send.
        reply("{\"respstat\":\"0000\",\"bankName\":\"西方银行\",\"bankNo\":\"B07\"}");
        reply("{\"respstat\":\"0000\",\"mobileToken\":\"mt1\"}");
        click(add, R.id.tv_send_code);
        RecordedRequest check = take();
        assertEquals("/api/v1/wallet/bindCard/vailBankInfo.shtml", check.getPath());
        assertEquals(CARD, form(check).get("bankCardNo"));
        RecordedRequest send = take();
        assertEquals("/api/v1/wallet/bindCard/vailCardSendCode.shtml", send.getPath());
        Map<String, String> f = form(send);
        // bankNo comes from the check's reply, not from the input.
        assertEquals("B07", f.get("bankNo"));
        assertEquals(CARD, f.get("bankCardNo"));
        assertEquals("张三", f.get("realName"));
        assertEquals(ID, f.get("identityNo"));
        assertEquals("13800138000", f.get("mobileNo"));
        assertEquals(add.getString(R.string.jrmf_w_send_code_suc), lastToast());

        type(add, R.id.cet_code, "654321");
        // The second reply answers the chargeInfo reload of the still open recharge screen.
        reply("{\"respstat\":\"0000\"}");
        reply(card("西方银行"));
        click(add, R.id.btn_confirm);
        RecordedRequest verify = take();
        assertEquals("/api/v1/wallet/bindCard/vailCardVailCode.shtml", verify.getPath());
        f = form(verify);
        assertEquals("mt1", f.get("mobileToken"));
        assertEquals("654321", f.get("phoneCode"));
        assertEquals("/api/v1/wallet/account/chargeInfo.shtml", take().getPath());
        assertEquals("西方银行", text(recharge, R.id.tv_cardName));
        assertTrue(add.isFinishing());
    }

    /** Rules: a rejected card stops before the SMS; confirm needs a sent code. */
    @Test
    public void rejectedCardSendsNoCode() throws Exception {
        AddCardFirstActivity add = openFilled();
        // Confirm before any code was sent shows a toast and makes no request.
        type(add, R.id.cet_code, "654321");
        click(add, R.id.btn_confirm);
        assertEquals(add.getString(R.string.jrmf_w_req_code), lastToast());
        assertEquals(0, server.getRequestCount());

        reply("{\"respstat\":\"1001\",\"respmsg\":\"不支持该卡\"}");
        click(add, R.id.tv_send_code);
        assertEquals("/api/v1/wallet/bindCard/vailBankInfo.shtml", take().getPath());
        assertEquals("不支持该卡", lastToast());
        // Only the check was sent, so a rejected card triggers no SMS.
        assertEquals(1, server.getRequestCount());
        click(add, R.id.btn_confirm);
        assertEquals(add.getString(R.string.jrmf_w_req_code), lastToast());
        assertFalse(add.isFinishing());
    }
}
