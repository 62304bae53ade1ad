/*
 * Drives a loading indicator and a shared page timer from WebView page events, and routes every
 * navigation back through loadUrl. onPageStarted shows the element's layout, spinner and dialog,
 * but not for about:blank, and starts VigorWebView.csWebTimer. Either onPageFinished or
 * onReceivedError then stops that timer. Load errors raise an alert and a report coded 201001 only
 * when a network is present. SSL errors are reported with code 201002 and the load is cancelled in
 * environment 4; other environments fall back to the base class handling.
 */
package com.fensaria.vigorwebview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensaria.vigor.General;
import com.fensaria.vigor.LoggerMessage;
import com.fensaria.vigor.NetworkMonitor;

public class VigorWebViewClient extends WebViewClient {
    private String TAG = VigorWebViewClient.class.getSimpleName();

    /**
     * Element whose layout, loading view and dialog are shown or rotated as pages start and
     * finish; it is supplied once by the constructor.
     */
    private WebViewElement csWebViewElement;

    public VigorWebViewClient(WebViewElement p_WebViewElement) {
        this.csWebViewElement = p_WebViewElement;
    }

    /**
     * 攔截所有URL，由 loadUrl 跳頁並回傳 True(WebView 不再自行載入，每次跳頁只載入一次)
     */
    public boolean shouldOverrideUrlLoading(final WebView f_csView, final String f_strUrl) {
        General.log(TAG, "[shouldOverrideUrlLoading] url = " + f_strUrl, General.LOG_TYPE.INFO);

        // loadUrl is posted to the UI thread rather than called inline, and returning true keeps
        // the WebView from loading the same page itself.
        General.runOnUiThread(new Runnable() {
            public void run() {
                f_csView.loadUrl(f_strUrl);
            }
        });
        // Because true is returned for every URL, no link or redirect bypasses the posted loadUrl
        // call.
        return true;
    }

    public void onLoadResource(WebView view, String url) {
        General.log(TAG, "[onLoadResource] url = " + url, General.LOG_TYPE.INFO);
    }

    @SuppressLint("NewApi")
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        General.log(TAG, "[onPageStarted]", General.LOG_TYPE.INFO);
        General.log(TAG, "[onPageStarted] url = " + url, General.LOG_TYPE.INFO);

        // The comparison ignores case, so any capitalisation of about:blank skips the dialog. The
        // timer below still starts for it.
        if (!url.equalsIgnoreCase("about:blank")) {
        	General.log(TAG, "[onPageStarted] - 載入非 about:blank 因此顯示頁面", General.LOG_TYPE.DEBUG);
            // The rotation starts before the views are made visible; onPageFinished stops it
            // through StopRotateView.
            csWebViewElement.RotateView(csWebViewElement.csLoadingView);
            csWebViewElement.csRelativeLayout.setVisibility(View.VISIBLE);
            csWebViewElement.csLoadingView.setVisibility(View.VISIBLE);
            csWebViewElement.csRelativeLayout.VigorWebViewDialog.show();
        }else{
        	General.log(TAG, "[onPageStarted] - 載入 about:blank 因此不顯示頁面", General.LOG_TYPE.DEBUG);
        }

        // The timer starts on every page start, blank or not. The only stop calls are in
        // onPageFinished and onReceivedError.
        VigorWebView.csWebTimer.Start();
    }

    public void onPageFinished(WebView view, String url) {
        General.log(TAG, "[onPageFinished]", General.LOG_TYPE.INFO);

        // The dialog shown in onPageStarted is not dismissed here; only the rotation and the timer
        // are stopped.
        csWebViewElement.StopRotateView();
        VigorWebView.csWebTimer.Stop();
    }

    /**
     * 網頁載入失敗時觸發；有網路時顯示提示並回報錯誤。
     *
     * @param view
     * WebView 物件。
     * @param errorCode
     * 回傳error碼。
     * @param description
     * 錯誤簡易說明。
     * @param failingUrl
     * 有問題的網址。
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        General.log(TAG, "[onReceivedError]", General.LOG_TYPE.ERROR);
        General.log(TAG, "[onReceivedError] errorCode" + errorCode, General.LOG_TYPE.ERROR);
        General.log(TAG, "[onReceivedError] description" + description, General.LOG_TYPE.ERROR);
        General.log(TAG, "[onReceivedError] failingUrl" + failingUrl, General.LOG_TYPE.ERROR);

        // With no network, the error is only logged and the timer stopped, so the user sees no
        // alert and no report is sent.
        if(NetworkMonitor.hasNetwork()) {
        	General.showAlert("請稍候再進行操作", "請稍候再進行操作(其他錯誤)");

            String message = "[VigorWebViewClient - onReceivedError] 收到錯誤,錯誤代碼:" + errorCode
                    + "\n發生原因:" + description
                    + "\n發生狀況的網址:"+ failingUrl;

        	General.checkLogger(new LoggerMessage(message, null), General.LOGGER_TYPE.ERROR, "201001");
        }
        VigorWebView.csWebTimer.Stop();
    }

    /**
     * WebView 發生SSL錯誤時觸發。環境 4 時回報錯誤並停止載入，其他環境則交由系統預設處理。
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        General.log(TAG, "[onReceivedSslError]", General.LOG_TYPE.ERROR);
        General.log(TAG, "[onReceivedSslError] SslErrorHandler = " + handler.toString(), General.LOG_TYPE.ERROR);
        General.log(TAG, "[onReceivedSslError] SslError = " + error.toString(), General.LOG_TYPE.ERROR);
        // Only environment value 4 reports and cancels. For example, value 2 goes to the super
        // call.
        if (General.g_nEnvironment == 4) {
            String strErrorMessage = "VigorWebViewClient 發生 SSL 錯誤 - SslError: " + error + "\n"
                    + "SslErrorHandler:+" + handler;
            General.checkLogger(new LoggerMessage(strErrorMessage, null),
                    General.LOGGER_TYPE.ERROR, "201002");
            // Cancelling the handler stops the load of the page whose certificate failed.
            handler.cancel();
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
