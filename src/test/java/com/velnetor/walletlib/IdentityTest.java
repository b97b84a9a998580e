package com.velnetor.walletlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.velnetor.tools.utils.DesUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.ui.AccountInfoActivity;
import com.velnetor.walletlib.ui.IdentityAuthenActivity;
import com.velnetor.walletlib.ui.PwdCheckActivity;
import com.velnetor.walletlib.ui.SetPayPwdActivity;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

/**
 * Real-name flows; the fromKey extra decides what the identity, set-password and check-password
 * screens do next.
 */
public class IdentityTest extends WalletTestBase {
    /**
     * MASKED_ID keeps the first 3 and last 4 of the 18 characters and stars the 11 between.
     */
    private static final String ID = "110101199003071234";
    private static final String MASKED_ID = "110***********1234";

    /**
     * Builds an account info reply; a null name leaves out both realName and identityNo.
     */
    private static String info(int auth, String name, String id) {
        return "{\"respstat\":\"0000\",\"isAuthentication\":" + auth
                + (name == null ? "" : ",\"realName\":\"" + name + "\",\"identityNo\":\"" + id + "\"") + "}";
    }

    /**
     * The account screen requests unCenter/index as it opens, so its reply is queued before it
     * starts.
     */
    private AccountInfoActivity openAccount(String json) throws Exception {
        reply(json);
        Activity host = open(Activity.class, null);
        AccountInfoActivity.start(host);
        AccountInfoActivity account = openStarted(host, AccountInfoActivity.class);
        assertEquals("/api/v1/wallet/unCenter/index.shtml", take().getPath());
        return account;
    }

    private IdentityAuthenActivity openIdentity(Activity from, int fromKey) {
        IdentityAuthenActivity.start(from, fromKey);
        return openStarted(from, IdentityAuthenActivity.class);
    }

