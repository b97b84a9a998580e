package com.velnetor.walletlib;

import static com.velnetor.walletlib.WithdrawTest.API;
import static com.velnetor.walletlib.WithdrawTest.OK;
import static com.velnetor.walletlib.WithdrawTest.des;
import static com.velnetor.walletlib.WithdrawTest.dialog;
import static com.velnetor.walletlib.WithdrawTest.enterPwd;
import static com.velnetor.walletlib.WithdrawTest.info;
import static com.velnetor.walletlib.WithdrawTest.pick;
import static com.velnetor.walletlib.WithdrawTest.txt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.velnetor.walletlib.ui.GetDepositActivity;
import com.velnetor.walletlib.ui.GetDepositActivity_Quick;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

/**
 * Quick withdrawal; reply builders and dialog helpers are shared with WithdrawTest.
 */
public class QuickWithdrawTest extends WalletTestBase {

    /** A card that transferred before, so it brings its own area. */
    private static final String AREA_CARD = ",\"isTransferSuc\":1,\"provinceCode\":\"11\",\"provinceName\":\"北京\","
            + "\"cityCode\":\"1101\",\"cityName\":\"东城\"";

    /**
     * The screen requests redeemInfo as it opens, so its reply is queued before it starts.
     */
    private GetDepositActivity_Quick openQuick(int sourceType, String json) throws Exception {
        reply(json);
        Activity host = open(Activity.class, null);
        GetDepositActivity_Quick.start(host, sourceType);
        GetDepositActivity_Quick a = openStarted(host, GetDepositActivity_Quick.class);
        assertEquals(API + "account/redeemInfo.shtml", take().getPath());
        return a;
    }

    /** Amount 12, next, the password; gives the quickRedeem request. */
    private RecordedRequest redeem(Activity a, String answer) throws Exception {
        type(a, R.id.cet_get_money, "12");
        click(a, R.id.btn_next);
        reply(answer);
        // With source type 0, next sends nothing, so the reply queued here answers the quickRedeem
        // that the password sends.
        enterPwd(a, "123456");
        settle();
        RecordedRequest r = take();
        assertEquals(API + "account/quickRedeem.shtml", r.getPath());
        return r;
    }

    @Test
    public void withdrawsToThePickedArea() throws Exception {
        GetDepositActivity_Quick a = openQuick(0, info("", "80.00", ""));
        click(a, R.id.ll_sub_bank_province);
        // pick(1) takes the second province; its code, 31, is what the city list is then asked
        // for.
        pick(1);
        assertEquals("上海", text(a, R.id.tv_sub_bank_province));
        reply("{\"respstat\":\"0000\",\"cityList\":[{\"areacode\":\"3101\",\"areaname\":\"浦东\"},"
                + "{\"areacode\":\"3104\",\"areaname\":\"徐汇\"}]}");
        click(a, R.id.ll_sub_bank_city);
        RecordedRequest r = take();
        assertEquals(API + "cityList.shtml", r.getPath());
        assertEquals("31", form(r).get("provinceCode"));
        pick(1);
        assertEquals("徐汇", text(a, R.id.tv_sub_bank_city));
        Map<String, String> f = form(redeem(a, OK));
        assertEquals("31", f.get("provinceCode"));
        assertEquals("上海", f.get("provinceName"));
        assertEquals("3104", f.get("cityCode"));
        assertEquals("徐汇", f.get("cityName"));
        // The quick request carries no subBranch.
        assertFalse(f.containsKey("subBranch"));
        assertEquals("6222001", f.get("bankCardNo"));
        // The typed amount 12 is sent with two decimals as "12.00".
        assertEquals("12.00", f.get("balance"));
        assertEquals(des("123456"), f.get("tradepwd"));
        assertEquals(a.getString(R.string.jrmf_w_deposit_submit_suc), lastToast());
    }

    @Test
    public void closedQuickRedeemOffersNormalWithdrawal() throws Exception {
        GetDepositActivity_Quick a = openQuick(0, info(AREA_CARD, "80.00", ""));
        // A card with isTransferSuc brings its own area, so nothing is picked and cityCode 1101
        // comes from the card.
        assertEquals("1101", form(redeem(a, "{\"respstat\":\"T0026\",\"respmsg\":\"closed\"}")).get("cityCode"));
        // T0026 closes the password dialog and offers normal withdrawal; its right button starts
        // GetDepositActivity and finishes this screen.
        assertNull(dialog(a, "PasswordDialogFragment"));
        View closed = dialog(a, "jrmf_b_left_right");
        assertEquals(a.getString(R.string.jrmf_w_close_quick_redeem), txt(closed, R.id.tv_dialog_message));
        closed.findViewById(R.id.tv_dialog_right).performClick();
        assertEquals(GetDepositActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingQuotaCapsAtZero() throws Exception {
        // Without quickRedeemMoneyLeft the limit is 0.00, so 12 is refused locally and only
        // redeemInfo reached the server.
        GetDepositActivity_Quick a = openQuick(0, info(AREA_CARD, "80.00", "")
                .replace(",\"quickRedeemMoneyLeft\":\"500.00\"", ""));
        assertEquals(a.getString(R.string.jrmf_w_card_limit, "0.00"), text(a, R.id.tv_limit));
        type(a, R.id.cet_get_money, "12");
        click(a, R.id.btn_next);
        assertEquals(a.getString(R.string.jrmf_w_get_deposit_over), lastToast());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void keepsItsSourceTypeAndSurvivesAFailedFeeQuery() throws Exception {
        GetDepositActivity_Quick a = openQuick(1, info(AREA_CARD, "80.00", ""));
        // Starting again with 0 must leave the open screen on source type 1, where next first asks
        // for the service fee.
        GetDepositActivity_Quick.start(a, 0);
        type(a, R.id.cet_get_money, "12");
        // An unparsable fee reply shows the network error toast and opens neither dialog.
        reply("not json");
        click(a, R.id.btn_next);
        assertEquals(API + "account/serviceFeeTrial.shtml", take().getPath());
        assertEquals(a.getString(R.string.jrmf_w_net_error_l), lastToast());
        assertNull(dialog(a, "jrmf_b_left_right"));
        assertNull(dialog(a, "PasswordDialogFragment"));
    }
}
