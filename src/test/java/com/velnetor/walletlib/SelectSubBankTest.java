package com.velnetor.walletlib;

import static com.velnetor.walletlib.WithdrawTest.API;
import static com.velnetor.walletlib.WithdrawTest.info;
import static com.velnetor.walletlib.WithdrawTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ViewAnimator;

import com.velnetor.walletlib.model.BankAreaSelection;
import com.velnetor.walletlib.ui.GetDepositActivity;
import com.velnetor.walletlib.ui.SelectSubBankActivity;

import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

/**
 * Branch selection reached from the withdrawal screen; what confirm hands back is read from that
 * screen afterwards.
 */
public class SelectSubBankTest extends WalletTestBase {
    private GetDepositActivity deposit;

    /** A withdrawal screen, the branch screen over it, and the second city of 北京 picked. */
    private SelectSubBankActivity openWithCity() throws Exception {
        // 北京, the first province in the redeemInfo reply, shows as chosen before any pick.
        reply(info("", "80.00", ""));
        Activity host = open(Activity.class, null);
        GetDepositActivity.start(host, 0);
        deposit = openStarted(host, GetDepositActivity.class);
        // Consumes the redeemInfo request so the next take() returns the city-list request.
        take();
        SelectSubBankActivity.start(deposit);
        SelectSubBankActivity a = openStarted(deposit, SelectSubBankActivity.class);
        assertEquals("北京", text(a, R.id.tv_province));
        // Queued before the click, because the click sends the request and settles on its answer.
        reply("{\"respstat\":\"0000\",\"cityList\":[{\"areacode\":\"1101\",\"areaname\":\"东城\"},"
                + "{\"areacode\":\"1102\",\"areaname\":\"西城\"}]}");
        click(a, R.id.ll_city);
        RecordedRequest r = take();
        assertEquals(API + "cityList.shtml", r.getPath());
        assertEquals("11", form(r).get("provinceCode"));
        // Index 1 is 西城, code 1102, which the branch request and the handed-back selection must
        // carry.
        pick(1);
        assertEquals("西城", text(a, R.id.tv_city));
        return a;
    }

    private BankAreaSelection handedBack() throws Exception {
        // The selection handed back sits in a private field of the withdrawal screen, so it is
        // read by reflection.
        Field f = GetDepositActivity.class.getDeclaredField("bankSelection");
        f.setAccessible(true);
        return (BankAreaSelection) f.get(deposit);
    }

    @Test
    public void handsTheChosenBranchToWithdrawal() throws Exception {
        SelectSubBankActivity a = openWithCity();
        reply("{\"respstat\":\"0000\",\"bankArea\":[{\"bankname\":\"甲支行\"},{\"bankname\":\"乙支行\"}]}");
        click(a, R.id.ll_sub_bank);
        Map<String, String> f = form(take());
        assertEquals("11", f.get("provinceCode"));
        assertEquals("1102", f.get("cityCode"));
        // B01 is the bankNo of the single card in the redeemInfo reply.
        assertEquals("B01", f.get("bankCode"));
        pick(1);
        assertEquals("乙支行", text(a, R.id.tv_sub_bank));
        click(a, R.id.btn_confirm);
        BankAreaSelection s = handedBack();
        assertEquals("11", s.provinceCode);
        assertEquals("北京", s.provinceName);
        assertEquals("1102", s.cityCode);
        assertEquals("西城", s.cityName);
        assertEquals("乙支行", s.subBankType);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noBranchesSwitchToTypedName() throws Exception {
        SelectSubBankActivity a = openWithCity();
        reply("{\"respstat\":\"0000\",\"bankArea\":[]}");
        click(a, R.id.ll_sub_bank);
        // An empty branch list switches viewAnim to child 1, the typed-name input.
        assertEquals(1, ((ViewAnimator) a.findViewById(R.id.viewAnim)).getDisplayedChild());
        // Confirming while the input is still empty toasts and keeps the screen open.
        click(a, R.id.btn_confirm);
        assertEquals(a.getString(R.string.jrmf_w_no_input_branch), lastToast());
        assertFalse(a.isFinishing());
        type(a, R.id.et_input_sub_bank, "手填支行");
        click(a, R.id.btn_confirm);
        assertEquals("手填支行", handedBack().subBankType);
        assertEquals("1102", handedBack().cityCode);
        assertTrue(a.isFinishing());
    }

    @Test
    public void anotherCityDropsTheTypedName() throws Exception {
        SelectSubBankActivity a = openWithCity();
        reply("{\"respstat\":\"0000\",\"bankArea\":[]}");
        click(a, R.id.ll_sub_bank);
        // Takes the branch request; the city request that follows is left untaken.
        take();
        type(a, R.id.et_input_sub_bank, "手填支行");
        reply("{\"respstat\":\"0000\",\"cityList\":[{\"areacode\":\"1101\",\"areaname\":\"东城\"},"
                + "{\"areacode\":\"1102\",\"areaname\":\"西城\"}]}");
        click(a, R.id.ll_city);
        // A new city drops the typed name, so confirm gives the toast for an unselected branch
        // rather than an untyped one.
        pick(0);
        click(a, R.id.btn_confirm);
        assertEquals(a.getString(R.string.jrmf_w_no_sel_branch), lastToast());
        assertFalse(a.isFinishing());
    }
}