    /**
     * Takes the next started intent and checks it; -1 marks a missing fromKey extra.
     */
    private static Intent next(Activity from, Class<?> cls, int fromKey) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(fromKey, intent.getIntExtra("fromKey", -1));
        return intent;
    }

    /** Jobs: no real name yet -> identity (1) -> password with name and ID (4) -> account info masked. */
    @Test
    public void setsRealNameWithPassword() throws Exception {
        AccountInfoActivity account = openAccount(info(0, null, null));
        assertEquals(account.getString(R.string.jrmf_w_no_authen), text(account, R.id.tv_name));
        assertEquals(account.getString(R.string.jrmf_w_no_authen), text(account, R.id.tv_idCardNum));
        click(account, R.id.btn_confirm);
        IdentityAuthenActivity identity = open(IdentityAuthenActivity.class,
                next(account, IdentityAuthenActivity.class, 1));
        type(identity, R.id.cet_name, "张三");
        type(identity, R.id.cet_idCardNum, ID);
        click(identity, R.id.btn_next);
        Intent intent = next(identity, SetPayPwdActivity.class, 4);
        assertEquals("张三", intent.getStringExtra("name"));
        assertEquals(ID, intent.getStringExtra("idCard"));
        // Identity with key 1 sends nothing: name and ID only travel on as extras to the password
        // screen.
        assertEquals(1, server.getRequestCount());

        SetPayPwdActivity set = open(SetPayPwdActivity.class, intent);
        reply("{\"respstat\":\"0000\"}");
        ((GridPasswordView) set.findViewById(R.id.gpv_pswd)).getEditText().setText("123456");
        // Filling all six cells is enough to submit; no button is pressed.
        settle();
        RecordedRequest save = take();
        assertEquals("/api/v1/wallet/sc/saveUserInfo.shtml", save.getPath());
        Map<String, String> f = form(save);
        assertEquals("张三", f.get("realName"));
        assertEquals(ID, f.get("identityNo"));
        // The password field must match the app's own DES helper with the same key.
        assertEquals(DesUtil.encrypt("123456", "DES_KEY_PLACEHOLDER"), f.get("aesTranPwd"));
        // The account screen underneath now shows the saved name masked, every character but the
        // last starred.
        assertEquals("*三", text(account, R.id.tv_name));
        assertEquals(MASKED_ID, text(account, R.id.tv_idCardNum));
        assertTrue(identity.isFinishing());
        assertTrue(set.isFinishing());
        // Saving with a password also records isHasPwd as 1.
        assertEquals(1, SPManager.getInstance().getInt(set, "isHasPwd", 0));
    }

    /** Job: direct submit (3) updates the real name and refreshes an open account info screen. */
    @Test
    public void submitsRealNameDirectly() throws Exception {
        AccountInfoActivity account = openAccount(info(1, "李四", "220101199001011111"));
        IdentityAuthenActivity identity = openIdentity(account, 3);
        type(identity, R.id.cet_name, "张三");
        type(identity, R.id.cet_idCardNum, ID);
        reply("{\"respstat\":\"0000\"}");
        click(identity, R.id.btn_next);
        RecordedRequest request = take();
        assertEquals("/api/v1/wallet/unCenter/updateUserInfo.shtml", request.getPath());
        Map<String, String> f = form(request);
        assertEquals("张三", f.get("realName"));
        assertEquals(ID, f.get("identityNo"));
        assertEquals("*三", text(account, R.id.tv_name));
        assertEquals(MASKED_ID, text(account, R.id.tv_idCardNum));
        // After a successful submit the account button reads as an update.
        assertEquals(account.getString(R.string.jrmf_w_update_user_info), text(account, R.id.btn_confirm));
        assertTrue(identity.isFinishing());
    }

    /** Rule: leaving the real-name route (1) asks first; right stays, left leaves. */
    @Test
    public void leavingAsksFirst() throws Exception {
        IdentityAuthenActivity identity = openIdentity(open(Activity.class, null), 1);
        click(identity, R.id.iv_back);
        // Back opens the left/right dialog under this tag instead of finishing.
        DialogFragment dialog = (DialogFragment) identity.getFragmentManager().findFragmentByTag("jrmf_b_left_right");
        assertFalse(identity.isFinishing());
        dialog.getView().findViewById(R.id.tv_dialog_right).performClick();
        assertFalse(identity.isFinishing());
        // The right button only closed the dialog, so back asks again; settle lets the new dialog
        // show before its left button is tapped.
        identity.onBackPressed();
        settle();
        dialog.getView().findViewById(R.id.tv_dialog_left).performClick();
        assertTrue(identity.isFinishing());
    }

    /** Job: account info masks the real name; the update button asks for a password first. */
    @Test
    public void accountInfoMasksAndRoutes() throws Exception {
        AccountInfoActivity account = openAccount(info(1, "张三", ID));
        assertEquals("*三", text(account, R.id.tv_name));
        assertEquals(MASKED_ID, text(account, R.id.tv_idCardNum));
        // isAuthentication 1 hides the button; 0 shows it as an update even when a name is already
        // there.
        assertEquals(View.GONE, account.findViewById(R.id.btn_confirm).getVisibility());

        account = openAccount(info(0, "王小明", ID));
        // "王小明" becomes "**明": every character but the last is starred.
        assertEquals("**明", text(account, R.id.tv_name));
        assertEquals(MASKED_ID, text(account, R.id.tv_idCardNum));
        assertEquals(View.VISIBLE, account.findViewById(R.id.btn_confirm).getVisibility());
        assertEquals(account.getString(R.string.jrmf_w_update_user_info), text(account, R.id.btn_confirm));
        // isHasPwd picks the route: 0 goes to set a password, 1 to check the existing one, both
        // with fromKey 1.
        SPManager.getInstance().putInt(account, "isHasPwd", 0);
        click(account, R.id.btn_confirm);
        next(account, SetPayPwdActivity.class, 1);
        SPManager.getInstance().putInt(account, "isHasPwd", 1);
        click(account, R.id.btn_confirm);
        next(account, PwdCheckActivity.class, 1);
    }
}
