package com.velnetor.walletlib.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JrmfWebViewClient extends WebViewClient {

    // Override page so we can load a new URL
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //直接用webView加载url
        view.loadUrl(url);
        return false;
    }
}
