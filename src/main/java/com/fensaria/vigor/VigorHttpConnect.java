/*
 * Sends one signed POST to the SDK's server and reports the outcome through
 * IHttpsUrlRequestCallback. Connect picks the thread; request builds the body with body, signs
 * those exact bytes with sign, sets the headers, writes, and reads the answer with read. The
 * product ID and app key are read from VigorInternal at request time, so initialize must have
 * stored them. Exceptions never leave request: any failure, including a failed signature, becomes
 * an ERROR callback.
 */
package com.fensaria.vigor;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fensaria.vigor.General.CONNECT_METHOD;
import com.fensaria.vigor.General.CancelableResult;
import com.fensaria.vigor.General.ENCRYPTION_TYPE;
import com.fensaria.vigor.General.LOG_TYPE;
import com.fensaria.vigor.HttpsURLConnect.IHttpsUrlRequestCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A POST to the SDK's server. The body is signed with HMAC-SHA256 keyed by the app key given to
 * Vigor.initialize (header Vigor-Signature, Base64), for the product in header Vigor-Product.
 */
public class VigorHttpConnect
{
	public static final String SIGNATURE_HEADER = "Vigor-Signature";
	public static final String PRODUCT_HEADER = "Vigor-Product";

	/**
	 * Both timeouts are in milliseconds and go straight to HttpURLConnection, where 0 means
	 * waiting without limit.
	 */
	private final int m_nConnectTimeout;
	private final int m_nReadTimeout;
	private final String m_strTag;
	/**
	 * Null leaves the platform's default socket factory in place.
	 */
	private SSLSocketFactory m_csSSLSocketFactory = null;

	public VigorHttpConnect(int f_nConnectTimeout, int f_nReadTimeout, String f_strTag)
	{
		m_nConnectTimeout = f_nConnectTimeout;
		m_nReadTimeout = f_nReadTimeout;
		m_strTag = f_strTag;
	}

	/**
	 * Used for https addresses only.
	 */
	public void setSSLSocketFactory(SSLSocketFactory f_csSSLSocketFactory)
	{
		m_csSSLSocketFactory = f_csSSLSocketFactory;
	}

