package com.velnetor.walletlib;

import static com.velnetor.walletlib.WithdrawTest.des;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ViewAnimator;

import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.ui.GetPwdActivity;
import com.velnetor.walletlib.ui.IdentityAuthenActivity;
import com.velnetor.walletlib.ui.PwdCheckActivity;
import com.velnetor.walletlib.ui.SetPayPwdActivity;
import com.velnetor.walletlib.ui.UpdatePwdActivity;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

/**
 * Wallet password screens; fromKey decides which endpoint is called and which screen, if any,
 * comes next.
 */
public class PayPasswordTest extends WalletTestBase {
    private static final String ID = "110101199003071234";
    private static final String OK = "{\"respstat\":\"0000\"}";

    /**
     * Reply carrying a valiToken, which the next set-password screen must receive as an extra.
     */
    private static String token(String valiToken) {
        return "{\"respstat\":\"0000\",\"valiToken\":\"" + valiToken + "\"}";
    }

    /**
     * Typing six digits into the grid submits on its own; settle lets the request go out.
     */
    private void enter(Activity screen, String pwd) {
        ((GridPasswordView) screen.findViewById(R.id.gpv_pswd)).getEditText().setText(pwd);
        settle();
    }

    private static String pwdShown(Activity screen) {
        return ((GridPasswordView) screen.findViewById(R.id.gpv_pswd)).getPassWord();
    }

