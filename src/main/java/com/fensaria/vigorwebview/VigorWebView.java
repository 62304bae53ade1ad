package com.fensaria.vigorwebview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fensaria.vigor.General;
import com.fensaria.vigor.Vigor;
import com.fensaria.vigor.VigorInternal;

/**
 * The SDK's web view for its activity. The payment page calls back through the JavaScript
 * interface "VigorPayment".
 */
public class VigorWebView
{
	public static final String JAVASCRIPT_INTERFACE = "VigorPayment";

	public static csTimer csWebTimer;

	private WebViewElement csWebViewElement;

	public VigorWebView(Activity f_csActivity)
	{
		csWebViewElement = new WebViewElement(f_csActivity);
		csWebViewElement.csWebView.addJavascriptInterface(new PaymentInterface(), JAVASCRIPT_INTERFACE);
		csWebTimer = new csTimer(csWebViewElement);
	}

	public WebView getWebView()
	{
		return csWebViewElement.csWebView;
	}

	public void dismiss()
	{
		csWebTimer.Stop();
		csWebViewElement.csRelativeLayout.VigorWebViewDialog.dismiss();
	}

	/**
	 * The payment page's way back: its purchase button starts the Google Play purchase of the
	 * option it shows.
	 */
	public static class PaymentInterface
	{
		@JavascriptInterface
		public void purchase(final String f_strPurchaseOptionID)
		{
			General.runOnUiThread(new Runnable()
			{
				public void run()
				{
					VigorInternal csInternal = VigorInternal.getInstance();
					csInternal.m_csSDK_Payment.QuicklyPurchase(Vigor.getDeviceID(), csInternal.m_strProductID, General.g_strGameServerID,
							csInternal.m_strProductUserID, f_strPurchaseOptionID);
				}
			});
		}
	}

	/**
	 * When a page hasn't finished within TIMEOUT_MS, stops its load and reports a WEBVIEW error.
	 */
	public static class csTimer
	{
		public static final long TIMEOUT_MS = 30 * 1000;

		private final Handler csHandler = new Handler(Looper.getMainLooper());
		private final Runnable csTimeout;

		csTimer(final WebViewElement f_csElement)
		{
			csTimeout = new Runnable()
			{
				public void run()
				{
					f_csElement.csWebView.stopLoading();
					f_csElement.StopRotateView();
					General.ErrorCallback(General.VIGOR_ERROR_CALLBACK.WEBVIEW, "201003", "[VigorWebView] 網頁載入逾時");
				}
			};
		}

		public void Start()
		{
			csHandler.removeCallbacks(csTimeout);
			csHandler.postDelayed(csTimeout, TIMEOUT_MS);
		}

		public void Stop()
		{
			csHandler.removeCallbacks(csTimeout);
		}
	}
}
