package com.fensaria.vigor;

import com.fensaria.vigor.General.CancelableResult;

public class HttpsURLConnect
{
	/**
	 * SUCCESS with the status and body for any HTTP answer; ERROR with the exception's text when
	 * the connection failed.
	 */
	public interface IHttpsUrlRequestCallback
	{
		void onComplete(CancelableResult cancelableResult, int f_nStatusCode, String csResultData, String f_strErrorMessage);
	}
}
