/*
 * Forwards every WebView progress update to the single listener given to setWebLoadChangeListener.
 * That listener must be set before the WebView loads, because onProgressChanged calls it without a
 * null check.
 */
package com.velnetor.walletlib.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JrmfWebChromeClient extends WebChromeClient {


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        mListener.progressChange(newProgress);

    }

    private WebLoadChangeListener mListener;

    public void setWebLoadChangeListener(WebLoadChangeListener listener) {
        this.mListener = listener;
    }

    public interface WebLoadChangeListener {
        void progressChange(int newProgress);
    }

}
