/*
 * Shows a drawable, looked up by name, as an ImageView stretched over an activity's content and
 * centered, and removes it again on detach.
 */
package com.fensaria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

public class ImageLayer
{
    private static final String TAG = "ImageLayer";
	private ImageView mImage;

	public static int getResourceID(Context context, String name, String defType)
	{
		Resources resource = context.getResources();
		// Returns 0 when the package has no resource of that name and type.
		return resource.getIdentifier(name, defType, context.getPackageName());
	}

    public ImageLayer(Activity activity, String fileName)
    {
        int resID = getResourceID(activity, fileName, "drawable");
		mImage = new ImageView(activity);
		mImage.setBackgroundResource(resID);
		LayoutParams sp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        sp.gravity = Gravity.CENTER;
		// addContentView stacks the image on top of the views already in the activity, so it
		// covers them until detached.
		activity.addContentView(mImage, sp);
		mImage.setVisibility(View.VISIBLE);
        requestLayout();
    }

	public void requestLayout()
	{
		ViewParent viewparent = mImage.getParent();
		if(viewparent != null)
		{
			viewparent.requestLayout();
		}
		mImage.forceLayout();
		mImage.requestLayout();
		mImage.invalidate();

	}

    public void detach()
    {
        ViewGroup viewgroup = ((ViewGroup) mImage.getParent());
        // After the view is removed its parent is null, so a second detach does nothing.
        if(viewgroup != null)
            viewgroup.removeView(mImage);
    }
}
