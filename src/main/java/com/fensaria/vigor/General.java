/*
 * Holds the SDK's process-wide state in static fields, along with the helpers the other classes
 * call: logging, JSON building and parsing, server address lookup from string resources, dialogs
 * shown on the UI thread, and maintenance bookkeeping. Maintenance state lives in g_csMaintainUnit
 * (unit to end time) and g_csMaintainCheckTime. setMaintainList resets both from the init answer.
 * getConnectFailMessage adds a unit when an answer carries ResultCode 1009003.
 * checkWebUnitMaintain refetches one unit synchronously and then reads the outcome through
 * isMaintain. Listeners are read from the VigorInternal singleton at the moment an event fires, so
 * one set later misses earlier events.
 */
package com.fensaria.vigor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The SDK's shared state and helpers.
 */
public class General
{
	private static final String TAG = "General";

	public enum LOG_TYPE { DEBUG, INFO, WARN, ERROR }

	public enum LOGGER_TYPE { WARN, ERROR }

	public enum VIGOR_ERROR_CALLBACK { PAYMENT, FACEBOOK, PUSHNOTIFICATION, WEBVIEW }

	public enum VENDER { VIGOR }

	/**
	 * Chooses both the body encoding and the Content-Type header in VigorHttpConnect.request.
	 */
	public enum CONNECT_METHOD { POST_JSON, POST_FORM }

	public enum ENCRYPTION_TYPE { HMACSHA256 }

	/**
	 * SUCCESS only means an HTTP answer was read, even an error status; callers still check the
	 * status code and ResultCode.
	 */
	public enum CancelableResult { SUCCESS, ERROR }

	public enum FORCE_CONSUME_TYPE { ORDER_STOP_TRANSACTION, ALL_CONSUME }

	public enum ORDER_ID_TYPE { SDK_ORDER_ID, GOOGLE_ORDER_ID }

	public enum VIGOR_ELEMENT { VIGOR_WEBVIEW, VIGOR_PAYMENT }

	public enum VIGOR_LANGUAGE { ZH_TW, ZH_CN }

	/**
	 * Sent through IOnCallbackListener: the lost activity by getMainActivity, and each permission
	 * code by Vigor.onRequestPermissionsResult for a denied permission.
	 */
	public enum ONCALLBACK
	{
		VIGOR_LOST_MAINACTIVITY,
		VIGOR_NO_EXTERNAL_STORAGE_PERMISSION,
		VIGOR_NO_READ_PHONE_STATE_PERMISSION,
		VIGOR_NO_SEND_SMS_PERMISSION,
		VIGOR_NO_CAMERA_PERMISSION
	}

	public interface IOnCallbackListener
	{
		void onCallback(ONCALLBACK callback, String message);
	}

	/**
	 * Called by setMaintain with the unit and the END_TIME text exactly as the server sent it, on
	 * whatever thread recorded the maintenance.
	 */
	public interface IOnMaintainListener
	{
		void onMaintain(String maintainType, String maintainISO8601Time);
	}

	public interface IErrorCallbackListener
	{
		void onCallback(VIGOR_ERROR_CALLBACK callback, String ErrorCode, String errorMessage);
	}

	public interface OnSetProductUserInfoCallback
	{
		void onSuccess(String data);
		void onError(String errorCode, String errorMessage);
	}

	public interface OnChooseAlertCallback
	{
		/**
		 * Receives the index in the item array of the row the player tapped.
		 */
		void YourChoose(int f_nChoose);
	}

	/**
	 * Connect and read timeouts in milliseconds, handed to HttpURLConnection by each
	 * VigorHttpConnect made here and in Vigor.
	 */
	public static int g_nConnectTimeout = 15000;
	public static int g_nReadTimeout = 15000;
	public static int g_nDebugMode = 0;
	public static int g_nEnvironment = 0;
	public static String g_strEnvironment = "";			// the stage given to Vigor.initialize
	public static String g_strVigorLanguage = "ZH_TW";
	public static String g_strGameServerID = "";
	/**
	 * Filled from the IP field of the init answer.
	 */
	public static String g_strIP = "";

