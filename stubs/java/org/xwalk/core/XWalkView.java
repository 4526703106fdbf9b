/*
 * Stand-in for the Crosswalk web view library (org.xwalk.core, a renderer not served by
 * Maven Central). XWalkView hands its work to the platform's android.webkit.WebView and passes
 * page-finished and alerts on to the XWalkUIClient given to setUIClient.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkView extends WebView {

    public XWalkView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public XWalkView(Context context, Activity activity) {
        this(context);
    }

    /** Crosswalk draws on a surface of its own; the platform view has none to order. */
    public void setZOrderOnTop(boolean onTop) {
    }

    public void setUIClient(final XWalkUIClient client) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The status is always FINISHED in this stub, even when a load fails; Crosswalk
                // reports FAILED or CANCELLED in those cases.
                client.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return client.onJsAlert(XWalkView.this, url, message, new XWalkJavascriptResult() {
                    public void confirm() { result.confirm(); }
                    public void cancel() { result.cancel(); }
                });
            }
        });
    }
}
