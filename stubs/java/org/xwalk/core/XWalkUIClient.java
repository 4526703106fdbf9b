/* Stand-in for Crosswalk's XWalkUIClient: the callbacks that XWalkView hands on. */
package org.xwalk.core;

/**
 * Empty callbacks; alerts are confirmed at once and marked handled.
 */
public class XWalkUIClient {
    public enum LoadStatus { FINISHED, FAILED, CANCELLED }

    public XWalkUIClient(XWalkView view) {
    }

    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        result.confirm();
        return true;
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }
}
