package com.fensaria.vigor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor
{
	public interface IOnNetworkListener
	{
		void onNoNetwork();
	}

	/**
	 * Whether the device has a connected network. When it has none, the listener set with
	 * Vigor.setOnNetworkListener is told as well.
	 */
	public static boolean hasNetwork()
	{
		Activity csActivity = General.getMainActivity();
		if (csActivity == null)
		{
			return false;
		}
		ConnectivityManager csManager = (ConnectivityManager) csActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo csInfo = csManager.getActiveNetworkInfo();
		if (csInfo != null && csInfo.isConnected())
		{
			return true;
		}

		IOnNetworkListener csListener = VigorInternal.getInstance().m_csNetworkListener;
		if (csListener != null)
		{
			csListener.onNoNetwork();
		}
		return false;
	}
}