    /**
     * A null valiToken asserts that the extra is absent.
     */
    private static void assertStarted(Activity from, Class<?> cls, int fromKey, String valiToken) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(fromKey, intent.getIntExtra("fromKey", -1));
        assertEquals(valiToken, intent.getStringExtra("valiToken"));
    }

    /**
     * aesTranPwd must equal the DES form from WithdrawTest.des, not the plain digits.
     */
    private void assertSetTranPwd(String path, String pwd) throws Exception {
        RecordedRequest request = take();
        assertEquals(path, request.getPath());
        assertEquals(des(pwd), form(request).get("aesTranPwd"));
    }

    /** Job: set the wallet password (7), and from the real-name route (1) go on to submit it. */
    @Test
    public void setsWalletPassword() throws Exception {
        Activity host = open(Activity.class, null);
        // isHasPwd starts at 0 so the success can be seen raising it to 1.
        SPManager.getInstance().putInt(host, "isHasPwd", 0);
        SetPayPwdActivity.start(host, 7);
        SetPayPwdActivity set = openStarted(host, SetPayPwdActivity.class);
        reply(OK);
        enter(set, "123456");
        assertSetTranPwd("/api/v1/wallet/bindCard/setTranPwd.shtml", "123456");
        assertEquals(1, SPManager.getInstance().getInt(host, "isHasPwd", 0));
        assertTrue(set.isFinishing());
        // With key 7 the screen only finishes; nothing else is started.
        assertNull(shadowOf(set).getNextStartedActivity());

        // Key 1 calls the same endpoint, then moves on to identity with key 3, the direct submit.
        SetPayPwdActivity.start(host, 1);
        set = openStarted(host, SetPayPwdActivity.class);
        reply(OK);
        enter(set, "123456");
        assertSetTranPwd("/api/v1/wallet/bindCard/setTranPwd.shtml", "123456");
        assertStarted(set, IdentityAuthenActivity.class, 3, null);
    }

    /** Job: check the old password (2), then reset it with the valiToken (3). */
    @Test
    public void checksThenResetsWithToken() throws Exception {
        Activity host = open(Activity.class, null);
        PwdCheckActivity.start(host, 2);
        PwdCheckActivity check = openStarted(host, PwdCheckActivity.class);
        reply(token("vt9"));
        enter(check, "111111");
        assertSetTranPwd("/api/v1/wallet/account/valiTranPwd.shtml", "111111");
        assertTrue(check.isFinishing());
        // peek leaves the intent queued, because assertStarted takes it with
        // getNextStartedActivity afterwards.
        Intent intent = shadowOf(check).peekNextStartedActivity();
        assertStarted(check, SetPayPwdActivity.class, 3, "vt9");

        SetPayPwdActivity set = open(SetPayPwdActivity.class, intent);
        reply(OK);
        enter(set, "222222");
        RecordedRequest request = take();
        // Resetting with a token uses the sc path, not bindCard, and sends the token back.
        assertEquals("/api/v1/wallet/sc/setTranPwd.shtml", request.getPath());
        Map<String, String> f = form(request);
        assertEquals("vt9", f.get("valiToken"));
        assertEquals(des("222222"), f.get("aesTranPwd"));
        assertTrue(set.isFinishing());
    }

    /** Rules of the check: short input sends nothing, a rejection clears the grid, 1 routes to real name. */
    @Test
    public void checkRejectsAndRoutes() throws Exception {
        Activity host = open(Activity.class, null);
        PwdCheckActivity.start(host, 1);
        PwdCheckActivity check = openStarted(host, PwdCheckActivity.class);
        // Five digits: the next button only shows the error toast and nothing is sent.
        enter(check, "12345");
        click(check, R.id.btn_next);
        assertEquals(check.getString(R.string.jrmf_w_pwd_error), lastToast());
        assertEquals(0, server.getRequestCount());

        // A non-0000 respstat shows respmsg, empties the grid for another try and keeps the screen
        // open.
        reply("{\"respstat\":\"2001\",\"respmsg\":\"密码错误\"}");
        enter(check, "123456");
        take();
        assertEquals("密码错误", lastToast());
        assertEquals("", pwdShown(check));
        assertFalse(check.isFinishing());

        reply(token("vt1"));
        enter(check, "123456");
        take();
        // With key 1 a passed check goes to identity with key 3 and passes no token on.
        assertStarted(check, IdentityAuthenActivity.class, 3, null);
        assertTrue(check.isFinishing());
    }

    /** Job: recover through the bound phone: SMS code, then mode 6 with the valiToken. */
    @Test
    public void recoversByBoundPhone() throws Exception {
        Activity host = open(Activity.class, null);
        // true shows the bound-phone form as child 0; false shows the identity form as child 1.
        GetPwdActivity.start(host, true);
        GetPwdActivity get = openStarted(host, GetPwdActivity.class);
        assertEquals(0, ((ViewAnimator) get.findViewById(R.id.viewAnim)).getDisplayedChild());
        type(get, R.id.cet_bind_name, "张三");
        type(get, R.id.cet_bind_idCardNum, ID);
        type(get, R.id.cet_bind_phone, "13800138000");
        // The mobileToken from the send-code reply must come back together with the typed code.
        reply("{\"respstat\":\"0000\",\"mobileToken\":\"mt2\"}");
        click(get, R.id.tv_send_code);
        RecordedRequest send = take();
        assertEquals("/api/v1/wallet/sc/findTranPwdSendCode.shtml", send.getPath());
        Map<String, String> f = form(send);
        assertEquals("张三", f.get("realName"));
        assertEquals(ID, f.get("identityNo"));
        assertEquals("13800138000", f.get("mobileNo"));

        type(get, R.id.cet_bind_code, "246810");
        reply(token("vt6"));
        click(get, R.id.btn_confirm);
        RecordedRequest verify = take();
        assertEquals("/api/v1/wallet/sc/findTranPwdvaliCode.shtml", verify.getPath());
        f = form(verify);
        assertEquals("mt2", f.get("mobileToken"));
        assertEquals("246810", f.get("phoneCode"));
        // Both recovery routes end at the set-password screen with key 6 and the server's
        // valiToken.
        assertStarted(get, SetPayPwdActivity.class, 6, "vt6");
    }

    /** Job: recover with name and ID card only (child 1). */
    @Test
    public void recoversByIdentity() throws Exception {
        Activity host = open(Activity.class, null);
        GetPwdActivity.start(host, false);
        GetPwdActivity get = openStarted(host, GetPwdActivity.class);
        assertEquals(1, ((ViewAnimator) get.findViewById(R.id.viewAnim)).getDisplayedChild());
        type(get, R.id.cet_name, "张三");
        type(get, R.id.cet_idCardNum, ID);
        reply(token("vt7"));
        click(get, R.id.btn_confirm);
        RecordedRequest request = take();
        assertEquals("/api/v1/wallet/sc/findTranPwdByInfo.shtml", request.getPath());
        Map<String, String> f = form(request);
        assertEquals(ID, f.get("identityNo"));
        assertEquals("张三", f.get("realName"));
        assertStarted(get, SetPayPwdActivity.class, 6, "vt7");
    }

    /** Rules of the phone form: bad ID, bad phone, confirm before a code was sent. */
    @Test
    public void recoveryFormRules() throws Exception {
        Activity host = open(Activity.class, null);
        GetPwdActivity.start(host, true);
        GetPwdActivity get = openStarted(host, GetPwdActivity.class);
        type(get, R.id.cet_bind_name, "张三");
        // A 14-character ID, a phone starting with 2, and a confirm before any code was sent are
        // each refused locally.
        type(get, R.id.cet_bind_idCardNum, "11010119900307");
        type(get, R.id.cet_bind_phone, "13800138000");
        click(get, R.id.tv_send_code);
        assertEquals(get.getString(R.string.jrmf_w_id_card_error), lastToast());
        type(get, R.id.cet_bind_idCardNum, ID);
        type(get, R.id.cet_bind_phone, "23800138000");
        click(get, R.id.tv_send_code);
        assertEquals(get.getString(R.string.jrmf_w_phone_num_error), lastToast());
        type(get, R.id.cet_bind_phone, "13800138000");
        type(get, R.id.cet_bind_code, "246810");
        click(get, R.id.btn_confirm);
        assertEquals(get.getString(R.string.jrmf_w_req_code), lastToast());
        // None of the three refusals reached the server.
        assertEquals(0, server.getRequestCount());
    }

    /** Job: change the password; five digits send nothing, a failure stays, success closes. */
    @Test
    public void changesPassword() throws Exception {
        UpdatePwdActivity update = open(UpdatePwdActivity.class, null);
        // Under six digits the submit only shows the error toast and sends nothing.
        type(update, R.id.cet_pwd, "12345");
        click(update, R.id.btn_submit);
        assertEquals(update.getString(R.string.jrmf_w_set_pwd_error), lastToast());
        assertEquals(0, server.getRequestCount());

        type(update, R.id.cet_pwd, "123456");
        // A failure shows respmsg and keeps the screen for another try.
        reply("{\"respstat\":\"3001\",\"respmsg\":\"密码过于简单\"}");
        click(update, R.id.btn_submit);
        assertSetTranPwd("/api/v1/wallet/bindCard/setTranPwd.shtml", "123456");
        assertEquals("密码过于简单", lastToast());
        assertFalse(update.isFinishing());

        type(update, R.id.cet_pwd, "135790");
        reply(OK);
        click(update, R.id.btn_submit);
        assertSetTranPwd("/api/v1/wallet/bindCard/setTranPwd.shtml", "135790");
        assertTrue(update.isFinishing());
    }
}
