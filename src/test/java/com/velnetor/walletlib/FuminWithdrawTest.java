package com.velnetor.walletlib;

import static com.velnetor.walletlib.WithdrawTest.API;
import static com.velnetor.walletlib.WithdrawTest.OK;
import static com.velnetor.walletlib.WithdrawTest.des;
import static com.velnetor.walletlib.WithdrawTest.dialog;
import static com.velnetor.walletlib.WithdrawTest.enterPwd;
import static com.velnetor.walletlib.WithdrawTest.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velnetor.walletlib.ui.GetDepositActivity_fumin;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class FuminWithdrawTest extends WalletTestBase {

    private GetDepositActivity_fumin openFumin(int type, String json) throws Exception {
        // Queued before start, since the screen requests redeemInfo as soon as it opens.
        reply(json);
        Activity host = open(Activity.class, null);
        GetDepositActivity_fumin.start(host, type);
        GetDepositActivity_fumin a = openStarted(host, GetDepositActivity_fumin.class);
        assertEquals(API + "account/redeemInfo.shtml", take().getPath());
        return a;
    }

    @Test
    public void withdrawsWithoutBranch() throws Exception {
        GetDepositActivity_fumin a = openFumin(0, info("", "80.00", ""));
        assertEquals("东方银行", text(a, R.id.tv_cardName));
        type(a, R.id.cet_get_money, "12");
        click(a, R.id.btn_next);
        reply(OK);
        enterPwd(a, "123456");
        settle();
        RecordedRequest r = take();
        Map<String, String> f = form(r);
        assertEquals(API + "account/quickRedeem.shtml", r.getPath());
        assertEquals("6222001", f.get("bankCardNo"));
        // The typed "12" is sent with two decimals.
        assertEquals("12.00", f.get("balance"));
        // The password is sent through des, not as typed.
        assertEquals(des("123456"), f.get("tradepwd"));
        // Without branch data the form carries no province, city or branch fields.
        assertFalse(f.containsKey("provinceCode") || f.containsKey("cityCode") || f.containsKey("subBranch"));
        assertEquals(a.getString(R.string.jrmf_w_deposit_submit_suc), lastToast());
        // The screen is finishing only after the pending delayed work has run.
        WithdrawTest.later();
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingQuotaCapsAtZero() throws Exception {
        // Without quickRedeemMoneyLeft the limit shows 0.00, so any amount is over it. The count
        // of 1 means only redeemInfo was sent.
        GetDepositActivity_fumin a = openFumin(0, info("", "80.00", "").replace(",\"quickRedeemMoneyLeft\":\"500.00\"", ""));
        assertEquals(a.getString(R.string.jrmf_w_card_limit2, "0.00"), text(a, R.id.tv_limit));
        type(a, R.id.cet_get_money, "12");
        click(a, R.id.btn_next);
        assertEquals(a.getString(R.string.jrmf_w_get_deposit_over), lastToast());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void keepsItsTypeAndSurvivesAFailedFeeQuery() throws Exception {
        GetDepositActivity_fumin a = openFumin(1, info("", "80.00", ""));
        // Starting again with type 0 leaves this screen on type 1, which still runs the fee query.
        GetDepositActivity_fumin.start(a, 0);
        type(a, R.id.cet_get_money, "12");
        // An unparseable fee reply shows the network error and opens no password dialog.
        reply("not json");
        click(a, R.id.btn_next);
        assertEquals(API + "account/serviceFeeTrial.shtml", take().getPath());
        assertEquals(a.getString(R.string.jrmf_w_net_error_l), lastToast());
        assertNull(dialog(a, "PasswordDialogFragment"));
    }
}
