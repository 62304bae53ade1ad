/*
 * Runs in-app purchases for a game by joining an in-app billing wrapper (IABInterface) with HTTPS
 * calls to the Vigor service. The main flow is QuicklyPurchase. It gets an SDK order ID from the
 * server and starts a Google Play purchase through purchase(). SendPurchaseInfoToService then
 * reports the receipt, and Consume finally consumes it. The consume result reaches the game
 * through the shared mConsumeFinishedListener and the static m_csPaymentListener. The constructor
 * must finish its success branch, which sets m_bInitialized, before the other methods do any work;
 * otherwise they report code 15. openPayment and openWebPayment load pages into the shared
 * WebView. WebPaymentLogin posts login data for web payment, and ForceConsume clears pending
 * Google Play purchases. The fields requestService, costrPostData, strErrorMessage and the
 * strSDKOrderID group are rewritten by each request, so they hold the values of the latest call.
 */
package com.fensaria.vigor.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fensaria.vigor.CommonResult;
import com.fensaria.vigor.General;
import com.fensaria.vigor.General.CONNECT_METHOD;
import com.fensaria.vigor.General.CancelableResult;
import com.fensaria.vigor.General.ENCRYPTION_TYPE;
import com.fensaria.vigor.General.FORCE_CONSUME_TYPE;
import com.fensaria.vigor.General.LOGGER_TYPE;
import com.fensaria.vigor.General.LOG_TYPE;
import com.fensaria.vigor.General.ORDER_ID_TYPE;
import com.fensaria.vigor.General.OnChooseAlertCallback;
import com.fensaria.vigor.General.VENDER;
import com.fensaria.vigor.General.VIGOR_ELEMENT;
import com.fensaria.vigor.General.VIGOR_ERROR_CALLBACK;
import com.fensaria.vigor.HttpsURLConnect.IHttpsUrlRequestCallback;
import com.fensaria.vigor.LoggerMessage;
import com.fensaria.vigor.NetworkMonitor;
import com.fensaria.vigor.VigorHttpConnect;
import com.fensaria.vigor.VigorInternal;
import com.fensaria.vigor.inappbilling.IabHelper.OnConsumeFinishedListener;
import com.fensaria.vigor.inappbilling.IabResult;
import com.fensaria.vigor.inappbilling.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds one billing wrapper and one HTTP client per instance, but reports to game code through
 * static listeners. Every instance therefore shares the same m_csPaymentListener and
 * m_csPurchaseResultCallback.
 */
public class Payment
{
	/**
	 * Tag passed to every General.log call, so this class's log lines can be filtered together.
	 */
	private String strTAG = "Payment";
	/**
	 * Built once by setConsumeFinishedListener in the constructor. Consume and
	 * ReSendGooglePlayPurchase both hand this same object to IABInterface, so every normal consume
	 * result takes one path to m_csPaymentListener.
	 */
	OnConsumeFinishedListener mConsumeFinishedListener = null;
	/**
	 * Set only on the constructor's success branch. Methods that check m_bInitialized first never
	 * touch it while it is unset.
	 */
	IABInterface csIABInterface = null;
	/**
	 * Replaced with a new VigorHttpConnect in every request method, using the same timeout rule as
	 * the constructor. The constructor's instance acts only as the initial value.
	 */
	VigorHttpConnect requestService;
	/**
	 * Request body shared by ForceConsume and QuicklyPurchase. SendPurchaseInfoToService declares
	 * a local with the same name, so it leaves this field alone.
	 */
	JSONObject costrPostData = null;
	LoggerMessage csErrorMessage = null;
	/**
	 * Set from the server's Result object when QuicklyPurchase succeeds. The UI-thread runnable
	 * and the purchase call that follow read it back from this field.
	 */
	String strSDKOrderID;
	/**
	 * PURCHASE_ITEM_CODE from the QuicklyPurchase reply. It is used as the Google Play product ID
	 * passed to purchase().
	 */
	String strProductID;
	/**
	 * PURCHASE_OPTION_ID from the QuicklyPurchase reply. It is sent back to the game through
	 * OnPaymentListener.SDKOrderID.
	 */
	String strPurchaseOptionID;
	/**
	 * Scratch text that each callback rebuilds right before logging and reporting. It is written
	 * by whichever response arrives last.
	 */
	String strErrorMessage;
	/**
	 * Guard flag checked at the top of nearly every public method. It becomes true only after
	 * IABInterface has been created.
	 */
	boolean m_bInitialized = false;

	/**
	 * Stored by purchase() just before IABInterface.purchase is called, and read by the listener
	 * when the purchase finishes. Because the field is static, a later purchase() call redirects
	 * results that are still pending from an earlier one.
	 */
	public static OnIabPurchaseResultCallback m_csPurchaseResultCallback;
	/**
	 * Static, so it is shared by all Payment instances and set through setPaymentListener.
	 * openPayment and QuicklyPurchase check it before use. ForceConsume and the consume listener
	 * call it directly, so it must be set before those run.
	 */
	public static OnPaymentListener m_csPaymentListener;
	/**
	 * Static, and written only by setOnSMSPayListener.
	 */
	public static OnSMSPayListener m_csSMSPayListener;

	/**
	 * Receives the constructor's setup outcome. The constructor itself calls onError with code 10
	 * when the Context or the key is null; otherwise it passes the listener on to IABInterface.
	 */
	public interface OnPaymentInitialListener
	{
		public void onSuccess();
		public void onError(String f_strErrorCode, String f_strErrorMessage);
	}

	/**
	 * Game-facing listener for the whole purchase flow. It receives order IDs as they become known
	 * and one final success, error or cancel for each order.
	 */
	public interface OnPaymentListener
	{
		public void VenderOrderID(String f_strVenderPlatformID, String f_strSDKOrderID, String f_strOrderID);		//回傳廠商交易單號與對應的 SDK 交易單號給遊戲端
		public void SDKOrderID(String f_strSDKOrderID, String f_strPurchaseOptionID);								//SDK 的交易單號與商品選項代碼
		/**
		 * The first argument is "SUCCESS" after a normal consume and "FORCE_CONSUME" after
		 * ForceConsume. The second is the purchase's developer payload, which QuicklyPurchase sets
		 * to the SDK order ID, or else the ORDER_ID given to ForceConsume.
		 */
		public void onSuccess(String f_strConsumeType, String f_strOrderID);
		public void onError(String f_strOrderID, String f_strErrorCode, String f_strErrorMessage);        // 供遊戲端確認所屬的交易為何
		public void onCancel(String f_strOrderID);																	// 供遊戲端確認所屬的交易為何
	}

	/**
	 * Only stored by setOnSMSPayListener, in the static m_csSMSPayListener.
	 */
	public interface OnSMSPayListener
	{
		public void onSuccess(String f_strGamePromotionID);
		public void onFail(String f_strErrorMessage, String f_strGamePromotionID, String f_strErrorCode);
		public void onCancel(String f_strGamePromotionID);
	}

	public interface OnSendSMSListener
	{
		public void onSuccess(String f_strGamePromotionID);
		public void onFail(String f_strErrorMessage, String f_strGamePromotionID, String f_strErrorCode);
		public void onCancel(String f_strGamePromotionID);
	}

	/**
	 * Result of purchase(). onError always carries the SDK order ID that was passed to purchase(),
	 * because the billing layer's error gives none.
	 */
	public interface OnIabPurchaseResultCallback
	{
		void onSuccess(String f_strSDKOrderID, Purchase f_csRecord);
		void onError(String f_strSDKOrderID, String f_strErrorCode, String f_strErrorMessage);
		void onCancel(String f_strSDKOrderID);
	}

	/**
	 * Result of SendPurchaseInfoToService. QuicklyPurchase consumes the Google Play purchase only
	 * from onSuccess.
	 */
	public interface OnSendPurchaseInfoCallback
	{
		void onSuccess();
		void onError(String f_strSDKOrderID, String f_strErrorCode, String f_strErrorMessage);
	}

	/**
	 * Implemented inside purchase() and handed to IABInterface.purchase. Each method forwards to
	 * the static m_csPurchaseResultCallback.
	 */
	public interface OnIabPurchaseFinishListener
	{
		public void onSuccess(String f_strOrderID, Purchase f_csRecord);
		public void onError(String f_strErrorCode, String f_strErrorMessage);
		public void onCancel(String f_strOrderID);
	}

	/**
	 * Result of WebPaymentLogin. onSuccess means the server accepted the login data.
	 */
	public interface OnWebPaymentLogin
	{
		public void onSuccess();
		public void onError(String f_strErrorCode, String f_strErrorMessage);
	}

	/**
	 * Result of openWebPayment. onSuccess fires as soon as the URL is handed to the WebView, not
	 * when a payment finishes.
	 */
	public interface OnOpenWebPayment
	{
		public void onSuccess();
		public void onError(String f_strErrorCode, String f_strErrorMessage);
	}