	/**
	 * POST_JSON sends the body as JSON, POST_FORM as form fields. With f_bSynchronous the request
	 * runs and answers on this thread; otherwise it runs on its own thread and answers on the UI
	 * thread.
	 */
	public void Connect(final String f_strUrl, boolean f_bSynchronous, final CONNECT_METHOD f_eMethod, final Map<String, String> f_csHeaders,
			final JSONObject f_coPostData, final ENCRYPTION_TYPE f_eEncryption, final IHttpsUrlRequestCallback f_csCallback)
	{
		if (f_bSynchronous)
		{
			request(f_strUrl, f_eMethod, f_csHeaders, f_coPostData, f_eEncryption, f_csCallback);
			return;
		}
		// The handler is bound to the main looper rather than the caller's looper, so it can be
		// made from any thread and always posts the answer to the UI thread.
		final Handler csHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				request(f_strUrl, f_eMethod, f_csHeaders, f_coPostData, f_eEncryption, new IHttpsUrlRequestCallback()
				{
					@Override
					public void onComplete(final CancelableResult cancelableResult, final int f_nStatusCode, final String csResultData, final String f_strErrorMessage)
					{
						csHandler.post(new Runnable()
						{
							public void run()
							{
								f_csCallback.onComplete(cancelableResult, f_nStatusCode, csResultData, f_strErrorMessage);
							}
						});
					}
				});
			}
		}, m_strTag).start();
	}

	private void request(String f_strUrl, CONNECT_METHOD f_eMethod, Map<String, String> f_csHeaders, JSONObject f_coPostData,
			ENCRYPTION_TYPE f_eEncryption, IHttpsUrlRequestCallback f_csCallback)
	{
		int nStatusCode = 0;
		String strResultData = "";
		try
		{
			// The body bytes are made first so the signature below covers exactly the bytes that
			// are written.
			byte[] bBody = body(f_eMethod, f_coPostData).getBytes("UTF-8");
			HttpURLConnection csConnection = (HttpURLConnection) new URL(f_strUrl).openConnection();
			if (csConnection instanceof HttpsURLConnection && m_csSSLSocketFactory != null)
			{
				((HttpsURLConnection) csConnection).setSSLSocketFactory(m_csSSLSocketFactory);
			}
			csConnection.setConnectTimeout(m_nConnectTimeout);
			csConnection.setReadTimeout(m_nReadTimeout);
			csConnection.setRequestMethod("POST");
			csConnection.setDoOutput(true);
			csConnection.setRequestProperty("Content-Type",
					f_eMethod == CONNECT_METHOD.POST_JSON ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
			if (f_csHeaders != null)
			{
				for (Map.Entry<String, String> csHeader : f_csHeaders.entrySet())
				{
					csConnection.setRequestProperty(csHeader.getKey(), csHeader.getValue());
				}
			}
			// These are set after the caller's headers, so a caller-supplied Vigor-Product or
			// Vigor-Signature is overwritten.
			csConnection.setRequestProperty(PRODUCT_HEADER, VigorInternal.getInstance().m_strProductID);
			csConnection.setRequestProperty(SIGNATURE_HEADER, sign(bBody, VigorInternal.getInstance().m_strAppKey));

			OutputStream csOutput = csConnection.getOutputStream();
			csOutput.write(bBody);
			csOutput.close();

			nStatusCode = csConnection.getResponseCode();
			// Status 400 and above reads the error stream, so error bodies still reach the
			// callback. A null error stream reads as "".
			InputStream csInput = (nStatusCode >= 400) ? csConnection.getErrorStream() : csConnection.getInputStream();
			strResultData = read(csInput);
			csConnection.disconnect();
		}
		catch (Exception e)
		{
			General.log(m_strTag, "[Connect] " + f_strUrl + " " + e, LOG_TYPE.WARN);
			// The status code stays 0 if the failure came before a response. The message is
			// e.toString(), which callers search for the exception's class name.
			f_csCallback.onComplete(CancelableResult.ERROR, nStatusCode, strResultData, e.toString());
			return;
		}
		f_csCallback.onComplete(CancelableResult.SUCCESS, nStatusCode, strResultData, "");
	}

	private static String body(CONNECT_METHOD f_eMethod, JSONObject f_coPostData) throws Exception
	{
		// A null object sends "{}" as JSON or an empty form.
		JSONObject coPostData = (f_coPostData == null) ? new JSONObject() : f_coPostData;
		if (f_eMethod == CONNECT_METHOD.POST_JSON)
		{
			return coPostData.toString();
		}
		StringBuilder csForm = new StringBuilder();
		Iterator<String> csKeys = coPostData.keys();
		// Pairs follow the object's key order. Keys and values are encoded with URLEncoder, so
		// {"A":"1 2","B":"x&y"} becomes "A=1+2&B=x%26y".
		while (csKeys.hasNext())
		{
			String strKey = csKeys.next();
			if (csForm.length() > 0)
			{
				csForm.append('&');
			}
			csForm.append(URLEncoder.encode(strKey, "UTF-8")).append('=').append(URLEncoder.encode(coPostData.optString(strKey), "UTF-8"));
		}
		return csForm.toString();
	}

	public static String sign(byte[] f_bBody, String f_strKey) throws Exception
	{
		Mac csMac = Mac.getInstance("HmacSHA256");
		// The key is the UTF-8 bytes of the app key. NO_WRAP keeps the Base64 text on one line so
		// it can be a header value.
		csMac.init(new SecretKeySpec(f_strKey.getBytes("UTF-8"), "HmacSHA256"));
		return Base64.encodeToString(csMac.doFinal(f_bBody), Base64.NO_WRAP);
	}

	private static String read(InputStream f_csInput) throws Exception
	{
		if (f_csInput == null)
		{
			return "";
		}
		ByteArrayOutputStream csBuffer = new ByteArrayOutputStream();
		byte[] bChunk = new byte[4096];
		int nRead;
		while ((nRead = f_csInput.read(bChunk)) != -1)
		{
			csBuffer.write(bChunk, 0, nRead);
		}
		f_csInput.close();
		// Chunks are gathered as raw bytes and decoded only at the end, so a multibyte UTF-8
		// character split between two 4096-byte reads still decodes correctly.
		return csBuffer.toString("UTF-8");
	}
}
