/*
 * Gives the game its static entry points. Listener setters store into the VigorInternal singleton.
 * initialize builds Payment and VigorWebView and then posts the init request, and the lifecycle
 * calls forward Android events to those objects. Run initialize first: it records the activity,
 * product ID, app key and stage that later requests and the signing in VigorHttpConnect read, and
 * its answer fills General's version parameters and maintenance list. The network calls here are
 * asynchronous, so their callbacks arrive on the UI thread.
 */
package com.fensaria.vigor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.fensaria.vigor.General.CONNECT_METHOD;
import com.fensaria.vigor.General.CancelableResult;
import com.fensaria.vigor.General.ENCRYPTION_TYPE;
import com.fensaria.vigor.General.LOG_TYPE;
import com.fensaria.vigor.General.ONCALLBACK;
import com.fensaria.vigor.General.VENDER;
import com.fensaria.vigor.General.VIGOR_ERROR_CALLBACK;
import com.fensaria.vigor.General.VIGOR_LANGUAGE;
import com.fensaria.vigor.HttpsURLConnect.IHttpsUrlRequestCallback;
import com.fensaria.vigor.payment.Payment;
import com.fensaria.vigorwebview.VigorWebView;
import com.fensaria.vigorwebview.WebViewElement;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's calls for the game.
 */
public class Vigor
{
	private static final String TAG = "Vigor";

	public interface IInitializeCallback
	{
		void onSuccess(String callbackData);
		void onError(String status, String data);
	}

	public static void setOnNetworkListener(NetworkMonitor.IOnNetworkListener f_csListener)
	{
		// hasNetwork reads this listener each time it finds no connected network.
		VigorInternal.getInstance().m_csNetworkListener = f_csListener;
	}

	public static void setOnCallback(General.IOnCallbackListener f_csListener)
	{
		// Receives the ONCALLBACK events: a missing activity from General.getMainActivity and
		// denied permissions from onRequestPermissionsResult.
		VigorInternal.getInstance().m_csCallbackListener = f_csListener;
	}

	/**
	 * Kept until initialize creates the Payment, which then gets it.
	 */
	public static void setPaymentListener(Payment.OnPaymentListener f_csListener)
	{
		VigorInternal.getInstance().m_csPaymentListener = f_csListener;
		// If Payment already exists it is updated at once. Otherwise initialize hands over the
		// stored listener when it builds Payment.
		if (VigorInternal.getInstance().m_csSDK_Payment != null)
		{
			VigorInternal.getInstance().m_csSDK_Payment.setPaymentListener(f_csListener);
		}
	}

	public static void setMaintainListener(General.IOnMaintainListener f_csListener)
	{
		VigorInternal.getInstance().m_csMaintainListener = f_csListener;
	}

	public static void setOnWebViewCloseListener(WebViewElement.IWebViewButtonListener f_csListener)
	{
		VigorInternal.getInstance().m_csWebViewCloseListener = f_csListener;
	}

	public static void setErrorCallback(General.IErrorCallbackListener f_csListener)
	{
		VigorInternal.getInstance().m_csErrorCallbackListener = f_csListener;
	}

	public static void setMainActivity(Activity f_csActivity)
	{
		// The activity that dialogs, resource lookups and network checks use. Calling this from
		// the VIGOR_LOST_MAINACTIVITY handler lets the current lookup succeed.
		VigorInternal.getInstance().m_csActivity = f_csActivity;
	}

	/**
	 * Sets up payment and the web view, then sends the device, product, version, stage and
	 * country to the server's init call. onSuccess gets the server's result (holding "Status");
	 * the answer also gives the device ID, the client IP, the version parameters and the units
	 * under maintenance.
	 */
	public static void initialize(Activity f_csActivity, String f_strProductID, String f_strVersion, String f_strStage, VENDER f_eVender,
			String f_strPublicKey, String f_strCountryCode, String f_strAppKey, final IInitializeCallback f_csCallback)
	{
		final VigorInternal csInternal = VigorInternal.getInstance();
		// The state is stored before any check, so Payment and the web view are built even when
		// the domain lookup or the network check below fails.
		csInternal.m_csActivity = f_csActivity;
		csInternal.m_strProductID = f_strProductID;
		csInternal.m_strAppKey = f_strAppKey;
		General.g_strEnvironment = f_strStage;

		csInternal.m_csSDK_Payment = new Payment(f_csActivity, f_strPublicKey, new Payment.OnPaymentInitialListener()
		{
			public void onSuccess()
			{
				General.log(TAG, "[initialize] Payment 初始化成功", LOG_TYPE.INFO);
			}

			public void onError(String f_strErrorCode, String f_strErrorMessage)
			{
				General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT, f_strErrorCode, f_strErrorMessage);
			}
		});
		// Applies a listener set through setPaymentListener before initialize.
		if (csInternal.m_csPaymentListener != null)
		{
			csInternal.m_csSDK_Payment.setPaymentListener(csInternal.m_csPaymentListener);
		}
		csInternal.m_csVigorWebView = new VigorWebView(f_csActivity);

