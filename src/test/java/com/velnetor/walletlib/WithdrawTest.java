package com.velnetor.walletlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velnetor.tools.utils.DesUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.ui.GetDepositActivity;
import com.velnetor.walletlib.ui.SetPayPwdActivity;
import com.velnetor.walletlib.widget.WheelView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The withdrawal screen: amount checks, fee query, password and the redeem request.
 */
public class WithdrawTest extends WalletTestBase {
    static final String OK = "{\"respstat\":\"0000\"}";
    /**
     * Path prefix of every wallet request checked here.
     */
    static final String API = "/api/v1/wallet/";

    /** A redeemInfo reply: one card (plus the card fields given), the balance, quotas of 500 and two provinces. */
    static String info(String card, String balance, String more) {
        // card and more are spliced in as raw JSON, so when not empty each must start with a
        // comma.
        return "{\"respstat\":\"0000\",\"accountList\":[{\"bankName\":\"东方银行\",\"bankCardNoDesc\":\"1234\","
                + "\"bankCardNo\":\"6222001\",\"bankNo\":\"B01\"" + card + "}],\"balance\":\"" + balance
                + "\",\"redeemMoneyLeft\":\"500.00\",\"quickRedeemMoneyLeft\":\"500.00\",\"provinceList\":"
                + "[{\"areacode\":\"11\",\"areaname\":\"北京\"},{\"areacode\":\"31\",\"areaname\":\"上海\"}]" + more + "}";
    }

