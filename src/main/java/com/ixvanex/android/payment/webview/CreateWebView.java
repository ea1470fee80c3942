/*
 * Builds, entirely in code, a full-screen vertical layout and attaches it to the given Activity: a
 * 60dp colored header, a 5dp horizontal progress bar, and a WebView filling the rest. The header
 * holds a back button, a centered title and a close button. getView creates every view and keeps
 * references to the interactive ones in fields, which the getters then return. Those getters
 * return null until getView has been called once.
 */
package com.ixvanex.android.payment.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvanex.android.payment.common.Util;

import java.io.IOException;
import java.io.InputStream;

public class CreateWebView {
	private Activity mContext;

	private LinearLayout btn_back;
	private LinearLayout btn_close;
	private TextView txt_title;
	private WebView webView;
	private ProgressBar progressBar;

	public CreateWebView(Activity context) {
		this.mContext = context;
	}

	/**
	 * Each call builds a fresh view tree, adds it to the activity and replaces the fields, so
	 * earlier trees stay attached but are no longer reachable through the getters.
	 */
	public LinearLayout getView() {
		LinearLayout parentView = new LinearLayout(mContext);
		LinearLayout.LayoutParams params_parentView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		parentView.setGravity(Gravity.CENTER);
		parentView.setOrientation(LinearLayout.VERTICAL);
		// The root is added to the window on top of the existing content before its children are
		// built. Later addView calls therefore fill an already attached layout.
		mContext.addContentView(parentView, params_parentView);
		
		LinearLayout lin = new LinearLayout(mContext);
		LinearLayout.LayoutParams params_lin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lin.setGravity(Gravity.CENTER);
		lin.setOrientation(LinearLayout.VERTICAL);
		parentView.addView(lin, params_lin);
		
		// The header height is converted from 60dp to pixels, so it scales with screen density.
		float size = Util.convertDpPixel(mContext, 60);
		LinearLayout lin_top = new LinearLayout(mContext);
		LinearLayout.LayoutParams params_lin_top = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)size);
		lin_top.setBackgroundColor(Color.parseColor("#ff383a"));
		lin.addView(lin_top, params_lin_top);
		
		btn_back = new LinearLayout(mContext); 
		// Width weights 130, 820 and 130 sum to 1080. The back and close cells each get 130/1080
		// (about 12%) of the header width, and the title cell gets 820/1080 (about 76%).
		LinearLayout.LayoutParams params_btn_back = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 130);
		btn_back.setGravity(Gravity.CENTER);

		lin_top.addView(btn_back, params_btn_back);
		
		LinearLayout lin_top_center = new LinearLayout(mContext); 
		LinearLayout.LayoutParams params_lin_top_center = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 820);
		lin_top_center.setGravity(Gravity.CENTER);
		lin_top.addView(lin_top_center, params_lin_top_center);
		
		btn_close = new LinearLayout(mContext); 
		LinearLayout.LayoutParams params_btn_close = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 130);
		btn_close.setGravity(Gravity.CENTER);
		lin_top.addView(btn_close, params_btn_close);
		
		txt_title = new TextView(mContext);
		LinearLayout.LayoutParams params_txt_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		txt_title.setTextColor(Color.parseColor("#FFFFFF"));
		lin_top_center.addView(txt_title, params_txt_title);
		
		
		// The icon sizes come from Util.getChangeSize rather than dp conversion, so they scale
		// differently from the header and progress bar heights.
		int img_width = Util.getChangeSize(30, "H");
		int img_height = Util.getChangeSize(54, "H");
		ImageView image_back = new ImageView(mContext);
		LinearLayout.LayoutParams params_image_back = new LinearLayout.LayoutParams(img_width, img_height);
        image_back.setBackgroundColor(Color.TRANSPARENT);
        // If the asset cannot be read, getBitmapFromAsset returns null, and the drawable is built
        // from that null bitmap.
        Bitmap bitmap = getBitmapFromAsset(mContext, "cultureland_img/btn_back.png");
        Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        image_back.setBackgroundDrawable(drawable);
        
        btn_back.addView(image_back, params_image_back);
		
		
		int img_width_close = Util.getChangeSize(51, "H");
		int img_height_close = Util.getChangeSize(51, "H");
		ImageView image_close = new ImageView(mContext);
		LinearLayout.LayoutParams params_image_close = new LinearLayout.LayoutParams(img_width_close, img_height_close);
		image_close.setBackgroundColor(Color.TRANSPARENT);
        Bitmap bitmap_close = getBitmapFromAsset(mContext, "cultureland_img/btn_close.png");
        Drawable drawable_close = new BitmapDrawable(mContext.getResources(), bitmap_close);
        image_close.setBackgroundDrawable(drawable_close);
		
		btn_close.addView(image_close, params_image_close);
		
		
		size = Util.convertDpPixel(mContext, 5);
		// The progress bar uses the horizontal style with max 100, so progress values act as
		// percentages. It starts empty.
		progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams params_progressBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)size);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		lin.addView(progressBar, params_progressBar);
		
		LinearLayout lin_bottom = new LinearLayout(mContext);
		// A height of 0 with weight 1 gives this container all the vertical space left after the
		// 60dp header and the 5dp progress bar. The WebView inside it fills that space.
		LinearLayout.LayoutParams params_lin_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		lin_bottom.setBackgroundColor(Color.parseColor("#FFFFFF"));
		lin.addView(lin_bottom, params_lin_bottom);
		
		webView = new WebView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lin_bottom.addView(webView, params);
		
		return parentView;
	}

	/**
	 * Opens the named file from the app's assets and decodes it into a Bitmap. On an IOException
	 * the exception is swallowed and null is returned. A stream that cannot be decoded also yields
	 * null.
	 */
	private Bitmap getBitmapFromAsset(Context context, String strName) {

        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        try {
          InputStream istr = assets.open(strName);
          bitmap = BitmapFactory.decodeStream(istr);
          istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }
	
	/**
	 * The getters below return null until getView has created the views.
	 */
	public WebView getWebView() {
		return webView;
	}

	public TextView getTitle() {
		return txt_title;
	}

	public LinearLayout getBackButton() {
		return btn_back;
	}

	public LinearLayout getCloseButton() {
		return btn_close;
	}
	
	public ProgressBar getProgressBar(){
		return progressBar;
	}
}