	// The maintenance units
	public static String g_strMaintain_Bank = "SDK_BANK";
	public static String g_strMaintain_Web_Bank = "WEB_BANK";
	public static String g_strMaintain_In_App_Purchase = "SDK_IN_APP_PURCHASE";

	// ".{ServerDomain}" is replaced by the stage's server address
	public static String g_strInitializeUrl = ".{ServerDomain}/SDK/Initialize";
	public static String g_strProductUserInfoUrl = ".{ServerDomain}/SDK/ProductUserInfo";
	public static String g_strUnitMaintainUrl = ".{ServerDomain}/SDK/UnitMaintain";
	public static String g_strBugReportUrl = ".{ServerDomain}/BugReport?";
	public static String g_strVigor_OpenPaymentUrl = ".{ServerDomain}/Payment/Open/";
	public static String g_strVigor_QuicklyPurchaseUrl = ".{ServerDomain}/Payment/QuicklyPurchase";
	public static String g_strVigor_SendPurchaseInfoUrl = ".{ServerDomain}/Payment/SendPurchaseInfo";
	public static String g_strGetOrderStateUrl = ".{ServerDomain}/Payment/GetOrderState";
	public static String g_strWebPaymentLoginUrl = ".{ServerDomain}/Payment/WebPaymentLogin";
	public static String g_strWebPaymentUrl = ".{ServerDomain}/Payment/Web?";

	// The version parameters and the units under maintenance (unit -> end time), as the server
	// last gave them
	public static Map<String, String> g_csVersionParameter = new HashMap<String, String>();
	public static Map<String, String> g_csMaintainUnit = new HashMap<String, String>();
	// When each unit's maintenance state was last fetched; g_lMaintainListTime for the whole list
	public static Map<String, Long> g_csMaintainCheckTime = new HashMap<String, Long>();
	/**
	 * Zero until setMaintainList first runs. checkAPIUpdateTime treats zero as "never fetched".
	 */
	public static long g_lMaintainListTime = 0;
	/**
	 * 60000 ms. A unit's maintenance state counts as stale once this long has passed since it was
	 * last fetched.
	 */
	public static long g_lAPIUpdateInterval = 60 * 1000;

	public static void log(String f_strTag, String f_strMessage, LOG_TYPE f_eType)
	{
		// ERROR and any other value fall to the default branch and log at error level.
		switch (f_eType)
		{
			case DEBUG:
				Log.d(f_strTag, f_strMessage);
				break;
			case INFO:
				Log.i(f_strTag, f_strMessage);
				break;
			case WARN:
				Log.w(f_strTag, f_strMessage);
				break;
			default:
				Log.e(f_strTag, f_strMessage);
				break;
		}
	}

	public static void checkLogger(LoggerMessage f_csMessage, LOGGER_TYPE f_eType, String f_strCode)
	{
		// LoggerMessage.toString adds the exception on a second line when there is one. WARN logs
		// as a warning and ERROR as an error.
		log("VigorLogger", "[" + f_strCode + "] " + f_csMessage, f_eType == LOGGER_TYPE.WARN ? LOG_TYPE.WARN : LOG_TYPE.ERROR);
	}

