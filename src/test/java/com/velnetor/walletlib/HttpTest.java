package com.velnetor.walletlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BaseModel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests of the shared request layer; each call made here needs a reply queued on the mock server
 * before it is sent.
 */
public class HttpTest extends WalletTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Records which callback ran: succeeded stays false and failure stays null until one of them
     * is called.
     */
    static class Answer extends OkHttpModelCallBack<BaseModel> {
        boolean succeeded;
        BaseModel model;
        String failure;

        @Override
        public void onSuccess(BaseModel model) {
            succeeded = true;
            this.model = model;
        }

        @Override
        public void onFail(String message) {
            failure = message;
        }
    }

    /**
     * settle() runs first so the request made by the preceding call has been recorded before it is
     * taken and read as form fields.
     */
    private Map<String, String> sent() throws Exception {
        settle();
        return form(take());
    }

    @Test
    public void callsCarryBaseParams() throws Exception {
        // Two replies for the two calls that send; the third call throws before anything goes out.
        reply("{}");
        reply("{}");
        HttpManager.isWallet(app, "u1", "t1", new Answer());
        Map<String, String> plain = sent();
        assertEquals("p1", plain.get("partnerId"));
        assertEquals("android", plain.get("deviceType"));
        assertEquals("1.3.8", plain.get("sdkVersion"));
        assertEquals(Build.BRAND, plain.get("brand"));
        assertEquals(Build.MODEL, plain.get("model"));
        assertFalse(plain.get("deviceUUID").isEmpty());
        assertFalse(plain.containsKey("valiAuth"));

        // Once dynamic vail is on, valiAuth is sent as "1", while the device UUID stays the same
        // from call to call.
        JrmfClient.setDynamicVail(true);
        HttpManager.getChargeInfo(app, "u1", "t1", new Answer());
        Map<String, String> vail = sent();
        assertEquals("1", vail.get("valiAuth"));
        assertEquals(plain.get("deviceUUID"), vail.get("deviceUUID"));

        // An empty partner id makes the call throw IllegalStateException instead of sending.
        JrmfClient.setPartnerid("");
        assertThrows(IllegalStateException.class, () -> HttpManager.isWallet(app, "u1", "t1", new Answer()));
    }

    @Test
    public void passwordIsDesAndAvatarBase64() throws Exception {
        reply("{}");
        HttpManager.setTradePassword(app, "u1", "t1", "123456", new Answer());
        String wire = sent().get("aesTranPwd");
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DES takes an 8-byte key, so only the first 8 bytes of the key string are used.
        byte[] key = Arrays.copyOf("DES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), 8);
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        assertNotEquals("123456", wire);
        // Expected form: "123456" is 6 bytes, PKCS5 pads it to one 8-byte block, and Base64 gives
        // that block as 12 characters.
        assertEquals(Base64.getEncoder().encodeToString(des.doFinal("123456".getBytes(StandardCharsets.UTF_8))), wire);

        reply("{}");
        reply("{}");
        HttpManager.loadWalletIndex(app, "u1", "t1", "nick", "http://img.example/a.png", new Answer());
        assertEquals(Base64.getEncoder().encodeToString("http://img.example/a.png".getBytes(StandardCharsets.UTF_8)),
                sent().get("avatarUrl"));
        // Only an http URL is sent, Base64-encoded; a local path such as /sdcard/a.png leaves
        // avatarUrl out entirely.
        HttpManager.loadWalletIndex(app, "u1", "t1", "nick", "/sdcard/a.png", new Answer());
        assertFalse(sent().containsKey("avatarUrl"));
    }

    /**
     * Posts an empty form through OkHttpWork directly; settle lets the callback run before the
     * answer is read.
     */
    private Answer post() {
        Answer answer = new Answer();
        OkHttpWork.getInstance().post(app, "api/x.shtml", new HashMap<>(), answer);
        settle();
        return answer;
    }

    @Test
    public void unparsableReplyGivesNull() {
        // A body that is not JSON still reaches onSuccess, with a null model.
        reply("<html>busy</html>");
        Answer answer = post();
        assertTrue(answer.succeeded);
        assertEquals(null, answer.model);
    }

    @Test
    public void refusedConnectionGivesItsMessage() throws Exception {
        // With the server shut down the connection is refused, and that failure carries its own
        // message rather than "timeout".
        server.shutdown();
        Answer answer = post();
        assertFalse(answer.succeeded);
        assertNotNull(answer.failure);
        assertNotEquals("timeout", answer.failure);
    }

    @Test
    public void silentServerGivesTimeout() {
        // NO_RESPONSE keeps the socket open without ever answering, so the failure reported is
        // "timeout".
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        assertEquals("timeout", post().failure);
    }
}
