package com.velnetor.walletlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.utils.NoDoubleClickUtils;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric with a MockWebServer as the wallet server, the host's JrmfClient set up as a host
 * does, and the screens opened through their intents.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletTestBase {
    protected MockWebServer server;
    /**
     * Every screen opened, so each is paused, stopped and destroyed after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Requests go to the mock server root, so paths such as /api/v1/wallet/... arrive whole.
        JrmfClient.setBaseUrl(server.url("/").toString());
        JrmfClient.setPartnerid("p1");
        JrmfClient.setShowFumin(false);
        JrmfClient.setDynamicVail(false);
        JrmfClient.setJrmfUserInfoProvider(null);
        JrmfClient.setUser(RuntimeEnvironment.getApplication(), "u1", "t1");
        // The click guard is static while every test's clock starts alike: forget the last click.
        Field lastClick = NoDoubleClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
    }

    @After
    public void stopServer() throws Exception {
        for (ActivityController<?> controller : controllers) {
            // Screens go down before the server does.
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    /** Queues a JSON reply. */
    protected void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Opens the screen with the intent (null: a plain one) and lets its first requests answer. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume; settle then lets its first
        // requests answer.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    /** Opens the screen that the activity started last, with that intent. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openStarted(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when nothing or another screen was started rather than opening the wrong class.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + cls.getSimpleName() + ", got " + intent);
        }
        return open(cls, intent);
    }

    /** Waits until no request is running, then runs what they posted to the main thread. */
    protected void settle() {
        Dispatcher dispatcher = dispatcher();
        // Running the main looper can post new calls, so up to 20 rounds wait again; each wait is
        // capped at 15 s, and after the last round it returns without failing.
        for (int round = 0; round < 20; round++) {
            long end = System.currentTimeMillis() + 15000;
            while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() == 0) {
                return;
            }
        }
    }

    /** Clicks a view after the double-click window has passed, then settles. */
    protected void click(Activity activity, int id) {
        // One second of looper time clears the double-click window, so back-to-back clicks in a
        // test all register.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        settle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next request the server got, with its path and form. */
    protected RecordedRequest take() throws InterruptedException {
        // Five seconds, then fail, so a request never sent shows as an error rather than a hang.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request");
        }
        return request;
    }

    protected static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        // Reads the body as a URL-encoded form; a key with no '=' maps to an empty string, and the
        // limit of 2 keeps any '=' inside a value.
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static Dispatcher dispatcher() {
        try {
            // The dispatcher belongs to the private client of the OkHttpWork singleton, read by
            // reflection so settle can count running calls.
            Field field = OkHttpWork.class.getDeclaredField("client");
            field.setAccessible(true);
            return ((OkHttpClient) field.get(OkHttpWork.getInstance())).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