	/**
	 * Hands the error to the listener set with Vigor.setErrorCallback, on the UI thread.
	 */
	public static void ErrorCallback(final VIGOR_ERROR_CALLBACK f_eType, final String f_strCode, final String f_strMessage)
	{
		log(TAG, "[ErrorCallback] " + f_eType + " (" + f_strCode + ") " + f_strMessage, LOG_TYPE.ERROR);
		// The listener is read once here and captured, so a listener replaced before the post runs
		// still receives this error.
		final IErrorCallbackListener csListener = VigorInternal.getInstance().m_csErrorCallbackListener;
		if (csListener != null)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					csListener.onCallback(f_eType, f_strCode, f_strMessage);
				}
			});
		}
	}

	public static boolean isNullOrEmpty(String f_strValue)
	{
		return f_strValue == null || f_strValue.length() == 0;
	}

	public static JSONObject valuePutJson(JSONObject f_coJson, String f_strKey, String f_strValue)
	{
		// A null object starts a new one, which lets calls chain from valuePutJson(null, ...). If
		// put fails, the failure is logged and the object is returned without the key.
		JSONObject coJson = (f_coJson == null) ? new JSONObject() : f_coJson;
		try
		{
			coJson.put(f_strKey, f_strValue);
		}
		catch (JSONException e)
		{
			log(TAG, "[valuePutJson] " + e, LOG_TYPE.ERROR);
		}
		return coJson;
	}

	/**
	 * null when the text is not a JSON object.
	 */
	public static JSONObject stringToJson(String f_strData)
	{
		// Null or empty text gives null with no parse attempt. Text holding a JSON array also
		// fails to parse as an object and gives null.
		if (isNullOrEmpty(f_strData))
		{
			return null;
		}
		try
		{
			return new JSONObject(f_strData);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * The server address of a stage, from the app's string resource "vigor_domain_<stage>".
	 */
	public static boolean getVigorServerDomainFromEnvironment(String f_strEnvironment, CommonResult<String> f_csResult)
	{
		Activity csActivity = getMainActivity();
		// getIdentifier returns 0 for a missing resource. Stage "test" therefore needs a string
		// resource named vigor_domain_test, and a null activity or empty stage is sent down the
		// same 0 path.
		int nID = (csActivity == null || isNullOrEmpty(f_strEnvironment)) ? 0
				: csActivity.getResources().getIdentifier("vigor_domain_" + f_strEnvironment, "string", csActivity.getPackageName());
		if (nID == 0)
		{
			f_csResult.ErrorCode = "10";
			f_csResult.ErrorMessage = "找不到環境 " + f_strEnvironment + " 的 Vigor Domain";
			return false;
		}
		f_csResult.tResult = csActivity.getString(nID);
		return true;
	}

	/**
	 * WEBVIEW reads SDK_WEBVIEW_ENABLE and every other element reads
	 * SDK_THIRD_PARTY_PAYMENT_ENABLE. Only the exact value "1" enables an element, so before
	 * initialize fills the map the answer is false.
	 */
	public static boolean checkVigorElementUseable(VIGOR_ELEMENT f_eElement)
	{
		String strKey = (f_eElement == VIGOR_ELEMENT.VIGOR_WEBVIEW) ? "SDK_WEBVIEW_ENABLE" : "SDK_THIRD_PARTY_PAYMENT_ENABLE";
		return "1".equals(g_csVersionParameter.get(strKey));
	}

	/**
	 * Whether the unit's maintenance state is due to be fetched again.
	 */
	public static boolean checkAPIUpdateTime(String f_strUnit)
	{
		Long lCheckTime = g_csMaintainCheckTime.get(f_strUnit);
		// A unit never fetched on its own falls back to the time of the whole init list. Example:
		// list at 1,000,000 ms, now 1,050,000 gives 50,000 < 60,000, so not due; at 1,060,000 it
		// is due. A time of 0 is always due.
		long lLast = (lCheckTime == null) ? g_lMaintainListTime : lCheckTime;
		return lLast == 0 || System.currentTimeMillis() - lLast >= g_lAPIUpdateInterval;
	}

	/**
	 * Fetches the unit's maintenance state from the server, on this thread. True while the unit is
	 * under maintenance, with its end time in f_csResult.tResult.
	 */
	public static boolean checkWebUnitMaintain(final String f_strUnit, final CommonResult<String> f_csResult)
	{
		CommonResult<String> csDomain = new CommonResult<String>();
		// Without a server address the domain error is copied into the result. false then means
		// the fetch could not run, not that the unit is open.
		if (getVigorServerDomainFromEnvironment(g_strEnvironment, csDomain) == false)
		{
			f_csResult.ErrorCode = csDomain.ErrorCode;
			f_csResult.ErrorMessage = csDomain.ErrorMessage;
			return false;
		}
		JSONObject coPostData = valuePutJson(null, "PRODUCT_ID", VigorInternal.getInstance().m_strProductID);
		coPostData = valuePutJson(coPostData, "UNIT", f_strUnit);

		// Passes true for synchronous, so the request and the callback both finish on this thread
		// before isMaintain below reads the map. Calling this from the UI thread would block it
		// for up to both timeouts.
		new VigorHttpConnect(g_nConnectTimeout, g_nReadTimeout, "General - checkWebUnitMaintain").Connect(
				g_strUnitMaintainUrl.replace(".{ServerDomain}", csDomain.tResult), true, CONNECT_METHOD.POST_JSON, null, coPostData,
				ENCRYPTION_TYPE.HMACSHA256, new HttpsURLConnect.IHttpsUrlRequestCallback()
				{
					@Override
					public void onComplete(CancelableResult cancelableResult, int f_nStatusCode, String csResultData, String f_strErrorMessage)
					{
						// On a failed connection the maintain map is left alone, so isMaintain
						// reports whatever state was recorded before.
						if (cancelableResult != CancelableResult.SUCCESS)
						{
							f_csResult.ErrorCode = "104003";
							f_csResult.ErrorMessage = f_strErrorMessage;
							return;
						}
						// The check time is stamped only after a real answer, so a failed
						// connection leaves the unit due for another fetch.
						g_csMaintainCheckTime.put(f_strUnit, System.currentTimeMillis());
						getConnectFailMessage("[General - checkWebUnitMaintain]", f_strUnit, csResultData, f_nStatusCode, f_csResult);
						// Any answer other than the maintenance code, success included, clears the
						// unit. Code 1009003 was already stored by setMaintain inside
						// getConnectFailMessage.
						if (!"1009003".equals(f_csResult.ErrorCode))
						{
							g_csMaintainUnit.remove(f_strUnit);
						}
					}
				});
		return isMaintain(f_strUnit, f_csResult);
	}

	/**
	 * Whether the unit was under maintenance when its state was last fetched.
	 */
	public static boolean isMaintain(String f_strUnit, CommonResult<String> f_csResult)
	{
		// containsKey is used rather than a null check because an end time may be stored as "".
		if (g_csMaintainUnit.containsKey(f_strUnit))
		{
			f_csResult.tResult = g_csMaintainUnit.get(f_strUnit);
			return true;
		}
		return false;
	}

	/**
	 * The server's ResultCode as the SDK's result code.
	 */
	public static String getResultCodeForSDK(VENDER f_eVender, String f_strResultCode)
	{
		// The vendor argument is not used. A null code becomes "" so callers can call equals on
		// the result directly.
		return (f_strResultCode == null) ? "" : f_strResultCode;
	}

	/**
	 * Reads a failed answer into f_csResult. "1009003" means the unit in the answer (else
	 * f_strUnit) is under maintenance: it is recorded and the maintain listener is told.
	 */
	public static void getConnectFailMessage(String f_strTag, String f_strUnit, String f_strResultData, int f_nStatusCode, CommonResult<String> f_csResult)
	{
		JSONObject csResponseData = stringToJson(f_strResultData);
		String strResultCode = (csResponseData == null) ? "" : csResponseData.optString("ResultCode");

		// A body without a ResultCode gets code "11". Example: status 500 with the non-JSON body
		// "oops" gives ErrorMessage "<tag> StatusCode = 500 ResultCode = 11 oops".
		f_csResult.ErrorCode = isNullOrEmpty(strResultCode) ? "11" : strResultCode;
		f_csResult.ErrorMessage = f_strTag + " StatusCode = " + f_nStatusCode + " ResultCode = " + f_csResult.ErrorCode
				+ ((csResponseData == null) ? " " + f_strResultData : " " + csResponseData.optString("Message"));

		// csResponseData is non-null here, because a ResultCode can only come from parsed JSON.
		// When the answer names no UNIT, f_strUnit is what gets recorded.
		if ("1009003".equals(strResultCode))
		{
			JSONObject csResult = csResponseData.optJSONObject("Result");
			String strUnit = (csResult == null) ? f_strUnit : csResult.optString("UNIT", f_strUnit);
			String strEndTime = (csResult == null) ? "" : csResult.optString("END_TIME");
			setMaintain(strUnit, strEndTime);
		}
	}

	/**
	 * Records the units under maintenance that the init answer lists.
	 */
	static void setMaintainList(JSONArray f_coUnits)
	{
		// Both maps are cleared first, so units missing from the new list are no longer treated as
		// under maintenance. A null array leaves both maps empty.
		g_csMaintainUnit.clear();
		g_csMaintainCheckTime.clear();
		g_lMaintainListTime = System.currentTimeMillis();
		for (int i = 0; f_coUnits != null && i < f_coUnits.length(); i++)
		{
			JSONObject coUnit = f_coUnits.optJSONObject(i);
			setMaintain(coUnit.optString("UNIT"), coUnit.optString("END_TIME"));
		}
	}

	private static void setMaintain(final String f_strUnit, final String f_strEndTime)
	{
		// The listener is called directly, not posted to the UI thread. From checkWebUnitMaintain
		// it therefore runs on the caller's thread.
		g_csMaintainUnit.put(f_strUnit, f_strEndTime);
		final IOnMaintainListener csListener = VigorInternal.getInstance().m_csMaintainListener;
		if (csListener != null)
		{
			csListener.onMaintain(f_strUnit, f_strEndTime);
		}
	}

	public static SSLSocketFactory getWebAPIFakeSSLPath(VENDER f_eVender)
	{
		return HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	/**
	 * Runs at once on the UI thread, else posts it there.
	 */
	public static void runOnUiThread(Runnable f_csRunnable)
	{
		// The current looper is compared with the main looper, which tells whether this is the UI
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			f_csRunnable.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(f_csRunnable);
		}
	}

	public static void showAlert(final String f_strTitle, final String f_strMessage)
	{
		final Activity csActivity = getMainActivity();
		// With no activity nothing is shown, though getMainActivity may already have sent
		// VIGOR_LOST_MAINACTIVITY.
		if (csActivity == null)
		{
			return;
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(csActivity)
						.setTitle(f_strTitle)
						.setMessage(f_strMessage)
						.setNegativeButton(android.R.string.ok, null)
						.show();
			}
		});
	}

	public static void ChooseAlert(final Activity f_csActivity, final String f_strTitle, final String[] f_strChoose, final OnChooseAlertCallback f_csCallback)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(f_csActivity)
						.setTitle(f_strTitle)
						.setCancelable(false)
						.setItems(f_strChoose, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								f_csCallback.YourChoose(which);
							}
						})
						.show();
			}
		});
	}

	/**
	 * The SDK's activity. When it holds none, VIGOR_LOST_MAINACTIVITY asks the game for it first.
	 */
	public static Activity getMainActivity()
	{
		VigorInternal csInternal = VigorInternal.getInstance();
		// The field is read again after the callback, so a listener that calls
		// Vigor.setMainActivity inside onCallback has its activity returned here.
		if (csInternal.m_csActivity == null && csInternal.m_csCallbackListener != null)
		{
			csInternal.m_csCallbackListener.onCallback(ONCALLBACK.VIGOR_LOST_MAINACTIVITY, "Vigor 沒有可用的 Activity");
		}
		return csInternal.m_csActivity;
	}
}