		CommonResult<String> csResult = new CommonResult<String>();
		if (General.getVigorServerDomainFromEnvironment(f_strStage, csResult) == false)
		{
			f_csCallback.onError(csResult.ErrorCode, csResult.ErrorMessage);
			return;
		}
		// hasNetwork also tells the network listener, so a missing network reaches both that
		// listener and onError.
		if (NetworkMonitor.hasNetwork() == false)
		{
			f_csCallback.onError("13", "[Vigor - initialize] 無網路狀態");
			return;
		}

		// The device is identified by Settings.Secure.ANDROID_ID. Each valuePutJson adds to the
		// same object.
		JSONObject coPostData = General.valuePutJson(null, "DEVICE", Settings.Secure.getString(f_csActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
		coPostData = General.valuePutJson(coPostData, "PRODUCT_ID", f_strProductID);
		coPostData = General.valuePutJson(coPostData, "VERSION", f_strVersion);
		coPostData = General.valuePutJson(coPostData, "STAGE", f_strStage);
		coPostData = General.valuePutJson(coPostData, "COUNTRY_CODE", f_strCountryCode);

		// false runs the request on its own thread, and onComplete is posted back to the UI
		// thread.
		new VigorHttpConnect(General.g_nConnectTimeout, General.g_nReadTimeout, "Vigor - initialize").Connect(
				General.g_strInitializeUrl.replace(".{ServerDomain}", csResult.tResult), false, CONNECT_METHOD.POST_JSON, null, coPostData,
				ENCRYPTION_TYPE.HMACSHA256, new IHttpsUrlRequestCallback()
				{
					@Override
					public void onComplete(CancelableResult cancelableResult, int f_nStatusCode, String csResultData, String f_strErrorMessage)
					{
						if (cancelableResult != CancelableResult.SUCCESS)
						{
							// Throwable.toString starts with the exception's class name, so a read
							// or connect timeout gives 104004 and any other failure gives 104003.
							f_csCallback.onError(f_strErrorMessage.contains("SocketTimeoutException") ? "104004" : "104003", f_strErrorMessage);
							return;
						}
						JSONObject csResponseData = General.stringToJson(csResultData);
						JSONObject csResult = (csResponseData == null) ? null : csResponseData.optJSONObject("Result");
						// Success needs all three: a 2xx status, a Result object and ResultCode
						// "1". Any other answer goes to the failure path.
						if (f_nStatusCode < 200 || f_nStatusCode >= 300 || csResult == null
								|| !General.getResultCodeForSDK(VENDER.VIGOR, csResponseData.optString("ResultCode")).equals("1"))
						{
							CommonResult<String> csFailMessage = new CommonResult<String>();
							General.getConnectFailMessage("[Vigor - initialize]", "SDK_VERSION_CONTROLL", csResultData, f_nStatusCode, csFailMessage);
							// For code 1009003 the maintain listener has already been told, so
							// onError is left out and this init call ends with no callback.
							if (!csFailMessage.ErrorCode.equals("1009003"))
							{
								f_csCallback.onError(csFailMessage.ErrorCode, csFailMessage.ErrorMessage);
							}
							return;
						}

						csInternal.m_strDeviceID = csResult.optString("DEVICE_ID");
						General.g_strIP = csResult.optString("IP");
						// Cleared first, so a key dropped by the server does not survive from an
						// earlier initialize. Each value is stored as a string.
						General.g_csVersionParameter.clear();
						JSONObject coParameters = csResult.optJSONObject("VERSION_PARAMETER");
						Iterator<String> csKeys = (coParameters == null) ? null : coParameters.keys();
						while (csKeys != null && csKeys.hasNext())
						{
							String strKey = csKeys.next();
							General.g_csVersionParameter.put(strKey, coParameters.optString(strKey));
						}
						// Replaces all maintenance state with the list in this answer; a missing
						// MAINTAIN array leaves the list empty.
						General.setMaintainList(csResult.optJSONArray("MAINTAIN"));
						f_csCallback.onSuccess(csResult.toString());
					}
				});
	}

	/**
	 * The language that the payment page and the bug report are opened in.
	 */
	public static void setLanguage(VIGOR_LANGUAGE f_eLanguage)
	{
		// Stores the constant's name, so ZH_CN becomes "ZH_CN", in the same form as the default
		// "ZH_TW".
		General.g_strVigorLanguage = f_eLanguage.name();
	}

	/**
	 * The device ID the server gave at initialize; "" before that.
	 */
	public static String getDeviceID()
	{
		return VigorInternal.getInstance().m_strDeviceID;
	}

	/**
	 * Registers the player (ProductUserID) on a game server (ProductServerID) for this device.
	 */
	public static void setProductUserInfo(final Map<String, String> f_csInfo, final General.OnSetProductUserInfoCallback f_csCallback)
	{
		CommonResult<String> csResult = new CommonResult<String>();
		// Uses the stage stored by initialize, so before initialize the domain lookup fails and
		// onError gets code "10".
		if (General.getVigorServerDomainFromEnvironment(General.g_strEnvironment, csResult) == false)
		{
			f_csCallback.onError(csResult.ErrorCode, csResult.ErrorMessage);
			return;
		}
		// A key missing from the map gives null, and JSONObject.put with a null value leaves that
		// key out of the body.
		JSONObject coPostData = General.valuePutJson(null, "DEVICE_ID", f_csInfo.get("DeviceID"));
		coPostData = General.valuePutJson(coPostData, "PRODUCT_ID", f_csInfo.get("ProductID"));
		coPostData = General.valuePutJson(coPostData, "PRODUCT_USER_ID", f_csInfo.get("ProductUserID"));
		coPostData = General.valuePutJson(coPostData, "PRODUCT_SERVER_ID", f_csInfo.get("ProductServerID"));

		new VigorHttpConnect(General.g_nConnectTimeout, General.g_nReadTimeout, "Vigor - setProductUserInfo").Connect(
				General.g_strProductUserInfoUrl.replace(".{ServerDomain}", csResult.tResult), false, CONNECT_METHOD.POST_JSON, null, coPostData,
				ENCRYPTION_TYPE.HMACSHA256, new IHttpsUrlRequestCallback()
				{
					@Override
					public void onComplete(CancelableResult cancelableResult, int f_nStatusCode, String csResultData, String f_strErrorMessage)
					{
						if (cancelableResult != CancelableResult.SUCCESS)
						{
							f_csCallback.onError(f_strErrorMessage.contains("SocketTimeoutException") ? "104004" : "104003", f_strErrorMessage);
							return;
						}
						JSONObject csResponseData = General.stringToJson(csResultData);
						if (f_nStatusCode >= 200 && f_nStatusCode < 300 && csResponseData != null
								&& General.getResultCodeForSDK(VENDER.VIGOR, csResponseData.optString("ResultCode")).equals("1"))
						{
							// The player ID is kept only after the server accepts it. A failure
							// leaves any earlier ID in place.
							VigorInternal.getInstance().m_strProductUserID = f_csInfo.get("ProductUserID");
							f_csCallback.onSuccess(csResultData);
							return;
						}
						CommonResult<String> csFailMessage = new CommonResult<String>();
						// Failures are recorded against the SDK_GT_MEMBER unit, so a maintenance
						// answer marks that unit and suppresses onError.
						General.getConnectFailMessage("[Vigor - setProductUserInfo]", "SDK_GT_MEMBER", csResultData, f_nStatusCode, csFailMessage);
						if (!csFailMessage.ErrorCode.equals("1009003"))
						{
							f_csCallback.onError(csFailMessage.ErrorCode, csFailMessage.ErrorMessage);
						}
					}
				});
	}

	/**
	 * Opens the payment page for the map's PurchaseOptionID, ProductUserID, ProductServerID and
	 * GroupID.
	 */
	public static void openPayment(VENDER f_eVender, Map<String, String> f_csInfo)
	{
		Payment csPayment = VigorInternal.getInstance().m_csSDK_Payment;
		// Payment exists only after initialize, so calling this earlier reports error 15 through
		// the error listener.
		if (csPayment == null)
		{
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT, "15", "[Vigor - openPayment] 元件未被初始化");
			return;
		}
		// A key missing from the map is passed on as null.
		csPayment.openPayment(f_csInfo.get("PurchaseOptionID"), f_csInfo.get("ProductUserID"), f_csInfo.get("ProductServerID"), f_csInfo.get("GroupID"));
	}

