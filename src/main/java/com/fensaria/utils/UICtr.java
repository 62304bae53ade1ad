/*
 * Shared holder for an activity and its splash image. onCreate must set the activity before either
 * splash method runs. Both methods post their work to the UI thread, so creation and removal run
 * there in the order they were called.
 */
package com.fensaria.utils;

import android.app.Activity;

public class UICtr 
{
    private static final String TAG = "UICtr";
    private Activity mActivity = null;
    private ImageLayer mSplashScreen = null;

    private static UICtr mInstance = null;

    public UICtr()
    {
    }

    public static UICtr getInstance()
    {
        if( mInstance == null )
        {
            mInstance = new UICtr();
        }

        return mInstance;
    }

    public void onCreate(Activity activity)
    {
        mActivity = activity;
    }

    public void createSplashScreen()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mSplashScreen = new ImageLayer(mActivity, "splash");
            }
        });        
    }

    public void removeSplashScreen()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A removal before any splash exists, or a second removal, finds null and does
                // nothing.
                if(mSplashScreen!=null) {
                    mSplashScreen.detach();
                    mSplashScreen = null;
                }
            }
        });   
    }
}
