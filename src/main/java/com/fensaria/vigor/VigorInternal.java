/*
 * Holds the SDK's shared state in one lazily created instance: the activity, the payment and web
 * view objects, the IDs set up at initialization, and the game's listeners. Other classes read and
 * write the public fields directly through getInstance, and each field keeps its default until
 * some caller assigns it.
 */
package com.fensaria.vigor;

import android.app.Activity;
import android.webkit.WebView;

import com.fensaria.vigor.payment.Payment;
import com.fensaria.vigorwebview.VigorWebView;
import com.fensaria.vigorwebview.WebViewElement;

/**
 * The SDK's state: its activity, what Vigor.initialize set up, and the listeners the game set.
 */
public class VigorInternal
{
	private static VigorInternal m_csInstance = null;

	public Activity m_csActivity = null;
	public Payment m_csSDK_Payment = null;
	public VigorWebView m_csVigorWebView = null;

	public String m_strProductID = "";
	public String m_strAppKey = "";
	public String m_strDeviceID = "";
	public String m_strProductUserID = "";

	public NetworkMonitor.IOnNetworkListener m_csNetworkListener = null;
	public General.IOnCallbackListener m_csCallbackListener = null;
	public Payment.OnPaymentListener m_csPaymentListener = null;
	public General.IOnMaintainListener m_csMaintainListener = null;
	public WebViewElement.IWebViewButtonListener m_csWebViewCloseListener = null;
	public General.IErrorCallbackListener m_csErrorCallbackListener = null;

	public static synchronized VigorInternal getInstance()
	{
		// Synchronized, so two threads calling at once can't each create an instance and split the
		// state between them.
		if (m_csInstance == null)
		{
			m_csInstance = new VigorInternal();
		}
		return m_csInstance;
	}

	/**
	 * The SDK's web view; null before Vigor.initialize.
	 */
	public WebView getWebView()
	{
		return (m_csVigorWebView == null) ? null : m_csVigorWebView.getWebView();
	}
}