    static View dialog(Activity a, String tag) {
        // Dialog fragments are found by tag only once pending transactions have run; null means
        // none is shown.
        a.getFragmentManager().executePendingTransactions();
        Fragment f = a.getFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    static String txt(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Types six digits into the open password dialog (the caller settles). */
    static void enterPwd(Activity a, String digits) {
        ((GridPasswordView) dialog(a, "PasswordDialogFragment").findViewById(R.id.gpv_pswd)).getEditText().setText(digits);
    }

    /** Centres the item on the wheel dialog shown last and confirms it (the caller settles). */
    static void pick(int index) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back, skipping closed ones, so a wheel from an earlier
        // pick is not reused.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(R.id.wheelView) != null) {
                ((WheelView) d.findViewById(R.id.wheelView)).setCenterItem(index);
                d.findViewById(R.id.tv_confirm).performClick();
                return;
            }
        }
        throw new AssertionError("no wheel shown");
    }

    static String des(String pwd) {
        // Encrypts the way the screen does so the tradepwd field can be compared.
        return DesUtil.encrypt(pwd, "DES_KEY_PLACEHOLDER");
    }

    static void later() {
        // Two seconds of looper time lets the screen's delayed close run after the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private GetDepositActivity openDeposit(int depositType, String json) throws Exception {
        reply(json);
        Activity host = open(Activity.class, null);
        GetDepositActivity.start(host, depositType);
        GetDepositActivity a = openStarted(host, GetDepositActivity.class);
        assertEquals(API + "account/redeemInfo.shtml", take().getPath());
        return a;
    }

    /** Types the amount, presses next and gives the toast that press showed. */
    private String next(Activity a, String amount) {
        type(a, R.id.cet_get_money, amount);
        // Reset so a toast from an earlier press is not taken for this one; null means this press
        // showed none.
        ShadowToast.reset();
        click(a, R.id.btn_next);
        return lastToast();
    }

    @Test
    public void withdrawsAfterFeeAndPassword() throws Exception {
        // Type 1 runs the fee query before the password and redeems through
        // newOrdinaryRedeemForFee.
        GetDepositActivity a = openDeposit(1, info("", "80.00", ""));
        reply("{\"respstat\":\"0000\",\"serviceFee\":\"2.00\"}");
        next(a, "12");
        RecordedRequest r = take();
        assertEquals(API + "account/serviceFeeTrial.shtml", r.getPath());
        // The fee query sends the amount as typed; the redeem request later sends it as 12.00.
        assertEquals("12", form(r).get("money"));
        View fee = dialog(a, "jrmf_b_left_right");
        assertEquals(a.getString(R.string.jrmf_w_charge_tip_dialog, "2.00"), txt(fee, R.id.tv_dialog_message));
        fee.findViewById(R.id.tv_dialog_right).performClick();
        settle();
        // The password dialog shows the amount as typed, not formatted.
        assertEquals("￥12", txt(dialog(a, "PasswordDialogFragment"), R.id.tv_money));
        reply(OK);
        // Six digits complete the password and send the redeem request.
        enterPwd(a, "123456");
        settle();
        r = take();
        Map<String, String> f = form(r);
        assertEquals(API + "account/newOrdinaryRedeemForFee.shtml", r.getPath());
        assertEquals("6222001", f.get("bankCardNo"));
        assertEquals("12.00", f.get("balance"));
        assertEquals(des("123456"), f.get("tradepwd"));
        assertEquals(a.getString(R.string.jrmf_w_deposit_submit_suc), lastToast());
        later();
        assertTrue(a.isFinishing());
    }

    @Test
    public void amountChecksRunInOrderAndSendNothing() throws Exception {
        GetDepositActivity a = openDeposit(0, info("", "80.00", ",\"redeemMin\":\"10\""));
        // The limit shown is the smaller of balance 80.00 and quota 500.00.
        assertEquals(a.getString(R.string.jrmf_w_card_limit, "80.00"), text(a, R.id.tv_limit));
        click(a, R.id.tv_all_money);
        assertEquals("80.00", text(a, R.id.cet_get_money));
        // Checks run empty, format (a trailing dot), over balance, zero, under redeemMin;
        // redeemMin 10 shows as 10.0, and none sends a request.
        assertEquals(a.getString(R.string.jrmf_w_no_input_amount), next(a, ""));
        assertEquals(a.getString(R.string.jrmf_w_deposit_money_format_error), next(a, "12."));
        assertEquals(a.getString(R.string.jrmf_w_get_deposit_balance_less), next(a, "80.01"));
        assertEquals(a.getString(R.string.jrmf_w_input_amount_error), next(a, "0"));
        assertEquals(a.getString(R.string.jrmf_w_get_deposit_low10, "10.0"), next(a, "9.99"));
        assertNull(dialog(a, "PasswordDialogFragment"));
        // a valid amount without a trade password goes to setting one
        SPManager.getInstance().putInt(a, "isHasPwd", 0);
        next(a, "20");
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SetPayPwdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("fromKey", -1));
        assertNull(dialog(a, "PasswordDialogFragment"));
        // The one request is redeemInfo.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void quotaCapsWhenBelowBalance() throws Exception {
        GetDepositActivity a = openDeposit(0, info("", "800.00", ""));
        // Balance 800.00 over quota 500.00: the quota becomes the limit and the all-money amount.
        assertEquals(a.getString(R.string.jrmf_w_card_limit, "500.00"), text(a, R.id.tv_limit));
        click(a, R.id.tv_all_money);
        assertEquals("500.00", text(a, R.id.cet_get_money));
        // 500.01 is under the 800 balance but over the 500 quota, so the over-quota toast shows.
        assertEquals(a.getString(R.string.jrmf_w_get_deposit_over), next(a, "500.01"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void keepsItsTypeAndSurvivesAFailedFeeQuery() throws Exception {
        GetDepositActivity a = openDeposit(1, info("", "80.00", ""));
        // A second start with type 0 leaves this screen on type 1, which is why next still queries
        // the fee.
        GetDepositActivity.start(a, 0);
        // An unparseable reply toasts the network error and opens no password dialog.
        reply("not json");
        assertEquals(a.getString(R.string.jrmf_w_net_error_l), next(a, "12"));
        assertEquals(API + "account/serviceFeeTrial.shtml", take().getPath());
        assertNull(dialog(a, "PasswordDialogFragment"));
    }
}
