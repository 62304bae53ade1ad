/*
 * Builds a full-screen dialog that the back button can't close. Its layout stacks three children:
 * the web view filling the parent, a centred loading image that starts hidden, and a close button
 * at the top right; later children draw over earlier ones. The close button stops the load and the
 * spinner, hides the dialog, and then calls the close listener from VigorInternal if one is set.
 * RotateView starts an endless spin on whatever view it is given. StopRotateView clears the
 * animation only on csLoadingView and hides it.
 */
package com.fensaria.vigorwebview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fensaria.vigor.VigorInternal;

/**
 * The SDK's web view in a dialog over the activity, with a loading image and a close button.
 */
public class WebViewElement
{
	public interface IWebViewButtonListener
	{
		void onButtonClick();
	}

	/**
	 * The dialog's layout; VigorWebViewDialog is the dialog that shows it.
	 */
	public static class VigorLayout extends RelativeLayout
	{
		public Dialog VigorWebViewDialog;

		public VigorLayout(Context f_csContext)
		{
			super(f_csContext);
		}
	}

	public VigorLayout csRelativeLayout;
	public WebView csWebView;
	public ImageView csLoadingView;
	public Button csCloseButton;

	public WebViewElement(Activity f_csActivity)
	{
		csRelativeLayout = new VigorLayout(f_csActivity);

		csWebView = new WebView(f_csActivity);
		csWebView.getSettings().setJavaScriptEnabled(true);
		csWebView.setWebViewClient(new VigorWebViewClient(this));
		csRelativeLayout.addView(csWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		csLoadingView = new ImageView(f_csActivity);
		// The drawable is looked up by name in the app's own package at run time, and
		// getIdentifier returns 0 when no drawable of that name exists.
		csLoadingView.setImageResource(f_csActivity.getResources().getIdentifier("vigor_loading", "drawable", f_csActivity.getPackageName()));
		RelativeLayout.LayoutParams csLoadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		csLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		csLoadingView.setVisibility(View.GONE);
		csRelativeLayout.addView(csLoadingView, csLoadingParams);

		csCloseButton = new Button(f_csActivity);
		csCloseButton.setText("關閉");
		RelativeLayout.LayoutParams csCloseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		csCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		csCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		csRelativeLayout.addView(csCloseButton, csCloseParams);

		csRelativeLayout.VigorWebViewDialog = new Dialog(f_csActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
		csRelativeLayout.VigorWebViewDialog.setContentView(csRelativeLayout);
		// With cancel off, only the close button or a dismiss from code takes the dialog away.
		csRelativeLayout.VigorWebViewDialog.setCancelable(false);

		csCloseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				csWebView.stopLoading();
				StopRotateView();
				// hide, not dismiss, keeps the dialog alive so it can be shown again;
				// VigorWebView.dismiss is what ends it.
				csRelativeLayout.VigorWebViewDialog.hide();
				// The listener is read at click time, so one set after this constructor ran still
				// gets the click.
				IWebViewButtonListener csListener = VigorInternal.getInstance().m_csWebViewCloseListener;
				if (csListener != null)
				{
					csListener.onButtonClick();
				}
			}
		});
	}

	/**
	 * Spins the view until StopRotateView.
	 */
	public void RotateView(View f_csView)
	{
		// Pivots at half the view's own width and height, so the view turns about its centre; one
		// turn takes 1000 ms, the linear interpolator keeps the speed even, and it repeats until
		// cleared.
		RotateAnimation csRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		csRotate.setDuration(1000);
		csRotate.setRepeatCount(Animation.INFINITE);
		csRotate.setInterpolator(new LinearInterpolator());
		f_csView.startAnimation(csRotate);
	}

	public void StopRotateView()
	{
		csLoadingView.clearAnimation();
		csLoadingView.setVisibility(View.GONE);
	}
}
