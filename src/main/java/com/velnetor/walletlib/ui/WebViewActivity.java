/*
 * Shows one of three web pages in a WebView, picked by the int key passed through start(), with a
 * loading dialog while the page loads and a tappable error panel if the load fails. initView finds
 * the views and configures the WebView through setupWebView. initData relies on initView having
 * run first, because it uses titleBar and webView to set the title and start the load. The
 * WebViewClient stores the failing URL and switches the ViewAnimator to child 1, the error panel.
 * Tapping that panel reloads the stored URL and returns to child 0. The chrome client reports
 * progress to progressChange, which closes the loading dialog.
 */
package com.velnetor.walletlib.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.webview.JrmfWebChromeClient;

public class WebViewActivity extends BaseActivity implements JrmfWebChromeClient.WebLoadChangeListener {
    private WebView webView;
    /**
     * Set by onReceivedError and read by the error panel's click handler; it stays null until a
     * load has failed.
     */
    private String failedUrl;
    private ViewAnimator viewAnimator;
    private FrameLayout errorLayout;

    /**
     * The key is stored under "fromKey" and read back in initData; a key other than 272, 288 or
     * 256 gets no title and no page address.
     */
    public static void start(FragmentActivity context, int actionKey) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", actionKey);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_webview;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        webView = (WebView) findViewById(R.id.webView);
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnim);
        errorLayout = (FrameLayout) findViewById(R.id.fl_error);
        setupWebView();
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        // Retry: shows the loading dialog again, reloads the URL that failed and switches back to
        // the WebView child; progressChange closes the dialog again as the new load progresses.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading));

                    webView.loadUrl(failedUrl);
                    viewAnimator.setDisplayedChild(0);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        // getInt returns 0 when "fromKey" is absent, and 0 matches none of the branches below.
        int actionKey = bundle.getInt("fromKey");
        DialogDisplay.getInstance().dialogLoading(WebViewActivity.this, getString(R.string.jrmf_w_loading));
        String url = "";

        if (actionKey == 272) {
            titleBar.setTitle("示例平台用户协议");
            // isSupportRp defaults to 1 when nothing is stored, which keeps the page under
            // JrmfClient's base URL; any other stored value switches to the fixed host.
            int isSupportRp = SPManager.getInstance().getInt(context, "isSupportRp", 1);

            url = JrmfClient.getBaseUrl()+"static/protocol/agreement.html";

            if(isSupportRp != 1){
                url = "http://stat.wallet-provider.example/public/static/agreement.html";
            }
        } else if (actionKey == 288) {
            titleBar.setTitle("钱包常见问题");
            url = "http://stat.wallet-provider.example/public/static/faq/partnerId.html";
            // The literal path segment partnerId is replaced with the value from
            // JrmfClient.getPartnerid().
            url = url.replace("partnerId", JrmfClient.getPartnerid());
        } else if (actionKey == 256) {
            titleBar.setTitle("富民银行用户服务协议");
            url = "http://stat.wallet-provider.example/public/static/agreement/partnerId.html";
            url = url.replace("partnerId", JrmfClient.getPartnerid());
        }

        webView.loadUrl(url);
        System.out.println("loadUrl:" + url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    private void setupWebView() {
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);

                        if (view != null) {
                            // Loading about:blank replaces the WebView's own error page before the
                            // ViewAnimator switches to the error panel.
                            view.loadUrl("about:blank");
                        }

                        WebViewActivity.this.failedUrl = failingUrl;
                        viewAnimator.setDisplayedChild(1);
                    }
                });

        JrmfWebChromeClient jrmfWebChromeClient = new JrmfWebChromeClient();
        jrmfWebChromeClient.setWebLoadChangeListener(WebViewActivity.this);
        webView.setWebChromeClient(jrmfWebChromeClient);

        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        // JavaScript on; no cache, so each open fetches the page again; wide viewport with
        // overview mode scales the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setSupportZoom(true);           //支持缩放
        webSettings.setBuiltInZoomControls(true);   //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setAllowFileAccess(true);       //设置可以访问文件
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);  //自动加载
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    @Override
    public void progressChange(int newProgress) {

        // Every callback at or above 95 calls dialogCloseLoading, so it can run several times
        // during one load.
        if (newProgress >= 95) {
            DialogDisplay.getInstance().dialogCloseLoading(WebViewActivity.this);
        }
    }
}
