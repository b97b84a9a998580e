package com.velnetor.walletlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ViewAnimator;

import com.velnetor.walletlib.ui.WebViewActivity;

import org.junit.Test;

/**
 * WebViewActivity keys select a fixed page and title.
 */
public class WebViewTest extends WalletTestBase {
    private FragmentActivity host;

    private WebViewActivity openPage(int key) {
        // One host serves every page opened in a test, so openStarted reads each page's intent in
        // turn.
        if (host == null) {
            host = open(FragmentActivity.class, null);
        }
        WebViewActivity.start(host, key);
        return openStarted(host, WebViewActivity.class);
    }

    private static String loaded(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void pagesByKey() {
        String[][] pages = {
                {"272", server.url("/") + "static/protocol/agreement.html", "示例平台用户协议"},
                {"288", "http://stat.wallet-provider.example/public/static/faq/p1.html", "钱包常见问题"},
                {"256", "http://stat.wallet-provider.example/public/static/agreement/p1.html", "富民银行用户服务协议"},
        };
        for (String[] page : pages) {
            WebViewActivity activity = openPage(Integer.parseInt(page[0]));
            assertEquals(page[1], loaded(activity));
            assertEquals(page[2], text(activity, R.id.tv_title));
        }
    }

    @Test
    public void errorPageRetriesFailingUrl() {
        WebViewActivity activity = openPage(288);
        WebView webView = activity.findViewById(R.id.webView);
        ViewAnimator animator = activity.findViewById(R.id.viewAnim);
        String failing = "http://stat.wallet-provider.example/public/static/faq/p1.html";
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", failing);
        assertEquals(1, animator.getDisplayedChild());
        // On error the page is swapped for about:blank and the error view shows as child 1.
        assertEquals("about:blank", loaded(activity));

        // Tapping the error view reloads the failing URL, not the blank page, and returns to child
        // 0.
        click(activity, R.id.fl_error);
        assertEquals(failing, loaded(activity));
        assertEquals(0, animator.getDisplayedChild());
    }
}