	/**
	 * Opens the server's bug report page in the SDK's web view; f_strExtra is appended to the
	 * query as it is.
	 */
	public static void openBugReport(String f_strProductID, String f_strUID, String f_strLanguage, String f_strVip, String f_strExtra)
	{
		CommonResult<String> csResult = new CommonResult<String>();
		if (VigorInternal.getInstance().getWebView() == null
				|| General.getVigorServerDomainFromEnvironment(General.g_strEnvironment, csResult) == false)
		{
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.WEBVIEW, "15", "[Vigor - openBugReport] 元件未被初始化");
			return;
		}
		// Each named value is encoded with Uri.encode, so "a b" becomes "a%20b". f_strExtra is
		// added raw after a final "&", and an empty extra leaves the URL ending in "&".
		String strUrl = General.g_strBugReportUrl.replace(".{ServerDomain}", csResult.tResult)
				+ "ProductID=" + Uri.encode(f_strProductID)
				+ "&UID=" + Uri.encode(f_strUID)
				+ "&Language=" + Uri.encode(f_strLanguage)
				+ "&VIP=" + Uri.encode(f_strVip)
				+ "&" + f_strExtra;
		General.log(TAG, "[openBugReport] strUrl = " + strUrl, LOG_TYPE.INFO);
		VigorInternal.getInstance().getWebView().loadUrl(strUrl);
	}

	/**
	 * Back in front: tells the network listener when there is no network.
	 */
	public static void onResume()
	{
		// The boolean is ignored. The call is made for hasNetwork's side effect of telling the
		// network listener.
		NetworkMonitor.hasNetwork();
	}

	public static void onDestroy()
	{
		VigorInternal csInternal = VigorInternal.getInstance();
		if (csInternal.m_csSDK_Payment != null)
		{
			// Payment and the web view are only released here; the fields keep their references.
			csInternal.m_csSDK_Payment.onDestroy();
		}
		if (csInternal.m_csVigorWebView != null)
		{
			csInternal.m_csVigorWebView.dismiss();
		}
	}

	public static void onActivityResult(int f_nRequestCode, int f_nResultCode, Intent data)
	{
		// Forwarded only to Payment. Before initialize the result is dropped.
		if (VigorInternal.getInstance().m_csSDK_Payment != null)
		{
			VigorInternal.getInstance().m_csSDK_Payment.onActivityResult(f_nRequestCode, f_nResultCode, data);
		}
	}

	/**
	 * Each permission the player denied fires its ONCALLBACK.
	 */
	public static void onRequestPermissionsResult(int f_nRequestCode, String[] f_strPermissions, int[] f_nGrantResults)
	{
		General.IOnCallbackListener csListener = VigorInternal.getInstance().m_csCallbackListener;
		// The loop runs to the shorter of the two arrays and stops at once when no callback
		// listener is set.
		for (int i = 0; csListener != null && i < f_strPermissions.length && i < f_nGrantResults.length; i++)
		{
			if (f_nGrantResults[i] == PackageManager.PERMISSION_GRANTED)
			{
				continue;
			}
			ONCALLBACK eCallback = null;
			switch (f_strPermissions[i])
			{
				case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				// Both storage permissions map to one code, so denying both in one request fires
				// VIGOR_NO_EXTERNAL_STORAGE_PERMISSION twice.
				case Manifest.permission.READ_EXTERNAL_STORAGE:
					eCallback = ONCALLBACK.VIGOR_NO_EXTERNAL_STORAGE_PERMISSION;
					break;
				case Manifest.permission.READ_PHONE_STATE:
					eCallback = ONCALLBACK.VIGOR_NO_READ_PHONE_STATE_PERMISSION;
					break;
				case Manifest.permission.SEND_SMS:
					eCallback = ONCALLBACK.VIGOR_NO_SEND_SMS_PERMISSION;
					break;
				case Manifest.permission.CAMERA:
					eCallback = ONCALLBACK.VIGOR_NO_CAMERA_PERMISSION;
					break;
			}
			// A permission outside the listed ones is ignored. Example: CAMERA granted and
			// SEND_SMS denied give one callback, VIGOR_NO_SEND_SMS_PERMISSION, with
			// "android.permission.SEND_SMS".
			if (eCallback != null)
			{
				csListener.onCallback(eCallback, f_strPermissions[i]);
			}
		}
	}
}
