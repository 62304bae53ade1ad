package com.fensaria.vigor.payment;

import android.content.Context;
import android.content.Intent;

import com.fensaria.vigor.General;
import com.fensaria.vigor.General.LOGGER_TYPE;
import com.fensaria.vigor.General.LOG_TYPE;
import com.fensaria.vigor.General.ORDER_ID_TYPE;
import com.fensaria.vigor.LoggerMessage;
import com.fensaria.vigor.VigorInternal;
import com.fensaria.vigor.inappbilling.IabHelper;
import com.fensaria.vigor.inappbilling.IabHelper.OnConsumeFinishedListener;
import com.fensaria.vigor.inappbilling.IabResult;
import com.fensaria.vigor.inappbilling.Purchase;

import com.fensaria.vigor.payment.Payment.OnIabPurchaseFinishListener;
import com.fensaria.vigor.payment.Payment.OnPaymentInitialListener;
import com.fensaria.vigor.payment.Payment.OnSendPurchaseInfoCallback;

/**
 * Payment's side of Google Play billing.
 */
public class IABInterface
{
	private static final int PURCHASE_REQUEST_CODE = 10001;

	private String strTAG = "IABInterface";
	private IabHelper csIabHelper;

	/**
	 * Sets billing up and reports the outcome to f_csCallback.
	 */
	public IABInterface(Context f_csContext, String f_strBase64PublicKey, final OnPaymentInitialListener f_csCallback)
	{
		csIabHelper = new IabHelper(f_csContext, f_strBase64PublicKey);
		csIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult f_csResult)
			{
				if (f_csResult.isSuccess())
				{
					f_csCallback.onSuccess();
				}
				else
				{
					f_csCallback.onError(getErrorCode(String.valueOf(f_csResult.getResponse())), f_csResult.getMessage());
				}
			}
		});
	}

	/**
	 * Buys the product on Google Play with the payload; ends in onSuccess, onCancel (the player
	 * cancelled) or onError with the SDK's error code.
	 */
	public void purchase(String f_strProductID, final String f_strSDKOrderID, String f_strDeveloperPayload, final OnIabPurchaseFinishListener f_csListener)
	{
		csIabHelper.launchPurchaseFlow(General.getMainActivity(), f_strProductID, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener()
		{
			public void onIabPurchaseFinished(IabResult f_csResult, Purchase f_csPurchase)
			{
				if (f_csResult.isSuccess())
				{
					f_csListener.onSuccess(f_strSDKOrderID, f_csPurchase);
				}
				else if (f_csResult.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED)
				{
					f_csListener.onCancel(f_strSDKOrderID);
				}
				else
				{
					f_csListener.onError(getErrorCode(String.valueOf(f_csResult.getResponse())), f_csResult.getMessage());
				}
			}
		}, f_strDeveloperPayload);
	}

	public void ConsumeIAB(Purchase f_csPurchase, OnConsumeFinishedListener f_csListener)
	{
		csIabHelper.consumeAsync(f_csPurchase, f_csListener);
	}

	/**
	 * Sends each owned purchase to the service again, its payload as the SDK order ID, and
	 * consumes it once the service has taken it.
	 */
	public void ReSendPurchase(final OnConsumeFinishedListener f_csListener)
	{
		for (final Purchase csPurchase : csIabHelper.getOwnedPurchases())
		{
			VigorInternal.getInstance().m_csSDK_Payment.SendPurchaseInfoToService(csPurchase.getDeveloperPayload(), csPurchase, new OnSendPurchaseInfoCallback()
			{
				public void onSuccess()
				{
					csIabHelper.consumeAsync(csPurchase, f_csListener);
				}

				public void onError(String f_strSDKOrderID, String f_strErrorCode, String f_strErrorMessage)
				{
					General.log(strTAG, "[ReSendPurchase] 重送失敗 " + f_strSDKOrderID + " (" + f_strErrorCode + ") " + f_strErrorMessage, LOG_TYPE.ERROR);
					General.checkLogger(new LoggerMessage("[IABInterface - ReSendPurchase] 重送失敗 " + f_strSDKOrderID + " " + f_strErrorMessage, null), LOGGER_TYPE.ERROR, f_strErrorCode);
				}
			});
		}
	}

	/**
	 * Consumes the owned purchase whose SDK order ID (its payload) or Google order ID that is.
	 */
	public void ForceConsumeIAB(ORDER_ID_TYPE f_eOrderIDType, String f_strOrderID, OnConsumeFinishedListener f_csListener)
	{
		Purchase csPurchase = findPurchase(f_eOrderIDType, f_strOrderID);
		if (csPurchase == null)
		{
			f_csListener.onConsumeFinished(null, new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + f_strOrderID));
			return;
		}
		csIabHelper.consumeAsync(csPurchase, f_csListener);
	}

	/**
	 * Consumes every owned purchase.
	 */
	public void ForceConsumeIAB(OnConsumeFinishedListener f_csListener)
	{
		for (Purchase csPurchase : csIabHelper.getOwnedPurchases())
		{
			csIabHelper.consumeAsync(csPurchase, f_csListener);
		}
	}

	/**
	 * Consumes the owned purchase of that SDK or Google order ID; with no listener the outcome is
	 * only logged.
	 */
	public void ConsumeByOrderID(OnConsumeFinishedListener f_csListener, String f_strOrderID)
	{
		Purchase csPurchase = findPurchase(ORDER_ID_TYPE.SDK_ORDER_ID, f_strOrderID);
		if (csPurchase == null)
		{
			csPurchase = findPurchase(ORDER_ID_TYPE.GOOGLE_ORDER_ID, f_strOrderID);
		}
		if (csPurchase == null)
		{
			General.log(strTAG, "[ConsumeByOrderID] 找不到訂單 " + f_strOrderID, LOG_TYPE.WARN);
			return;
		}
		csIabHelper.consumeAsync(csPurchase, (f_csListener != null) ? f_csListener : new OnConsumeFinishedListener()
		{
			public void onConsumeFinished(Purchase f_csPurchase, IabResult f_csResult)
			{
				General.log(strTAG, "[ConsumeByOrderID] " + f_csPurchase + " " + f_csResult, LOG_TYPE.INFO);
			}
		});
	}

	private Purchase findPurchase(ORDER_ID_TYPE f_eOrderIDType, String f_strOrderID)
	{
		for (Purchase csPurchase : csIabHelper.getOwnedPurchases())
		{
			String strID = (f_eOrderIDType == ORDER_ID_TYPE.SDK_ORDER_ID) ? csPurchase.getDeveloperPayload() : csPurchase.getOrderId();
			if (strID != null && strID.equals(f_strOrderID))
			{
				return csPurchase;
			}
		}
		return null;
	}

	/**
	 * Google Play's response code as the SDK's error code: "1" for OK, "3020" and the two-digit
	 * code for Google Play's errors, "0" for any other.
	 */
	public String getErrorCode(String f_strResponse)
	{
		int nResponse;
		try
		{
			nResponse = Integer.parseInt(f_strResponse);
		}
		catch (NumberFormatException e)
		{
			return "0";
		}
		if (nResponse == IabHelper.BILLING_RESPONSE_RESULT_OK)
		{
			return "1";
		}
		return (nResponse > 0 && nResponse < 100) ? String.format("3020%02d", nResponse) : "0";
	}

	public void DebugMode(boolean f_bEnable)
	{
		csIabHelper.enableDebugLogging(f_bEnable);
	}

	public void onActivityResult(int f_nRequestCode, int f_nResultCode, Intent data)
	{
		csIabHelper.handleActivityResult(f_nRequestCode, f_nResultCode, data);
	}

	public void onDestroy()
	{
		csIabHelper.dispose();
	}
}