	public Payment(Context f_csContext,String f_strBase64PublicKey, OnPaymentInitialListener f_csCallback)
	{
		// With no listener, there is nowhere to send a setup error, so it goes to the global
		// General.ErrorCallback and the object stays uninitialized.
		if(f_csCallback == null)
		{
			General.log(strTAG, "[Payment] 的監聽事件為 null", LOG_TYPE.ERROR);
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"10","Payment 的監聽事件為 null");
		}
		else
		{
			// Null Context or key ends setup through the listener with code 10, leaving
			// m_bInitialized false. Every later call then reports code 15.
			if( f_csContext == null )
			{
				General.log(strTAG, "[Payment] 傳入的 Context 為 null", LOG_TYPE.ERROR);
				f_csCallback.onError("10","Payment 傳入的 Context 為 null");
			}
			else if( f_strBase64PublicKey == null )
			{
				General.log(strTAG, "[Paymenyt] 傳入的 Base64PublicKey 為 null", LOG_TYPE.ERROR);
				f_csCallback.onError("10","Paymenyt 傳入的 Base64PublicKey 為 null");
			}
			else
			{
				costrPostData = new JSONObject();
				// Builds the consume listener before IABInterface exists, so any consume started
				// afterwards already has a target.
				setConsumeFinishedListener();
				
				// Uses the global timeouts only when both are positive; otherwise both become
				// 15000 ms. Example: connect 20000 and read 0 gives 15000/15000, not 20000/15000.
				if( General.g_nConnectTimeout > 0 && General.g_nReadTimeout > 0 )
				{
					requestService = new VigorHttpConnect(General.g_nConnectTimeout,General.g_nReadTimeout,"Payment - Constructor");
				}
				else
				{
					requestService = new VigorHttpConnect(15000,15000,"Payment - Constructor");
				}
				
				// Every request method in this class sets the socket factory the same way, right
				// after creating its connection object.
				requestService.setSSLSocketFactory(General.getWebAPIFakeSSLPath(VENDER.VIGOR));

				// Receives the same initial listener, so IABInterface can report its own setup
				// result to the caller.
				csIABInterface = new IABInterface(f_csContext, f_strBase64PublicKey,f_csCallback);

				// Any non-zero global debug mode turns IABInterface debug output on. DebugMode()
				// can change it later.
				if( General.g_nDebugMode != 0 )
				{
					csIABInterface.DebugMode(true);
				}
	
				// Reaching this point marks the object ready. Every guarded method below depends
				// on this flag.
				if( csIABInterface != null )
				{
					m_bInitialized = true;
				}
			}
		}
	}

	/**
	 * Asks IABInterface to resend stored purchases. It passes the shared consume listener, so
	 * results reach m_csPaymentListener as normal consumes with "SUCCESS".
	 */
	public void ReSendGooglePlayPurchase()
	{
		if(m_bInitialized == false)
		{
			// When not initialized, the call logs, records code 15 and raises the global error
			// callback. No listener is called.
			General.log(strTAG, "[ReSendGooglePlayPurchase] 元件未被初始化", LOG_TYPE.WARN);
			General.checkLogger(new LoggerMessage("[Payment - ReSendGooglePlayPurchase] 元件未被初始化", null), LOGGER_TYPE.WARN, "15");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","[Payment - ReSendGooglePlayPurchase] 元件未被初始化");
		}
		else
		{
			csIABInterface.ReSendPurchase(mConsumeFinishedListener);
		}
	}

	/**
	 * Consumes one Google Play purchase. The outcome comes back asynchronously through
	 * mConsumeFinishedListener, not through a return value.
	 */
	public void Consume(final Purchase f_csRecord)
	{
		if(m_bInitialized == false)
		{
			General.log(strTAG, "[Consume] 元件未被初始化", LOG_TYPE.WARN);
			General.checkLogger(new LoggerMessage("[Payment - Consume] 元件未被初始化", null), LOGGER_TYPE.WARN, "15");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","[Payment - Consume] 元件未被初始化");
		}
		else
		{
		
			// A null record is reported through the global error callback with code 10, since this
			// method has no per-call listener.
			if( f_csRecord == null )
			{
				General.log(strTAG, "[Consume] GooglePlay 交易訂單為 null", LOG_TYPE.WARN);
				General.checkLogger(new LoggerMessage("[Payment - Consume] GooglePlay 交易訂單為 null", null), LOGGER_TYPE.WARN, "10");
				General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"10","[Payment - Consume] GooglePlay 交易訂單為 null");
			}
			else
			{
				// The consume call is posted to the UI thread rather than run on the caller's
				// thread. This matters because QuicklyPurchase calls it from inside an HTTP
				// callback.
				General.runOnUiThread(new Runnable()
				{
					public void run()
					{
						csIABInterface.ConsumeIAB(f_csRecord, mConsumeFinishedListener);
					}
				});
			}
		}
	}

	/**
	 * Consumes purchases without the normal flow. ORDER_STOP_TRANSACTION first asks the server
	 * about one order, while ALL_CONSUME goes straight to the billing layer. Every result goes to
	 * m_csPaymentListener.
	 */
	public void ForceConsume(final FORCE_CONSUME_TYPE f_eForceConsumeType, final ORDER_ID_TYPE f_eOrderIDType, final Map<String,String> f_coExtrainfo)
	{
		if(m_bInitialized == false)
		{
			General.checkLogger(new LoggerMessage("Payment - ForceConsume 元件未被初始化", null), LOGGER_TYPE.WARN, "15");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","Payment - ForceConsume 元件未被初始化");
		}
		else
		{
			// Each mode does its work in a runnable posted to the UI thread, so the method returns
			// before any network or billing call starts.
			switch(f_eForceConsumeType)
			{
				// Consumes a single order only after the server confirms its state. The steps run
				// in order: order ID check, domain lookup, order-state POST, reply validation and
				// then ForceConsumeIAB.
				case ORDER_STOP_TRANSACTION:
				{
					General.runOnUiThread(new Runnable()
					{
						public void run()
						{
							CommonResult<String> csResult = new CommonResult<String>();
							boolean bGetURLCallback = false;
							// f_coExtrainfo must be non-null and carry an "ORDER_ID" key. A
							// missing key reports code 10 with an empty order ID and sends no
							// request.
							bGetURLCallback = f_coExtrainfo.containsKey("ORDER_ID");
	
							if( bGetURLCallback == false )
							{
								m_csPaymentListener.onError("","10","[Payment -  ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時消耗失敗，帶入的 Map 找不到 ORDER_ID");
							}
							else
							{
								// The same boolean is reused here to hold the domain lookup
								// result. On success, csResult.tResult contains the domain used in
								// the URL below.
								bGetURLCallback = General.getVigorServerDomainFromEnvironment(General.g_strEnvironment,csResult);
	
								if( bGetURLCallback == false )
								{
									General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, LOG_TYPE.ERROR);
									General.checkLogger(new LoggerMessage("[Payment - ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, null), LOGGER_TYPE.ERROR, csResult.ErrorCode);
									m_csPaymentListener.onError("",csResult.ErrorCode,"[Payment - ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage);
								}
								else
								{
									String strUrl = General.g_strGetOrderStateUrl;
									// Replaces the placeholder including its leading dot. Example:
									// a template "A.{ServerDomain}/B" with domain "D" becomes
									// "AD/B".
									strUrl = strUrl.replace(".{ServerDomain}", csResult.tResult);
									
									// Starts a fresh body so that fields left by an earlier
									// QuicklyPurchase are not sent. The body holds only ORDER_ID.
									costrPostData = new JSONObject();
									costrPostData = General.valuePutJson(costrPostData, "ORDER_ID", f_coExtrainfo.get("ORDER_ID"));
									
									General.log(strTAG, "[ForceConsume] strUrl = " + strUrl, LOG_TYPE.INFO);
									General.log(strTAG, "[ForceConsume] costrPostData = " + costrPostData, LOG_TYPE.INFO);
									
									if( General.g_nConnectTimeout > 0 && General.g_nReadTimeout > 0 )
									{
										requestService = new VigorHttpConnect(General.g_nConnectTimeout,General.g_nReadTimeout,"Payment - ForceConsume");
									}
									else
									{
										requestService = new VigorHttpConnect(15000,15000,"Payment - ForceConsume");
									}
									
									requestService.setSSLSocketFactory(General.getWebAPIFakeSSLPath(VENDER.VIGOR));

									// Sends a JSON POST signed with HMACSHA256. Control continues
									// only in onComplete, which receives a CancelableResult, the
									// HTTP status, the body text and an error message.
									requestService.Connect(strUrl, false, CONNECT_METHOD.POST_JSON, null, costrPostData, ENCRYPTION_TYPE.HMACSHA256, new IHttpsUrlRequestCallback()
									{
										@Override
										public void onComplete(CancelableResult cancelableResult, int f_nStatusCode, String csResultData, final String f_strErrorMessage)
										{
											switch (cancelableResult)
											{
												// success
												case SUCCESS:

													// stringToJson yields null for text it cannot parse.
													// Both derived values are null-guarded, so the
													// checks below can tell the failure cases apart.
													JSONObject csResponseData = General.stringToJson(csResultData);
													String strResultCode = (csResponseData != null) ? csResponseData.optString("ResultCode") : null;
													JSONObject csResult = (csResponseData != null) ? csResponseData.optJSONObject("Result") : null;

													// An unreadable reply fails with code 11 and an
													// empty order ID, since the order was never
													// confirmed.
													if (csResponseData == null)
													{
														General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時確認訂單狀態異常(ReponseData 為 null)。", LOG_TYPE.ERROR);
														General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時 StatusCode = " + f_nStatusCode, LOG_TYPE.ERROR);
														General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時收到訊息 = " + csResultData, LOG_TYPE.ERROR);

														strErrorMessage = "[Payment - ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時 Server 的回傳資料(ReponseData 為 null) 額外訊息:"+"Server 回傳的訊息 "+csResultData+"StatusCode = "+f_nStatusCode;
														General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "11");
														m_csPaymentListener.onError("","11",strErrorMessage);
													}
													else 
													{
														// A parsed reply without a "Result" object also
														// fails with code 11.
														if( csResult == null )
														{
															General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時確認訂單狀態異常(ReponseData 有但沒有 Result 的資料)。", LOG_TYPE.ERROR);
															General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時 StatusCode = " + f_nStatusCode, LOG_TYPE.ERROR);
															General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時收到訊息 = " + csResult, LOG_TYPE.ERROR);
															
															strErrorMessage = "[Payment - ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時 Server 的回傳資料(ReponseData 有但沒有 Result 的資料) 額外訊息:"+"Server 回傳的訊息 "+csResultData+"StatusCode = "+f_nStatusCode;
															General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "11");
															m_csPaymentListener.onError("","11",strErrorMessage);
														}
														else
														{
															// optString returns "" for a missing key, so a
															// Result without ORDER_ID lands here.
															if( General.isNullOrEmpty(csResult.optString("ORDER_ID")) == true )
															{
																General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時確認訂單狀態異常(缺少 ORDER_ID 的資料)。", LOG_TYPE.ERROR);
																General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時 StatusCode = " + f_nStatusCode, LOG_TYPE.ERROR);
																General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時收到訊息 = " + csResult, LOG_TYPE.ERROR);
																
																strErrorMessage = "[Payment - ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時 Server 的回傳資料(缺少 ORDER_ID 的資料) 額外訊息:"+"Server 回傳的訊息 "+csResultData+"StatusCode = "+f_nStatusCode;
																General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "11");
																m_csPaymentListener.onError("","10",strErrorMessage);
															}
															else
															{
																// Success needs both an HTTP 2xx status and a
																// ResultCode that getResultCodeForSDK maps to "1".
																// Example: status 200 with a mapped "1" passes,
																// while status 200 with a mapped "0" goes to the
																// failure branch.
																if (f_nStatusCode >= 200 && f_nStatusCode < 300 && General.getResultCodeForSDK(VENDER.VIGOR, strResultCode).equalsIgnoreCase("1"))
																{
																	// optInt gives 0 when RESULT_CODE is missing or not
																	// numeric. Such replies therefore fail with code 0
																	// and the requested order ID.
																	if( csResult.optInt("RESULT_CODE") == 0 )
																	{
																		m_csPaymentListener.onError(f_coExtrainfo.get("ORDER_ID"),"0","ForceConsume 在 ORDER_STOP_TRANSACTION 情況時消耗失敗 RESULT_CODE 為 0 \n額外訊息:接收到的 Server 資訊為"+csResultData);
																	}
																	else
																	{
																		// Only a RESULT_CODE that maps to "1004010" lets the
																		// consume go ahead. Any other value reports code 10
																		// and leaves the purchase unconsumed.
																		if( General.getResultCodeForSDK(VENDER.VIGOR, csResult.optString("RESULT_CODE")).equalsIgnoreCase("1004010") == false )
																		{
																			m_csPaymentListener.onError(f_coExtrainfo.get("ORDER_ID"),"10","ForceConsume 在 ORDER_STOP_TRANSACTION 情況時因為此訂單不是\"停止交易\"狀態導致消耗失敗\n額外訊息:接收到的 Server 資訊為"+csResultData);
																		}
																		else
																		{
																			// Consumes by order ID through the billing layer,
																			// using f_eOrderIDType to tell it which kind of ID
																			// ORDER_ID holds.
																			csIABInterface.ForceConsumeIAB(f_eOrderIDType, f_coExtrainfo.get("ORDER_ID"), new OnConsumeFinishedListener()
																			{

																				@Override
																				public void onConsumeFinished(Purchase purchase, IabResult result)
																				{
																					General.log(strTAG, "Consumption finished. Purchase: " + purchase + ", result: " + result, LOG_TYPE.INFO);
																					// Reports success with the ORDER_ID from the
																					// caller's map, not a value from the purchase
																					// record.
																					if( result.isSuccess() )
																					{
																						m_csPaymentListener.onSuccess("FORCE_CONSUME",f_coExtrainfo.get("ORDER_ID"));
																					}
																					else
																					{
																						General.log(strTAG, "Google Play 儲值強制消耗在 ORDER_STOP_TRANSACTION 情況時失敗", LOG_TYPE.ERROR);
																						strErrorMessage = "[Payment - ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時收到錯誤:"+result.getMessage();
																						// The billing response code is turned into an SDK
																						// error code by csIABInterface.getErrorCode. The
																						// same converted code is used for the logger and the
																						// listener.
																						General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, csIABInterface.getErrorCode(String.valueOf(result.getResponse())));
																						m_csPaymentListener.onError(f_coExtrainfo.get("ORDER_ID"),csIABInterface.getErrorCode(String.valueOf(result.getResponse())),"在 ORDER_STOP_TRANSACTION 情況時消耗失敗\n額外訊息:"+result.getMessage());
																					}
																				}
																			});
																		}
																	}
																}
																else
																{
																	// A non-2xx status or a ResultCode that does not map
																	// to "1" is turned into a code and message by
																	// getConnectFailMessage. The in-app purchase
																	// maintenance key is passed along with the reply.
																	General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時確認訂單狀態異常(回傳結果非成功)。", LOG_TYPE.ERROR);
																	General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時 StatusCode = " + f_nStatusCode, LOG_TYPE.ERROR);
																	General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時收到訊息 = " + csResponseData, LOG_TYPE.ERROR);
	
																	strErrorMessage = "[Payment - ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時 Server 的回傳資料(回傳結果非成功):"+csResponseData;
	
																	CommonResult<String> csFailMessage = new CommonResult<String>();
	
																	General.getConnectFailMessage("[Payment - ForceConsume]",General.g_strMaintain_In_App_Purchase, csResultData, f_nStatusCode , csFailMessage);
	
																	General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "11");
	
																	// A fail code of "1009003" is only logged, and the
																	// listener gets no call for it. Every other code is
																	// forwarded with an empty order ID.
																	if( csFailMessage.ErrorCode.equalsIgnoreCase("1009003") == false )
																	{
																		m_csPaymentListener.onError("",csFailMessage.ErrorCode, csFailMessage.ErrorMessage);
																	}
																}
															}
														}
													}
													break;
												// error
												case ERROR:
													// Connection-level failure. f_strErrorMessage is
													// expected to be non-null here, since it is searched
													// for the exception name.
													General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時連線異常。", LOG_TYPE.WARN);
													General.log(strTAG, "[ForceConsume] StatusCode = " + f_nStatusCode, LOG_TYPE.WARN);
													General.log(strTAG, "[ForceConsume] ResultData = " + csResultData, LOG_TYPE.WARN);

													String strErrorCode = "";

													// Error text containing "SocketTimeoutException"
													// maps to 104004, and any other connection error
													// maps to 104003.
													if (f_strErrorMessage.contains("SocketTimeoutException") == true)
													{
														strErrorMessage = "[Payment.ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時發生連線逾時。\n額外訊息:";
														strErrorCode = "104004";
													}
													else
													{
														strErrorMessage = "[Payment.ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時發生連線問題。\n額外訊息:";
														strErrorCode = "104003";
													}

													strErrorMessage = strErrorMessage + f_strErrorMessage;

													General.log(strTAG, strErrorMessage, LOG_TYPE.WARN);
													General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.WARN, strErrorCode);
													m_csPaymentListener.onError("",strErrorCode,strErrorMessage);
													break;
												// Any other CancelableResult is reported as code 0
												// with the connection's error text.
												default:
													General.log(strTAG, "[ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時發生發生非預期的回傳結果\n錯誤訊息:"+f_strErrorMessage, LOG_TYPE.ERROR);
													strErrorMessage = "[Payment - ForceConsume] 在 ORDER_STOP_TRANSACTION 情況時發生發生非預期的回傳結果\n額外訊息:"+f_strErrorMessage;
													General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "0");
													m_csPaymentListener.onError("","0",strErrorMessage);
													break;
											}
										}
									});
								}
							}
						}
					});
					break;
				}	
				// Hands every pending purchase to the billing layer with no server check. Each
				// reported result is keyed by that purchase's developer payload.
				case ALL_CONSUME:
				{
					General.runOnUiThread(new Runnable()
					{
						public void run()
						{
							csIABInterface.ForceConsumeIAB(new OnConsumeFinishedListener()
							{
	
								@Override
								public void onConsumeFinished(Purchase purchase, IabResult result)
								{
									General.log(strTAG, "Consumption finished. Purchase: " + purchase + ", result: " + result, LOG_TYPE.INFO);
									if( result.isSuccess() )
									{
										// A success reports "FORCE_CONSUME" with the developer
										// payload, which is the SDK order ID for purchases started
										// by QuicklyPurchase.
										m_csPaymentListener.onSuccess("FORCE_CONSUME",purchase.getDeveloperPayload());
									}
									else
									{
										General.log(strTAG, "Google Play 儲值強制消耗失敗", LOG_TYPE.ERROR);
										strErrorMessage = "[Payment - ForceConsume] 收到錯誤:"+result.getMessage();
										General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, csIABInterface.getErrorCode(String.valueOf(result.getResponse())));
										m_csPaymentListener.onError(purchase.getDeveloperPayload(),csIABInterface.getErrorCode(String.valueOf(result.getResponse())),"消耗失敗\n額外訊息:"+result.getMessage());
									}
								}
							});
						}
					});
					break;
				}
				// Any other FORCE_CONSUME_TYPE does nothing and produces no callback.
				default:
					break;
			}
		}
	}

	/**
	 * Consumes by order ID on the UI thread. f_strOrderID is passed on as given, with no empty
	 * check here.
	 */
	public void ConsumeByOrderID(final String f_strOrderID)
	{
		if(m_bInitialized == false)
		{
			General.checkLogger(new LoggerMessage("Payment - ConsumeByOrderID 元件未被初始化", null), LOGGER_TYPE.WARN, "15");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","Payment - ConsumeByOrderID 元件未被初始化");
		}
		else
		{
		
			General.runOnUiThread(new Runnable()
			{
				public void run()
				{
					csIABInterface.ConsumeByOrderID(null,f_strOrderID);
				}
			});
		}
	}

	/**
	 * Opens the payment page for one transaction in the shared WebView. Errors go to
	 * m_csPaymentListener with a null order ID, except when that listener itself is missing.
	 */
	public void openPayment(final String f_strTransactionCode, final String f_strPlayerID, final String f_strServerID,final String f_strGroupID)
	{
		// Receives the server domain from getVigorServerDomainFromEnvironment further down.
		CommonResult<String> csResult = new CommonResult<String>();
		
		// The listener is checked first so that every later failure has somewhere to go. Without
		// it, the error goes to the global callback.
		if(m_csPaymentListener == null)
		{
			General.log(strTAG, "[openPayment] 儲值監聽事件為空。", LOG_TYPE.ERROR);
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"10","[Payment - openPayment]儲值監聽事件為空。");
		}
		else if(m_bInitialized == false)
		{
			General.log(strTAG, "[openPayment] 元件未被初始化", LOG_TYPE.ERROR);
			General.checkLogger(new LoggerMessage("[Payment - openPayment] 元件未被初始化", null), LOGGER_TYPE.WARN, "15");
			m_csPaymentListener.onError(null, "15", "[Payment - openPayment] 元件未被初始化");
		}
		else if (General.isNullOrEmpty(f_strTransactionCode) == true)
		{
			General.log(strTAG, "[openPayment] 交易識別代碼不得為空字串或 null", LOG_TYPE.ERROR);
			m_csPaymentListener.onError(null, "10", "[Payment - openPayment] 交易識別代碼不得為空字串或 null");
		}
		else if (General.isNullOrEmpty(f_strPlayerID) == true)
		{
			General.log(strTAG, "[openPayment] 玩家的識別ID不得為空字串或 null", LOG_TYPE.ERROR);
			m_csPaymentListener.onError(null, "10", "[Payment - openPayment] 玩家的識別ID不得為空字串或 null");
		}
		else if (General.isNullOrEmpty(f_strServerID) == true)
		{
			General.log(strTAG, "[openPayment] 玩家的 Server 群組編號不得為空字串或 null", LOG_TYPE.ERROR);
			m_csPaymentListener.onError(null, "10", "[Payment - openPayment] 玩家的 Server 群組編號不得為空字串或 null");
		}
		else
		{
			boolean bGetURLCallback = false;
			bGetURLCallback = General.getVigorServerDomainFromEnvironment(General.g_strEnvironment,csResult);
			
			if( bGetURLCallback == false )
			{
				General.log(strTAG, "[openPayment] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, LOG_TYPE.ERROR);
				General.checkLogger(new LoggerMessage("[Payment - openPayment] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, null), LOGGER_TYPE.ERROR, csResult.ErrorCode);
				m_csPaymentListener.onError("",csResult.ErrorCode,"[Payment - openPayment] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage);
			}
			else
			{
				// The page needs the Vigor WebView element to be enabled. When it is disabled, the
				// call fails with code 10 before any URL is built.
				if(General.checkVigorElementUseable(VIGOR_ELEMENT.VIGOR_WEBVIEW) == false)
				{
					General.log(strTAG, "[openPayment] 要使用儲值系統前，請將 Vigor 後台裡面版本參數設定裡的 SDK_WEBVIEW_ENABLE 改為 1", LOG_TYPE.ERROR);
					m_csPaymentListener.onError(null, "10", "[Payment - openPayment] 要使用儲值系統前，請將 Vigor 後台裡面版本參數設定裡的 SDK_WEBVIEW_ENABLE 改為 1");
				}
				else
				{
					// The transaction code is URL-encoded, but the language is appended as stored.
					// Example: template "T/", code "A B" and language "en" give
					// "T/A%20B?LANG_ID=en" before the domain is substituted.
					String strUrl = General.g_strVigor_OpenPaymentUrl + Uri.encode(f_strTransactionCode);
					strUrl = strUrl + "?LANG_ID=" + General.g_strVigorLanguage;
					strUrl = strUrl.replace(".{ServerDomain}", csResult.tResult);
	
					// The server ID is stored globally before the page loads, even if the WebView
					// turns out to be missing below.
					General.g_strGameServerID = f_strServerID;
	
					// A non-empty group ID adds "&GroupID=" plus its encoded value. Example: "g1"
					// turns "…?LANG_ID=en" into "…?LANG_ID=en&GroupID=g1".
					if(General.isNullOrEmpty(f_strGroupID) == false)
					{
						General.log(strTAG, "[openPayment] 顯示限制維護的識別代碼 = " + f_strGroupID, LOG_TYPE.INFO);
						strUrl = strUrl + "&GroupID=" + Uri.encode(f_strGroupID);
						General.log(strTAG, "[openPayment] strUrl = " + strUrl, LOG_TYPE.INFO);
						// Both branches fail with code 10 when VigorInternal has no WebView. A
						// successful load triggers no listener callback.
						if(VigorInternal.getInstance().getWebView() != null)
						{
							VigorInternal.getInstance().getWebView().loadUrl(strUrl);
						}
						else
						{
							m_csPaymentListener.onError(null, "10", "[Payment.openPayment] VigorWebView 元件為空。");
						}
					}
					else
					{
						if(VigorInternal.getInstance().getWebView() != null)
						{
							General.log(strTAG, "[openPayment] strUrl = " + strUrl, LOG_TYPE.INFO);
							VigorInternal.getInstance().getWebView().loadUrl(strUrl);
						}
						else
						{
							m_csPaymentListener.onError(null, "10", "[Payment.openPayment] VigorWebView 元件為空。");
						}
					}
				}
			}
		}
	}

	/**
	 * Starts a complete Google Play purchase. The steps are: validate, POST to get an SDK order
	 * ID, buy through purchase(), send the receipt through SendPurchaseInfoToService, and then
	 * consume through Consume. Each stage reports failures to m_csPaymentListener.
	 */
	public void QuicklyPurchase(final String f_strClientID, final String f_strProductID, final String f_strServerID, final String f_strUserID, final String f_strPurchaseOptionID)
	{
		CommonResult<String> csResult = new CommonResult<String>();
		
		// Checks run in a fixed order and stop at the first failure. A missing listener goes to
		// the global callback, while later problems are reported to the listener with an empty
		// order ID.
		if (m_csPaymentListener == null)
		{
			General.log(strTAG, "[QuicklyPurchase] 儲值監聽事件為空。", LOG_TYPE.WARN);
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"10","[Payment - QuicklyPurchase] 儲值監聽事件為空。");
		}
		else if(m_bInitialized == false)
		{
			General.log(strTAG, "[QuicklyPurchase] 元件未被初始化", LOG_TYPE.WARN);
			m_csPaymentListener.onError("", "15", "[Payment - QuicklyPurchase] 元件未被初始化");
		}
		else if (General.isNullOrEmpty(f_strClientID) == true)
		{
			General.log(strTAG, "[QuicklyPurchase] 手機識別碼為空或 null。", LOG_TYPE.WARN);
			m_csPaymentListener.onError("", "10", "[Payment - QuicklyPurchase] 手機識別碼為空或 null");
		}
		else if (General.isNullOrEmpty(f_strProductID) == true)
		{
			General.log(strTAG, "[QuicklyPurchase] ProductID (遊戲產品 ID) 為空或 null。", LOG_TYPE.WARN);
			m_csPaymentListener.onError("", "10", "[Payment - QuicklyPurchase] ProductID (遊戲產品 ID) 為空或 null");
		}
		else if (General.isNullOrEmpty(f_strServerID) == true)
		{
			General.log(strTAG, "[QuicklyPurchase] 玩家的 Server 群組編號為空或 null。", LOG_TYPE.WARN);
			m_csPaymentListener.onError("", "10", "[Payment - QuicklyPurchase] 玩家的 Server 群組編號為空或 null");
		}
		else if (General.isNullOrEmpty(f_strUserID) == true)
		{
			General.log(strTAG, "[QuicklyPurchase] 玩家的識別 ID 為空或 null。", LOG_TYPE.WARN);
			m_csPaymentListener.onError("", "10", "[Payment - QuicklyPurchase] 玩家的識別 ID 為空或 null");
		}
		else if (General.isNullOrEmpty(f_strPurchaseOptionID) == true)
		{
			General.log(strTAG, "[QuicklyPurchase] 交易識別代碼 (品項 ID) 為空或 null。", LOG_TYPE.WARN);
			m_csPaymentListener.onError("", "10", "[Payment - QuicklyPurchase] 交易識別代碼 (品項 ID) 為空或 null");
		}
		else if (NetworkMonitor.hasNetwork() == false)
		{
			m_csPaymentListener.onError("", "13", "[Payment - QuicklyPurchase] 無網路狀態");
		}
		else
		{
			boolean bGetURLCallback = false;
			bGetURLCallback = General.getVigorServerDomainFromEnvironment(General.g_strEnvironment,csResult);
			
			if( bGetURLCallback == false )
			{
				General.log(strTAG, "[QuicklyPurchase] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, LOG_TYPE.ERROR);
				General.checkLogger(new LoggerMessage("[Payment - QuicklyPurchase] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, null), LOGGER_TYPE.ERROR, csResult.ErrorCode);
				m_csPaymentListener.onError("",csResult.ErrorCode,"[Payment - QuicklyPurchase]  取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage);
			}
			else
			{
				String strUrl = General.g_strVigor_QuicklyPurchaseUrl;
				// The ".{ServerDomain}" placeholder is replaced with the domain, just as in the
				// other request methods.
				strUrl = strUrl.replace(".{ServerDomain}", csResult.tResult);
				
				// The costrPostData field is also written by ForceConsume, so the body starts
				// from a fresh object.
				costrPostData = new JSONObject();
				costrPostData = General.valuePutJson(costrPostData, "DEVICE_ID", f_strClientID);
				costrPostData = General.valuePutJson(costrPostData, "PRODUCT_ID", f_strProductID);
				costrPostData = General.valuePutJson(costrPostData, "PRODUCT_SERVER_ID", f_strServerID);
				costrPostData = General.valuePutJson(costrPostData, "PRODUCT_USER_ID", f_strUserID);
				costrPostData = General.valuePutJson(costrPostData, "PURCHASE_OPTION_ID", f_strPurchaseOptionID);
				// The payment platform is always sent as "GOOGLE_PLAY", and the device IP comes
				// from General.g_strIP.
				costrPostData = General.valuePutJson(costrPostData, "PAYMENT_PLATFORM_ID", "GOOGLE_PLAY");
				costrPostData = General.valuePutJson(costrPostData, "IP", General.g_strIP);


				General.log(strTAG, "[QuicklyPurchase] strUrl = " + strUrl, LOG_TYPE.INFO);
				General.log(strTAG, "[QuicklyPurchase] costrPostData = " + costrPostData, LOG_TYPE.INFO);
				
				if( General.g_nConnectTimeout > 0 && General.g_nReadTimeout > 0 )
				{
					requestService = new VigorHttpConnect(General.g_nConnectTimeout,General.g_nReadTimeout,"Payment - QuicklyPurchase");
				}
				else
				{
					requestService = new VigorHttpConnect(15000,15000,"Payment - QuicklyPurchase");
				}
				
				requestService.setSSLSocketFactory(General.getWebAPIFakeSSLPath(VENDER.VIGOR));

				// The order request is a signed JSON POST. Everything after it happens in
				// onComplete.
				requestService.Connect(strUrl, false, CONNECT_METHOD.POST_JSON, null, costrPostData, ENCRYPTION_TYPE.HMACSHA256, new IHttpsUrlRequestCallback()
				{
					@Override
					public void onComplete(CancelableResult cancelableResult, int f_nStatusCode, String csResultData, String f_strErrorMessage)
					{
						// In debug mode the server reply is ignored. A dialog lets the tester
						// simulate a server success or a failure instead.
						if (General.g_nDebugMode != 0)
						{
							String[] strChoose = new String[2];
							strChoose[0] = "Service回傳成功";
							strChoose[1] = "Service回傳失敗";

							General.ChooseAlert(General.getMainActivity(), "模擬取得SDK交易訂單", strChoose, new OnChooseAlertCallback()
							{
								@Override
								public void YourChoose(final int f_nChoose)
								{
									if (f_nChoose == 0)
									{
										// The simulated success buys Google Play's static test
										// product with "TestSDKOrderID" as both the order ID and
										// the payload. It reports straight to the listener,
										// without sending a receipt or consuming.
										Payment.this.purchase("android.test.purchased", "TestSDKOrderID", "TestSDKOrderID", new OnIabPurchaseResultCallback()
										{

											@Override
											public void onSuccess(String f_strOrderID, Purchase f_csRecord)
											{
												m_csPaymentListener.onSuccess("SUCCESS", f_strOrderID);
											}

											@Override
											public void onError(String f_strOrderID, String f_strErrorMessage, String f_strExtraInfo)
											{
												m_csPaymentListener.onError(f_strOrderID, f_strErrorMessage, f_strExtraInfo);
											}

											@Override
											public void onCancel(String f_strOrderID)
											{
												m_csPaymentListener.onCancel(f_strOrderID);
											}

										});
									}
									else
									{
										// The simulated failure only shows an alert, and no
										// listener call is made.
										General.showAlert("", "請稍候再進行儲值(錯誤代碼:XXXXX)");
									}
								}
							});
						}
						else
						{
							General.log(strTAG, "[QuicklyPurchase] 取得 SDK 訂單邊號的 StatusCode = " + f_nStatusCode, LOG_TYPE.INFO);
							General.log(strTAG, "[QuicklyPurchase] 取得 SDK 訂單邊號的 ResultData = " + csResultData, LOG_TYPE.INFO);

							switch (cancelableResult)
							{
							// success
							case SUCCESS:
								JSONObject csResponseData = General.stringToJson(csResultData);
								String strResultCode = (csResponseData != null) ? csResponseData.optString("ResultCode") : null;

								// An unparsable reply fails with code 11 and an empty order ID.
								if (csResponseData == null)
								{
									General.log(strTAG, "[QuicklyPurchase] 取得 SDK 訂單編號時發生異常。", LOG_TYPE.ERROR);
									General.log(strTAG, "[QuicklyPurchase] StatusCode = " + f_nStatusCode, LOG_TYPE.ERROR);
									General.log(strTAG, "[QuicklyPurchase] 錯誤訊息 = " + csResultData, LOG_TYPE.ERROR);
									strErrorMessage = "[Payment - QuicklyPurchase] 錯誤訊息:" + csResultData;
									General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "11");
									m_csPaymentListener.onError("", "11", strErrorMessage);
								}
								else
								{
									// Success needs both an HTTP 2xx status and a ResultCode that
									// maps to "1"; otherwise the failure branch further down runs.
									if (f_nStatusCode >= 200 && f_nStatusCode < 300 && General.getResultCodeForSDK(VENDER.VIGOR, strResultCode).equalsIgnoreCase("1"))
									{
										General.log(strTAG, "[QuicklyPurchase] 取得 SDK 訂單邊號成功。", LOG_TYPE.INFO);
										// All three values come from the reply's "Result" object
										// and are stored in fields, which the callbacks below read
										// back.
										strSDKOrderID = csResponseData.optJSONObject("Result").optString("ORDER_ID");
										strProductID = csResponseData.optJSONObject("Result").optString("PURCHASE_ITEM_CODE");
										strPurchaseOptionID = csResponseData.optJSONObject("Result").optString("PURCHASE_OPTION_ID");

										// An empty order ID fails with code 301004, since nothing
										// later could be matched to the order.
										if (General.isNullOrEmpty(strSDKOrderID) == true)
										{
											strErrorMessage = "[Payment - QuicklyPurchase] 參數錯誤，從 Service 端收到的結果 strSDKOrderID 不得為空字串或 null。額外訊息:"
													+ csResponseData;
											General.log(strTAG, strErrorMessage, LOG_TYPE.ERROR);
											General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "301004");
											m_csPaymentListener.onError("", "301004", strErrorMessage);
										}
										else
										{
											// A missing product ID fails with code 10, but that
											// error already carries the SDK order ID.
											if (General.isNullOrEmpty(strProductID) == true)
											{
												strErrorMessage = "[Payment - QuicklyPurchase] 參數錯誤，從 Service 端收到的結果 strProductID 不得為空字串或 null 。額外訊息:"
														+ csResponseData;
												General.log(strTAG, strErrorMessage, LOG_TYPE.ERROR);
												General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "10");
												m_csPaymentListener.onError(strSDKOrderID, "10", strErrorMessage);
											}
											else
											{
												// The SDK order ID reaches the game on the UI
												// thread. The purchase below starts right away on
												// the current thread and does not wait for that
												// callback.
												General.runOnUiThread(new Runnable()
												{
													public void run()
													{
														m_csPaymentListener.SDKOrderID(strSDKOrderID, strPurchaseOptionID);
													}
												});
												
												// The SDK order ID is passed both as the order ID
												// and as the developer payload. The consume listener
												// later reads the payload to report which order
												// succeeded.
												Payment.this.purchase(strProductID, strSDKOrderID,strSDKOrderID, new OnIabPurchaseResultCallback()
													{
														@Override
														public void onSuccess(String f_strOrderID, final Purchase f_csRecord)
														{
															// Only after the server accepts the receipt is the
															// purchase consumed. The final success then comes
															// from mConsumeFinishedListener rather than from
															// this callback.
															Payment.this.SendPurchaseInfoToService(f_strOrderID, f_csRecord, new OnSendPurchaseInfoCallback()
															{
																@Override
																public void onSuccess()
																{
																	Payment.this.Consume(f_csRecord);
																}

																@Override
																public void onError(String f_strOrderID, String f_strErrorCode, String f_strErrorMessage)
																{
																	General.log(strTAG,
																			"[Payment.QuicklyPurchase] 傳送交易結果時發生異常\n訂單編號:" + f_strOrderID + "\n錯誤代碼:"+ f_strErrorCode + "\n錯誤訊息:" + f_strErrorMessage,
																			LOG_TYPE.ERROR);

																	// The logger message is built separately from the
																	// listener message, so the listener still receives
																	// the server's original error text.
																	String strMessage = "[Payment.QuicklyPurchase] 傳送交易結果時發生異常\n訂單編號:" + f_strOrderID + "\n錯誤代碼:"+ f_strErrorCode + "\n錯誤訊息:" + f_strErrorMessage;

																	// When the SDK order ID is empty, the receipt cannot
																	// be resent. The purchase is consumed through
																	// VigorInternal's payment instance anyway, and the
																	// code becomes 10.
																	if( General.isNullOrEmpty(f_strOrderID) )
																	{
																		strMessage = "[Payment.QuicklyPurchase] 因為此訂單缺少 SDK 的訂單編號，因此重送失敗。 GooglePlay 交易資訊:"+f_csRecord.toString();
																		f_strErrorCode = "10";
																		VigorInternal.getInstance().m_csSDK_Payment.Consume(f_csRecord);
																	}

																	// A null record replaces the logger message and sets
																	// code 10. This check runs after the order ID check,
																	// so its message wins when both apply.
																	if( f_csRecord == null )
																	{
																		strMessage = "[Payment - QuicklyPurchase] 因為此訂單缺少 GooglePlay 交易資訊，因此重送失敗。" + "SDKOrderID = " + f_strOrderID;																						
																		f_strErrorCode = "10";																							
																	}

																	General.checkLogger(new LoggerMessage(strMessage, null), LOGGER_TYPE.ERROR, f_strErrorCode);
																	// The listener gets f_strErrorCode, which may have
																	// been overwritten with "10" above.
																	m_csPaymentListener.onError(f_strOrderID, f_strErrorCode, f_strErrorMessage);
																}
															});
														}

														// A Google Play failure is logged and forwarded
														// unchanged. Nothing is sent to the server or
														// consumed.
														@Override
														public void onError(String f_strOrderID, String f_strErrorCode, String f_strErrorMessage)
														{

															General.log(strTAG, "[Payment - QuicklyPurchase] GooglePlay 交易失敗\n訂單編號:" + f_strOrderID
																	+ "\n錯誤代碼:"
																	+ f_strErrorCode
																	+ "\n錯誤訊息:"
																	+ f_strErrorMessage, LOG_TYPE.ERROR);

															General.checkLogger(new LoggerMessage("[Payment - QuicklyPurchase] GooglePlay 交易失敗\n錯誤代碼:" + f_strErrorCode + "\n錯誤訊息:" + f_strErrorMessage, null), LOGGER_TYPE.ERROR, f_strErrorCode);

															m_csPaymentListener.onError(f_strOrderID,
																	f_strErrorCode,
																	f_strErrorMessage);
														}

														// A cancel is passed on with the order ID the
														// billing layer supplied.
														@Override
														public void onCancel(String f_strOrderID)
														{

															General.log(strTAG, "[Payment.QuicklyPurchase] GooglePlay 交易取消\n訂單編號:" + f_strOrderID, LOG_TYPE.INFO);

															m_csPaymentListener.onCancel(f_strOrderID);
														}
													});
											}

										}

									}
									else
									{
										General.log(strTAG, "[QuicklyPurchase] f_nStatusCode = " + f_nStatusCode, LOG_TYPE.ERROR);
										General.log(strTAG, "[QuicklyPurchase] 回傳內容 = " + csResultData, LOG_TYPE.ERROR);
										General.log(strTAG, "[QuicklyPurchase] 錯誤訊息 = " + f_strErrorMessage, LOG_TYPE.ERROR);

										CommonResult<String> csFailMessage = new CommonResult<String>();

										// Non-success replies are translated by
										// getConnectFailMessage. A code of "1009003" is only
										// logged, and every other code reaches the listener with
										// an empty order ID.
										General.getConnectFailMessage("[Payment - QuicklyPurchase]",General.g_strMaintain_In_App_Purchase, csResultData, f_nStatusCode , csFailMessage);

										General.checkLogger(new LoggerMessage(csFailMessage.ErrorMessage, null), LOGGER_TYPE.ERROR, csFailMessage.ErrorCode);

										if( csFailMessage.ErrorCode.equalsIgnoreCase("1009003") == false )
										{
											m_csPaymentListener.onError("", csFailMessage.ErrorCode, csFailMessage.ErrorMessage);
										}
									}
								}
								break;
								// error
							case ERROR:
								General.log(strTAG, "[QuicklyPurchase] 取得 SDK 訂單編號時發生連線異常。", LOG_TYPE.WARN);
								General.log(strTAG, "[QuicklyPurchase] StatusCode = " + f_nStatusCode, LOG_TYPE.WARN);
								General.log(strTAG, "[QuicklyPurchase] ResultData = " + csResultData, LOG_TYPE.WARN);

								String strErrorCode = "";

								// A timeout maps to 104004 and other connection failures map to
								// 104003, with the raw error text appended to the message.
								if (f_strErrorMessage.contains("SocketTimeoutException") == true)
								{
									strErrorMessage = "[Payment.QuicklyPurchase] 取得訂單編號時發生連線逾時。\n額外訊息:";
									strErrorCode = "104004";
								}
								else
								{
									strErrorMessage = "[Payment.QuicklyPurchase] 取得訂單編號時發生連線問題。\n額外訊息:";
									strErrorCode = "104003";
								}

								strErrorMessage = strErrorMessage + f_strErrorMessage;

								General.log(strTAG, strErrorMessage, LOG_TYPE.WARN);
								General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.WARN, strErrorCode);
								m_csPaymentListener.onError("",strErrorCode, strErrorMessage);
								break;
							// Any other CancelableResult reports code 0.
							default:
								General.log(strTAG, "[QuicklyPurchase] 取得訂單編號時發生發生非預期的回傳結果\n錯誤訊息:" + f_strErrorMessage, LOG_TYPE.ERROR);
								strErrorMessage = "[Payment - QuicklyPurchase] 取得訂單編號時發生發生非預期的回傳結果\n額外訊息:" + f_strErrorMessage;
								General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "0");
								m_csPaymentListener.onError("", "0", strErrorMessage);
								break;
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Starts one Google Play purchase through IABInterface and reports to f_csCallback through the
	 * static m_csPurchaseResultCallback. f_strSDKOrderID is used only to label errors.
	 */
	public void purchase(String f_strProductID, final String f_strSDKOrderID, String f_strDeveloperPayload, OnIabPurchaseResultCallback f_csCallback)
	{
		// A null callback goes to the global error callback with code 15, while the logger records
		// code 10.
		if (f_csCallback == null)
		{
			General.log(strTAG, "[purchase] Callback 為空", LOG_TYPE.WARN);
			General.checkLogger(new LoggerMessage("[Payment - purchase] Callback 為空", null), LOGGER_TYPE.WARN, "10");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","[Payment.purchase] Callback 為空");
		}
		else
		{
		
			if (m_bInitialized == false)
			{
				General.log(strTAG, "[purchase] 元件未被初始化", LOG_TYPE.WARN);
				f_csCallback.onError("", "15", "[Payment.purchase] 元件未被初始化");
			}
			else
			{
				// The checks run in order: initialization (15), empty product ID (10), then
				// network (13). Each failure reports an empty order ID.
				if (General.isNullOrEmpty(f_strProductID) == true)
				{
					General.log(strTAG, "[purchase] GooglePlay 品項 ID 為空或 null", LOG_TYPE.WARN);
					f_csCallback.onError("", "10", "[Payment.purchase] GooglePlay 品項 ID 為空或 null");
				}
				else
				{
					if (NetworkMonitor.hasNetwork() == false)
					{
						General.log(strTAG, "[purchase] 無網路狀態", LOG_TYPE.WARN);
						f_csCallback.onError("", "13", "[Payment.purchase] 無網路狀態");
					}
					else
					{
						// Stored before the purchase starts so that the listener below can reach
						// it when billing finishes.
						m_csPurchaseResultCallback = f_csCallback;
						csIABInterface.purchase(f_strProductID, f_strSDKOrderID, f_strDeveloperPayload, new OnIabPurchaseFinishListener()
						{
							@Override
							public void onSuccess(String f_strOrderID, Purchase f_csRecord)
							{
								// Success forwards the order ID and the Purchase record supplied
								// by IABInterface.
								m_csPurchaseResultCallback.onSuccess(f_strOrderID, f_csRecord);
							}

							@Override
							public void onError(String f_strErrorCode, String f_strErrorMessage)
							{
								General.log(strTAG, "[purchase] 發生錯誤", LOG_TYPE.ERROR);
								General.log(strTAG, "[purchase] errorCode = " + f_strErrorCode, LOG_TYPE.ERROR);
								General.log(strTAG, "[purchase] ErrorMessage = " + f_strErrorMessage, LOG_TYPE.ERROR);
								strErrorMessage = "[Payment - purchase] 發生錯誤。錯誤代碼:" + f_strErrorCode + "\n錯誤訊息:" + f_strErrorMessage;
								General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, f_strErrorCode);
								// The billing error carries no order ID, so the SDK order ID
								// captured from this call's argument is reported with it.
								m_csPurchaseResultCallback.onError(f_strSDKOrderID, f_strErrorCode, f_strErrorMessage);
							}

							@Override
							public void onCancel(String f_strOrderID)
							{
								General.log(strTAG, "[purchase] 交易取消", LOG_TYPE.INFO);
								m_csPurchaseResultCallback.onCancel(f_strOrderID);
							}

						});
					}
				}
			}
		}
	}

	/**
	 * Public, so calling it again replaces the listener used by every later Consume and
	 * ReSendGooglePlayPurchase. A consume that is already running keeps the listener it was given.
	 */
	public void setConsumeFinishedListener()
	{
		mConsumeFinishedListener = new OnConsumeFinishedListener()
		{
			public void onConsumeFinished(Purchase f_csPurchase, IabResult f_csIabResult)
			{
				General.log(strTAG, "Consumption finished. Purchase: " + f_csPurchase + ", result: " + f_csIabResult, LOG_TYPE.INFO);
				// A success reports "SUCCESS" with the purchase's developer payload, which
				// QuicklyPurchase set to the SDK order ID.
				if( f_csIabResult.isSuccess() )
				{
					General.log(strTAG, "Google Play 儲值消耗成功", LOG_TYPE.INFO);
					m_csPaymentListener.onSuccess("SUCCESS", f_csPurchase.getDeveloperPayload());
				}
				else
				{
					General.log(strTAG, "Google Play 儲值消耗失敗", LOG_TYPE.ERROR);
					strErrorMessage = "[Payment - setConsumeFinishedListener] 收到錯誤:"+f_csIabResult.getMessage();
					// The billing response is converted once for the logger and once for the
					// listener, using the same getErrorCode input both times.
					General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, csIABInterface.getErrorCode(String.valueOf(f_csIabResult.getResponse())));
					m_csPaymentListener.onError(f_csPurchase.getDeveloperPayload(),csIABInterface.getErrorCode(String.valueOf(f_csIabResult.getResponse())),"消耗失敗\n額外訊息:"+f_csIabResult.getMessage());
				}
			}
		};
	}

	/**
	 * Passes the host activity's results on to IABInterface. Before initialization it only raises
	 * code 15.
	 */
	public void onActivityResult(int f_nRequestCode, int f_nResultCode, Intent data)
	{
		if(m_bInitialized == false)
		{
			General.checkLogger(new LoggerMessage("Payment - onActivityResult 元件未被初始化", null), LOGGER_TYPE.WARN, "15");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","Payment - onActivityResult 元件未被初始化");
		}
		else
		{
			csIABInterface.onActivityResult(f_nRequestCode, f_nResultCode, data);
		}
	}

	/**
	 * Lets IABInterface release its resources. Before initialization it only raises code 15.
	 */
	public void onDestroy()
	{
		if(m_bInitialized == false)
		{
			General.checkLogger(new LoggerMessage("Payment - onDestroy 元件未被初始化", null), LOGGER_TYPE.WARN, "15");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","Payment - onDestroy 元件未被初始化");
		}
		else
		{
			csIABInterface.onDestroy();
		}
	}

	/**
	 * Writes the static listener, so the change affects every Payment instance. Before
	 * initialization the listener is not stored and code 15 is raised instead.
	 */
	public void setPaymentListener(OnPaymentListener f_csPaymentListener)
	{
		if(m_bInitialized == false)
		{
			General.checkLogger(new LoggerMessage("Payment - setPaymentListener 元件未被初始化", null), LOGGER_TYPE.WARN, "15");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","Payment - setPaymentListener 元件未被初始化");
		}
		else
		{
			m_csPaymentListener = f_csPaymentListener;
		}
	}

	/**
	 * Same rule as setPaymentListener: the listener is stored only after initialization.
	 */
	public void setOnSMSPayListener(OnSMSPayListener f_csSMSPayListener)
	{
		if(m_bInitialized == false)
		{
			General.checkLogger(new LoggerMessage("Payment - setOnSMSPayListener 元件未被初始化", null), LOGGER_TYPE.WARN, "15");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","Payment - setOnSMSPayListener 元件未被初始化");
		}
		else
		{
			m_csSMSPayListener = f_csSMSPayListener;
		}
	}

	/**
	 * Unlike the other methods, it does nothing and reports nothing before initialization.
	 */
	public void DebugMode(boolean f_bEnable)
	{
		if( m_bInitialized == true )
		{
			csIABInterface.DebugMode(f_bEnable);
		}
	}

	/**
	 * Reports a finished Google Play purchase to the server so it can be matched to the SDK order.
	 * All outcomes go to f_csCallback, and the Google Play order ID also goes to
	 * m_csPaymentListener.
	 */
	public void SendPurchaseInfoToService(final String f_strSDKOrderID, final Purchase f_csRecord, final OnSendPurchaseInfoCallback f_csCallback)
	{
		CommonResult<String> csResult = new CommonResult<String>();

		// A null callback goes to the global error callback with code 15, while the logger records
		// code 10.
		if (f_csCallback == null)
		{
			General.log(strTAG, "[SendPurchaseInfoToService] Callback 為空", LOG_TYPE.WARN);
			General.checkLogger(new LoggerMessage("[Payment.SendPurchaseInfoToService] Callback 為空", null), LOGGER_TYPE.WARN, "10");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","[Payment.SendPurchaseInfoToService] Callback 為空");
		}
		else
		{
			if (m_bInitialized == false)
			{
				General.log(strTAG, "[SendPurchaseInfoToService] 元件未被初始化", LOG_TYPE.WARN);
				f_csCallback.onError(f_strSDKOrderID, "15", "[Payment.SendPurchaseInfoToService] 元件未被初始化");
			}
			else
			{
				// The checks run in order: initialization (15), empty SDK order ID (10), null
				// record (10), then network (13).
				if (General.isNullOrEmpty(f_strSDKOrderID) == true)
				{
					General.log(strTAG, "[SendPurchaseInfoToService] SDK 訂單編號為空或 null", LOG_TYPE.WARN);
					f_csCallback.onError(f_strSDKOrderID, "10", "[Payment.SendPurchaseInfoToService] SDK 訂單編號為空或 null");
				}
				else
				{
					if (f_csRecord == null)
					{
						General.log(strTAG, "[SendPurchaseInfoToService] GooglePlay 交易訂單為 null", LOG_TYPE.WARN);
						f_csCallback.onError(f_strSDKOrderID, "10", "[Payment.SendPurchaseInfoToService] GooglePlay 交易訂單為 null");
					}
					else
					{
						if (NetworkMonitor.hasNetwork() == false)
						{
							f_csCallback.onError(f_strSDKOrderID, "13", "[Payment.SendPurchaseInfoToService] 無網路狀態");
						}
						else
						{
							boolean bGetURLCallback = false;
							bGetURLCallback = General.getVigorServerDomainFromEnvironment(General.g_strEnvironment,csResult);
							
							if( bGetURLCallback == false )
							{
								General.log(strTAG, "[SendPurchaseInfoToService] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, LOG_TYPE.ERROR);
								General.checkLogger(new LoggerMessage("[Payment - SendPurchaseInfoToService] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, null), LOGGER_TYPE.ERROR, csResult.ErrorCode);
								f_csCallback.onError("",csResult.ErrorCode,"[Payment - SendPurchaseInfoToService]  取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage);
							}
							else
							{							
								// The Google Play order ID is given to the game before the request
								// is sent, so the game has it even if the send fails. A missing
								// listener is only logged.
								if( m_csPaymentListener != null )
								{
									m_csPaymentListener.VenderOrderID("GOOGLE_PLAY", f_strSDKOrderID, f_csRecord.getOrderId());
								}
								else
								{
									strErrorMessage = "[Payment - SendPurchaseInfoToService] 回傳 Google Play 訂單編號給遊戲端時，儲值監聽事件為空";
									General.log(strTAG, strErrorMessage, LOG_TYPE.WARN);
									General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.WARN, "10");
								}
								
								// This local shadows the field, so the receipt body does not
								// interfere with bodies built by other methods.
								JSONObject costrPostData = null;
								CONNECT_METHOD eConnectMethod = CONNECT_METHOD.POST_JSON;
	
								String strUrl;
								
								General.log(strTAG, "Payment - SendPurchaseInfoToService 傳入的訂單編號為 "+f_strSDKOrderID+" 因此使用 Vigor 參數", LOG_TYPE.INFO);
								strUrl = General.g_strVigor_SendPurchaseInfoUrl;
								strUrl = strUrl.replace(".{ServerDomain}", csResult.tResult);
											
								costrPostData = new JSONObject();
	
								// The body holds the SDK order ID, the purchase's original JSON,
								// its signature, and the Google Play order ID under
								// PAYMENT_PROGRAM_ID.
								costrPostData = General.valuePutJson(costrPostData, "ORDER_ID", f_strSDKOrderID);
								costrPostData = General.valuePutJson(costrPostData, "TRANSACTION_INFO", f_csRecord.getOriginalJson());
								costrPostData = General.valuePutJson(costrPostData, "TRANSACTION_SIGNATURE", f_csRecord.getSignature());
								costrPostData = General.valuePutJson(costrPostData, "PAYMENT_PROGRAM_ID", f_csRecord.getOrderId());
	
								General.log(strTAG, "[SendPurchaseInfoToService] strUrl = " + strUrl, LOG_TYPE.INFO);
								General.log(strTAG, "[SendPurchaseInfoToService] coPostData = " + costrPostData, LOG_TYPE.INFO);
								
								if( General.g_nConnectTimeout > 0 && General.g_nReadTimeout > 0 )
								{
									requestService = new VigorHttpConnect(General.g_nConnectTimeout,General.g_nReadTimeout,"Payment - SendPurchaseInfoToService");
								}
								else
								{
									requestService = new VigorHttpConnect(15000,15000,"Payment - SendPurchaseInfoToService");
								}
								
								requestService.setSSLSocketFactory(General.getWebAPIFakeSSLPath(VENDER.VIGOR));

								// The receipt is sent as a signed JSON POST. f_csCallback gets
								// exactly one result, except for a "1009003" fail code, which
								// triggers no callback.
								requestService.Connect(strUrl, false, eConnectMethod, null, costrPostData, ENCRYPTION_TYPE.HMACSHA256, new IHttpsUrlRequestCallback()
								{
									@Override
									public void onComplete(CancelableResult cancelableResult, int f_nStatusCode, String csResultData, String f_strErrorMessage)
									{
										switch (cancelableResult)
										{
										// success
										case SUCCESS:
											JSONObject csResponseData = General.stringToJson(csResultData);
											String strResultCode = (csResponseData != null) ? csResponseData.optString("ResultCode") : null;

											if (csResponseData == null)
											{
												General.log(strTAG, "[SendPurchaseInfoToService] 傳送訂單時發生異常 csResultData 為空。", LOG_TYPE.ERROR);
												General.log(strTAG, "[SendPurchaseInfoToService] StatusCode = " + f_nStatusCode, LOG_TYPE.ERROR);
												General.log(strTAG, "[SendPurchaseInfoToService] 錯誤訊息 = " + csResultData, LOG_TYPE.ERROR);
												strErrorMessage = "[Payment - SendPurchaseInfoToService] csResultData 為空。錯誤訊息:" + csResultData;
												General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "11");
												// An unparsable reply reaches f_csCallback with code 11.
												f_csCallback.onError(f_strSDKOrderID, "11", strErrorMessage);
											}
											else
											{
												// An HTTP 2xx status together with a ResultCode that
												// maps to "1" is the only path to onSuccess, which
												// is what lets QuicklyPurchase consume.
												if (f_nStatusCode >= 200 && f_nStatusCode < 300 && General.getResultCodeForSDK(VENDER.VIGOR, strResultCode).equalsIgnoreCase("1"))
												{
													f_csCallback.onSuccess();
												}
												else
												{
													General.log(strTAG, "[SendPurchaseInfoToService] 傳送訂單時成功但是 ResultCode 非 1 的狀況", LOG_TYPE.ERROR);
													General.log(strTAG, "[SendPurchaseInfoToService] f_nStatusCode = " + f_nStatusCode, LOG_TYPE.ERROR);
													General.log(strTAG,"[SendPurchaseInfoToService] f_strResultData = " + csResultData, LOG_TYPE.ERROR);
													General.log(strTAG,"[SendPurchaseInfoToService] f_strErrorMessage = " + f_strErrorMessage, LOG_TYPE.ERROR);
													
													CommonResult<String> csFailMessage = new CommonResult<String>();
													
													// Failure text is built with the in-app purchase
													// maintenance key, the same as in QuicklyPurchase.
													General.getConnectFailMessage("[Payment - SendPurchaseInfoToService]",General.g_strMaintain_In_App_Purchase, csResultData, f_nStatusCode , csFailMessage);
													
													General.checkLogger(new LoggerMessage(csFailMessage.ErrorMessage, null), LOGGER_TYPE.ERROR, csFailMessage.ErrorCode);

													if( csFailMessage.ErrorCode.equalsIgnoreCase("1009003") == false )
													{
														f_csCallback.onError(f_strSDKOrderID, csFailMessage.ErrorCode, csFailMessage.ErrorMessage);
													}
												}
											}
											break;
											// error
										case ERROR:
											General.log(strTAG, "[SendPurchaseInfoToService] 傳送訂單時發生錯誤", LOG_TYPE.WARN);
											General.log(strTAG, "[SendPurchaseInfoToService] f_nStatusCode = " + f_nStatusCode, LOG_TYPE.WARN);
											General.log(strTAG,"[SendPurchaseInfoToService] f_strResultData = " + csResultData, LOG_TYPE.WARN);
											General.log(strTAG,"[SendPurchaseInfoToService] f_strErrorMessage = " + f_strErrorMessage, LOG_TYPE.WARN);

											String strErrorCode = "";

											// A timeout maps to 104004 and other connection errors
											// map to 104003.
											if (f_strErrorMessage.contains("SocketTimeoutException") == true)
											{
												strErrorMessage = "[Payment - SendPurchaseInfoToService] 傳送訂單時發生連線逾時。\n額外訊息:";
												strErrorCode = "104004";
											}
											else
											{
												strErrorMessage = "[Payment - SendPurchaseInfoToService] 傳送訂單時發生連線問題。\n額外訊息:";
												strErrorCode = "104003";
											}

											strErrorMessage = strErrorMessage + f_strErrorMessage;

											General.log(strTAG, strErrorMessage, LOG_TYPE.WARN);
											General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.WARN, strErrorCode);
											// Connection errors go to f_csCallback, as the default
											// branch below does.
											f_csCallback.onError(f_strSDKOrderID, strErrorCode, strErrorMessage);

											break;
										// An unexpected result is logged with code 0, but the
										// callback receives 104003.
										default:
											General.log(strTAG, "[SendPurchaseInfoToService] 傳送訂單時發生發生非預期的回傳結果\n錯誤訊息:"+ f_strErrorMessage, LOG_TYPE.ERROR);
											strErrorMessage = "[Payment - SendPurchaseInfoToService] 傳送訂單時發生發生非預期的回傳結果\n錯誤訊息:" + f_strErrorMessage;
											General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "0");
											f_csCallback.onError(f_strSDKOrderID, "104003", strErrorMessage);
											break;
										}
									}
								});
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 通知網頁版儲值系統使用者資訊。
	 * @param f_strRequestID 指 Client 掃描後的識別碼
	 * @param f_costrPostData 此參數為登入資訊，需填入 Map 的 String 類型的資料，其中 key 與 value 說明如下
	 * key:"DeviceID"; Value:"設備識別碼"; REQUIRED
	 * key:"ProductID"; Value:"產品 ID"; REQUIRED
	 * key:"ProductUserID"; Value:"遊戲玩家識別碼"; REQUIRED
	 * key:"ProductServerID"; Value:"玩家所在伺服器"; REQUIRED
	 * key:"Language"; Value:"語系代碼"; REQUIRED
	 * @param f_csCallback 回傳結果
	 */
	public void WebPaymentLogin(String f_strRequestID, Map<String,String> f_costrPostData,final OnWebPaymentLogin f_csCallback)
	{
		// The map is read before any check, so f_costrPostData must be non-null. Missing keys come
		// back as null and are caught by the empty checks below.
		String strDeviceID = f_costrPostData.get("DeviceID");
		String strProductID = f_costrPostData.get("ProductID");
		String strProductUserID = f_costrPostData.get("ProductUserID");
		String strProductServerID = f_costrPostData.get("ProductServerID");
		String strLanguageID = f_costrPostData.get("Language");
		CommonResult<String> csResult = new CommonResult<String>();
		JSONObject costrPostData_All = new JSONObject();
		JSONObject costrPostData_DEVICE_INFO = new JSONObject();
		// The request is sent as a form post, so this content type goes into the header map.
		String strContentType = "application/x-www-form-urlencoded";
		Map<String, String> cosHeaders = new HashMap<String, String>();
		CommonResult<String> csMaintain = new CommonResult<String>();
		boolean bGetURLCallback = false;
		
		// A null callback goes to the global error callback with code 15. Every other failure is
		// reported to f_csCallback, mostly with code 10.
		if (f_csCallback == null)
		{
			General.log(strTAG, "[WebPaymentLogin] Callback 為空", LOG_TYPE.WARN);
			General.checkLogger(new LoggerMessage("[Payment - WebPaymentScanLogin] Callback 為空", null), LOGGER_TYPE.WARN, "10");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","[Payment - WebPaymentLogin] Callback 為空");
		}
		else
		{
			if (m_bInitialized == false)
			{
				General.log(strTAG, "[WebPaymentLogin] 元件未被初始化", LOG_TYPE.WARN);
				f_csCallback.onError("15", "[Payment - WebPaymentLogin] 元件未被初始化");
			}
			else if (General.isNullOrEmpty(f_strRequestID) == true)
			{
				General.log(strTAG, "[WebPaymentLogin] 掃完識別碼為空", LOG_TYPE.WARN);
				f_csCallback.onError("10", "[Payment - WebPaymentLogin] 裝置識別碼為空");
			}
			else if (General.isNullOrEmpty(strDeviceID) == true)
			{
				General.log(strTAG, "[WebPaymentLogin] 裝置識別碼為空", LOG_TYPE.WARN);
				f_csCallback.onError("10", "[Payment - WebPaymentLogin] 裝置識別碼為空");
			}
			else if (General.isNullOrEmpty(strProductID) == true)
			{
				General.log(strTAG, "[WebPaymentLogin] 產品 ID 為空", LOG_TYPE.WARN);
				f_csCallback.onError("10", "[Payment - WebPaymentLogin] 產品 ID 為空");
			}
			else if (General.isNullOrEmpty(strProductUserID) == true)
			{
				General.log(strTAG, "[WebPaymentLogin] 遊戲玩家識別碼為空",LOG_TYPE.WARN);
				f_csCallback.onError("10", "[Payment - WebPaymentLogin] 遊戲玩家識別碼為空");
			}
			else if (General.isNullOrEmpty(strProductServerID) == true)
			{
				General.log(strTAG, "[WebPaymentLogin] 玩家所在伺服器為空",LOG_TYPE.WARN);
				f_csCallback.onError("10", "[Payment - WebPaymentLogin] 玩家所在伺服器為空");
			}
			else if (General.isNullOrEmpty(strLanguageID) == true)
			{
				General.log(strTAG, "[WebPaymentLogin] 語系代碼為空", LOG_TYPE.WARN);
				f_csCallback.onError("10", "[Payment - WebPaymentLogin] 語系代碼為空");
			}
			else
			{
				// On success, csResult.tResult holds the domain that replaces the URL placeholder
				// below.
				bGetURLCallback = General.getVigorServerDomainFromEnvironment(General.g_strEnvironment,csResult);

				if( bGetURLCallback == false )
				{
					General.log(strTAG, "[WebPaymentLogin] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, LOG_TYPE.ERROR);
					General.checkLogger(new LoggerMessage("[Payment - WebPaymentLogin] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, null), LOGGER_TYPE.ERROR, csResult.ErrorCode);
					f_csCallback.onError(csResult.ErrorCode,"[Payment - WebPaymentLogin]  取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage);
				}
				else
				{
					// Web payment requires the Vigor payment element to be enabled; otherwise the
					// call fails with code 10.
					if(General.checkVigorElementUseable(VIGOR_ELEMENT.VIGOR_PAYMENT) == false)
					{
						General.log(strTAG, "[WebPaymentLogin] 若要使用儲值功能，請將 Vigor 開發者工具 -> 版本參數管理 -> 版本參數維護裡面的 SDK_THIRD_PARTY_PAYMENT_ENABLE 設定改為 1", LOG_TYPE.WARN);
						f_csCallback.onError("10", "[Payment - WebPaymentLogin] 若要使用儲值功能，請將 Vigor 開發者工具 -> 版本參數管理 -> 版本參數維護裡面的 SDK_THIRD_PARTY_PAYMENT_ENABLE 設定改為 1");
					}
					else
					{
						// The boolean is reused as a maintenance flag. When the update time is
						// due, the maintenance state is checked again through
						// checkWebUnitMaintain; otherwise the cached isMaintain result is used.
						// Either way, true means maintenance.
						if( General.checkAPIUpdateTime(General.g_strMaintain_Bank) == true )
						{
							General.log(strTAG, "[WebPaymentLogin] 需要重新確認API狀態時間", LOG_TYPE.DEBUG);

							if( General.checkWebUnitMaintain(General.g_strMaintain_Bank,csMaintain) == true )
							{
								General.log(strTAG, "[WebPaymentLogin] 處於維修狀態", LOG_TYPE.DEBUG);
								bGetURLCallback = true;
							}
							else
							{
								bGetURLCallback = false;
							}
						}
						else
						{
							General.log(strTAG, "[WebPaymentLogin] 確認時間還沒到", LOG_TYPE.DEBUG);
							bGetURLCallback = General.isMaintain(General.g_strMaintain_Bank,csMaintain);

							if( bGetURLCallback == true )
							{
								General.log(strTAG, "[WebPaymentLogin] 處於維修狀態", LOG_TYPE.DEBUG);
							}
						}

						// During maintenance the call fails with code 12 and sends nothing.
						if( bGetURLCallback == true )
						{
							General.log(strTAG, "[WebPaymentLogin] 目前 server 維護中", LOG_TYPE.WARN);
							f_csCallback.onError("12", "[Payment - WebPaymentLogin] 目前 server 維護中");
						}
						else
						{
							String strUrl;

							strUrl = General.g_strWebPaymentLoginUrl;
							strUrl = strUrl.replace(".{ServerDomain}", csResult.tResult);

							cosHeaders.put("Content-Type", strContentType);

							// The device fields are collected in a nested object and then stored
							// as a string. Example: the outer body becomes
							// {"REQUEST_ID":"r","DEVICE_INFO":"{\"DEVICE_ID\":…}"}.
							costrPostData_DEVICE_INFO = General.valuePutJson(costrPostData_DEVICE_INFO, "DEVICE_ID", strDeviceID);
							costrPostData_DEVICE_INFO = General.valuePutJson(costrPostData_DEVICE_INFO, "PRODUCT_ID", strProductID);
							costrPostData_DEVICE_INFO = General.valuePutJson(costrPostData_DEVICE_INFO, "PRODUCT_USER_ID", strProductUserID);
							costrPostData_DEVICE_INFO = General.valuePutJson(costrPostData_DEVICE_INFO, "PRODUCT_SERVER_ID", strProductServerID);
							costrPostData_DEVICE_INFO = General.valuePutJson(costrPostData_DEVICE_INFO, "LANG_ID", strLanguageID);
							
							costrPostData_All = General.valuePutJson(costrPostData_All, "REQUEST_ID", f_strRequestID);
							costrPostData_All = General.valuePutJson(costrPostData_All, "DEVICE_INFO", costrPostData_DEVICE_INFO.toString());

							General.log(strTAG, "strUrl = " + strUrl, LOG_TYPE.INFO);
							General.log(strTAG, "f_costrPostData = " + costrPostData_All, LOG_TYPE.INFO);
							
							if( General.g_nConnectTimeout > 0 && General.g_nReadTimeout > 0 )
							{
								requestService = new VigorHttpConnect(General.g_nConnectTimeout,General.g_nReadTimeout,"Payment - WebPaymentLogin");
							}
							else
							{
								requestService = new VigorHttpConnect(15000,15000,"Payment - WebPaymentLogin");
							}
							
							requestService.setSSLSocketFactory(General.getWebAPIFakeSSLPath(VENDER.VIGOR));

							// Unlike the other requests, this one posts as a form with the custom
							// headers, still signed with HMACSHA256.
							requestService.Connect(strUrl, false, CONNECT_METHOD.POST_FORM, cosHeaders, costrPostData_All, ENCRYPTION_TYPE.HMACSHA256, new IHttpsUrlRequestCallback()
							{
								@Override
								public void onComplete(CancelableResult cancelableResult, int f_nStatusCode, String csResultData, String f_strErrorMessage)
								{
									switch (cancelableResult)
									{
									// success
									case SUCCESS:
										JSONObject csResponseData = General.stringToJson(csResultData);
										String strResultCode = (csResponseData != null) ? csResponseData.optString("ResultCode") : null;

										// The null check comes first here, so a parsed reply goes
										// through the status and ResultCode test and an unparsable
										// reply fails with code 11.
										if (csResponseData != null)
										{
											if (f_nStatusCode >= 200 && f_nStatusCode < 300 && General.getResultCodeForSDK(VENDER.VIGOR, strResultCode).equalsIgnoreCase("1"))
											{
												General.log(strTAG,"[WebPaymentLogin] 回傳資訊:"+csResultData,LOG_TYPE.INFO);
												f_csCallback.onSuccess();
											}
											else
											{
												General.log(strTAG, "[WebPaymentLogin] 傳送登入資訊給網頁版儲值時成功但是 ResultCode 非 1 的狀況", LOG_TYPE.ERROR);
												General.log(strTAG, "[WebPaymentLogin] f_nStatusCode = " + f_nStatusCode, LOG_TYPE.ERROR);
												General.log(strTAG, "[WebPaymentLogin] f_strResultData = " + csResultData, LOG_TYPE.ERROR);
												General.log(strTAG, "[WebPaymentLogin] f_strErrorMessage = " + f_strErrorMessage, LOG_TYPE.ERROR);

												
												CommonResult<String> csFailMessage = new CommonResult<String>();

												// Failure text here uses the web-bank maintenance
												// key, while the pre-check above used the bank key.
												// A "1009003" code is only logged.
												General.getConnectFailMessage("[Payment - WebPaymentLogin]",General.g_strMaintain_Web_Bank, csResultData, f_nStatusCode , csFailMessage);

												General.checkLogger(new LoggerMessage(csFailMessage.ErrorMessage, null), LOGGER_TYPE.ERROR, csFailMessage.ErrorCode);

												if( csFailMessage.ErrorCode.equalsIgnoreCase("1009003") == false )
												{
													f_csCallback.onError(csFailMessage.ErrorCode, csFailMessage.ErrorMessage);
												}
											}
										}
										else
										{
											General.log(strTAG, "[WebPaymentLogin] 傳送登入資訊給網頁版儲值時發生異常。", LOG_TYPE.ERROR);
											General.log(strTAG, "[WebPaymentLogin] StatusCode = " + f_nStatusCode, LOG_TYPE.ERROR);
											General.log(strTAG, "[WebPaymentLogin] 錯誤訊息 = " + csResultData, LOG_TYPE.ERROR);
											strErrorMessage = "[Payment - WebPaymentLogin] 錯誤訊息:" + csResultData;
											General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "11");
											f_csCallback.onError("11", strErrorMessage);
										}
										break;
										// error
									case ERROR:
										General.log(strTAG, "[WebPaymentLogin] 傳送登入資訊給網頁版儲值時發生錯誤", LOG_TYPE.WARN);
										General.log(strTAG, "[WebPaymentLogin] f_nStatusCode = " + f_nStatusCode, LOG_TYPE.WARN);
										General.log(strTAG, "[WebPaymentLogin] f_strResultData = " + csResultData, LOG_TYPE.WARN);
										General.log(strTAG, "[WebPaymentLogin] f_strErrorMessage = " + f_strErrorMessage, LOG_TYPE.WARN);

										String strErrorCode = "";

										// A timeout maps to 104004 and other connection errors map
										// to 104003.
										if (f_strErrorMessage.contains("SocketTimeoutException") == true)
										{
											strErrorMessage = "[Payment - WebPaymentLogin] 傳送登入資訊給網頁版儲值時發生連線逾時。\n額外訊息:";
											strErrorCode = "104004";
										}
										else
										{
											strErrorMessage = "[Payment - WebPaymentLogin] 傳送登入資訊給網頁版儲值時發生連線問題。\n額外訊息:";
											strErrorCode = "104003";
										}

										strErrorMessage = strErrorMessage + f_strErrorMessage;

										General.log(strTAG, strErrorMessage, LOG_TYPE.WARN);
										General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.WARN, strErrorCode);

										f_csCallback.onError(strErrorCode, strErrorMessage);
										break;
									// An unexpected result reports code 0.
									default:
										General.log(strTAG, "[WebPaymentLogin] 傳送登入資訊給網頁版儲值時發生發生非預期的回傳結果\n錯誤訊息:"+ f_strErrorMessage, LOG_TYPE.ERROR);
										strErrorMessage = "[Payment.WebPaymentLogin] 傳送登入資訊給網頁版儲值時發生發生非預期的回傳結果\n錯誤訊息:" + f_strErrorMessage;
										General.checkLogger(new LoggerMessage(strErrorMessage, null), LOGGER_TYPE.ERROR, "0");
										f_csCallback.onError("0", strErrorMessage);
										break;
									}
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * 開啟網頁版儲值系統
	 * @param f_csExtraInfo 此參數為額外資訊，需填入要給 API 的訊息，所使用的 Map 類型要為 String 類型，其中 key 與 value 說明如下
	 * key: "ProductID" value:此為產品單號，type=String
	 * key: "ProductUserID" value:此為遊戲玩家單號，type=String
	 * key: "PurchaseOptionID" value:此為交易識別碼，type=String
	 * @param f_csCallback 回傳結果
	 */
	public void openWebPayment(Map<String,String> f_csExtraInfo,final OnOpenWebPayment f_csCallback)
	{
		// The map is read before any check, so f_csExtraInfo must be non-null. All three values
		// are optional.
		String strProductID = f_csExtraInfo.get("ProductID");
		String strProductUserID = f_csExtraInfo.get("ProductUserID");
		String strPurchaseOptionID = f_csExtraInfo.get("PurchaseOptionID");
		CommonResult<String> csResult = new CommonResult<String>();
		CommonResult<String> csMaintain = new CommonResult<String>();
		boolean bGetURLCallback = false;
		
		// A null callback goes to the global error callback with code 15.
		if (f_csCallback == null)
		{
			General.log(strTAG, "[openWebPayment] Callback 為空", LOG_TYPE.WARN);
			General.checkLogger(new LoggerMessage("[Payment - openWebPayment] Callback 為空", null), LOGGER_TYPE.WARN, "10");
			General.ErrorCallback(VIGOR_ERROR_CALLBACK.PAYMENT,"15","[Payment - openWebPayment] Callback 為空");
		}
		else
		{
		
			if(m_bInitialized == false)
			{
				General.log(strTAG, "[openWebPayment] 元件未被初始化", LOG_TYPE.WARN);
				f_csCallback.onError("15", "[Payment - openWebPayment] 元件未被初始化");
			}
			else
			{
				// The order of checks is domain lookup, payment element, then maintenance, just as
				// in WebPaymentLogin.
				bGetURLCallback = General.getVigorServerDomainFromEnvironment(General.g_strEnvironment,csResult);
				
				if( bGetURLCallback == false )
				{
					General.log(strTAG, "[openWebPayment] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, LOG_TYPE.ERROR);
					General.checkLogger(new LoggerMessage("[Payment - openWebPayment] 取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage, null), LOGGER_TYPE.ERROR, csResult.ErrorCode);
					f_csCallback.onError(csResult.ErrorCode,"[Payment - openWebPayment]  取得連線的 Vigor Domain 異常。額外訊息:"+csResult.ErrorMessage);
				}
				else
				{
					if(General.checkVigorElementUseable(VIGOR_ELEMENT.VIGOR_PAYMENT) == false)
					{
						General.log(strTAG, "[openWebPayment] 若要使用儲值功能，請將 Vigor 開發者工具 -> 版本參數管理 -> 版本參數維護裡面的 SDK_THIRD_PARTY_PAYMENT_ENABLE 設定改為 1", LOG_TYPE.WARN);
						f_csCallback.onError("10", "[Payment - openWebPayment] 若要使用儲值功能，請將 Vigor 開發者工具 -> 版本參數管理 -> 版本參數維護裡面的 SDK_THIRD_PARTY_PAYMENT_ENABLE 設定改為 1");
					}
					else
					{
						// The maintenance decision is the same as in WebPaymentLogin: a fresh
						// check when the update time is due, otherwise the cached state.
						// Maintenance reports code 12.
						if( General.checkAPIUpdateTime(General.g_strMaintain_Bank) == true )
						{
							General.log(strTAG, "[openWebPayment] 需要重新確認API狀態時間", LOG_TYPE.DEBUG);
	
							if( General.checkWebUnitMaintain(General.g_strMaintain_Bank,csMaintain) == true )
							{
								General.log(strTAG, "[openWebPayment] 處於維修狀態", LOG_TYPE.DEBUG);
								bGetURLCallback = true;
							}
							else
							{
								bGetURLCallback = false;
							}
						}
						else
						{
							General.log(strTAG, "[openWebPayment] 確認時間還沒到", LOG_TYPE.DEBUG);
							bGetURLCallback = General.isMaintain(General.g_strMaintain_Bank,csMaintain);

							if( bGetURLCallback == true )
							{
								General.log(strTAG, "[openWebPayment] 處於維修狀態", LOG_TYPE.DEBUG);
							}
						}
	
						if( bGetURLCallback == true )
						{
							General.log(strTAG, "[openWebPayment] 目前 server 維護中", LOG_TYPE.WARN);
							f_csCallback.onError("12", "[Payment - openWebPayment] 目前 server 維護中");
						}
						else
						{
							// "isMobile=1" is appended straight after the template, and each
							// non-empty value follows with "&", appended as given. Example:
							// ProductID "P1" and PurchaseOptionID "O2" give
							// "…isMobile=1&pID=P1&pOPTID=O2".
							String strUrl = General.g_strWebPaymentUrl;
							strUrl = strUrl.replace(".{ServerDomain}", csResult.tResult);
							strUrl = strUrl + "isMobile=1";
							
							if (General.isNullOrEmpty(strProductID) == false)
							{
								strUrl = strUrl + "&pID=" + strProductID;
							}
	
							if (General.isNullOrEmpty(strProductUserID) == false)
							{
								strUrl = strUrl + "&pUID=" + strProductUserID;
							}
	
							if (General.isNullOrEmpty(strPurchaseOptionID) == false)
							{
								strUrl = strUrl + "&pOPTID=" + strPurchaseOptionID;
							}
	
							
							General.log(strTAG, "[openWebPayment] strUrl = " + strUrl, LOG_TYPE.WARN);
							// onSuccess fires right after loadUrl, so it signals only that the
							// page was requested. A missing WebView reports code 10.
							if(VigorInternal.getInstance().getWebView() != null)
							{
								VigorInternal.getInstance().getWebView().loadUrl(strUrl);
								f_csCallback.onSuccess();
							}
							else
							{
								f_csCallback.onError("10", "[Payment - openWebPayment] VigorWebView 元件為空。");
							}
						}
					}
				}
			}
		}
	}

}
