// Stand-in of a WebView wrapper library (not served by any registry): wraps an android.webkit.WebView
// added to a parent, with holders for JS objects, settings and loading.
package com.just.agentwebX5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWebX5 {

    private final WebView webView;
    private final JsInterfaceHolder jsInterfaceHolder = new JsInterfaceHolder();
    private final WebSettingsHolder webSettingsHolder = new WebSettingsHolder();
    private final UrlLoader urlLoader = new UrlLoader();

    @SuppressLint("SetJavaScriptEnabled")
    public AgentWebX5(Context context, ViewGroup parent) {
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient()); // links open inside the WebView
        webView.setWebChromeClient(new WebChromeClient());
        parent.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public WebSettingsHolder getWebSettings() {
        return webSettingsHolder;
    }

    public UrlLoader getLoader() {
        return urlLoader;
    }

    /** Goes back one page and returns true if the WebView can go back, else returns false. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Removes the WebView from its parent and destroys it. */
    public void destroy() {
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }

    public class JsInterfaceHolder {
        @SuppressLint("JavascriptInterface")
        public JsInterfaceHolder addJavaObject(String name, Object obj) {
            webView.addJavascriptInterface(obj, name);
            return this;
        }
    }

    public class WebSettingsHolder {
        public WebSettings getWebSettings() {
            return webView.getSettings();
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }

        public void reload() {
            webView.reload();
        }
    }
}
