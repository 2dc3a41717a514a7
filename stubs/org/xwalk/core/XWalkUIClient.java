package org.xwalk.core;

// Stand-in for Crosswalk's XWalkUIClient (not served): the WebView's JavaScript dialogs reach
// onJavascriptModalDialog; when it returns false the WebView shows its own dialog.

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class XWalkUIClient {

    public enum JavascriptMessageType {
        JAVASCRIPT_ALERT,
        JAVASCRIPT_CONFIRM,
        JAVASCRIPT_PROMPT,
        JAVASCRIPT_BEFOREUNLOAD
    }

    private final XWalkView view;

    public XWalkUIClient(XWalkView view) {
        this.view = view;
    }

    public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url,
            String message, String defaultValue, XWalkJavascriptResult result) {
        return false;
    }

    WebChromeClient webChromeClient() {
        return new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView v, String url, String message, JsResult result) {
                return dialog(JavascriptMessageType.JAVASCRIPT_ALERT, url, message, "", result);
            }

            @Override
            public boolean onJsConfirm(WebView v, String url, String message, JsResult result) {
                return dialog(JavascriptMessageType.JAVASCRIPT_CONFIRM, url, message, "", result);
            }

            @Override
            public boolean onJsPrompt(WebView v, String url, String message, String defaultValue, JsPromptResult result) {
                return dialog(JavascriptMessageType.JAVASCRIPT_PROMPT, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView v, String url, String message, JsResult result) {
                return dialog(JavascriptMessageType.JAVASCRIPT_BEFOREUNLOAD, url, message, "", result);
            }
        };
    }

    // A dialog that the client takes without answering is cancelled, so the page goes on.
    private boolean dialog(JavascriptMessageType type, String url, String message, String defaultValue, JsResult result) {
        // Crosswalk hands the client a result it can confirm or cancel later, but the one made
        // here is empty, so the client has no way to answer and a dialog it takes is cancelled at
        // once.
        boolean handled = onJavascriptModalDialog(view, type, url, message, defaultValue, new XWalkJavascriptResult() {});
        if (handled)
            result.cancel();
        return handled;
    }
}
