/*
 * Static helpers for the payment screens: scaling sizes against a 1080x1920 layout, a
 * reference-counted progress dialog stored in Configs, toasts, and device checks. The static
 * mContext is set only by the constructor, so an instance must first be created with an Activity
 * before getDeviceWidth, getDeviceHeight, the proportion methods, getChangeSize or checkUSIM are
 * called. OpenProgress and CloseProgress are used in pairs. FinishProgress closes the dialog
 * whatever the count.
 */
package com.ixvanex.android.payment.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

public class Util {
	public static final String TAG = Util.class.getSimpleName();

	/**
	 * Shared by every caller and replaced by each new instance, so the most recently constructed
	 * Activity is the one measured.
	 */
	public static Activity mContext;    
    
    public Util(Activity activity) {

    	mContext = activity;
	}
    
    /**
     * Converts density-independent pixels to physical pixels with the context's display metrics,
     * for example 10 dp at density 3.0 gives 30.0.
     */
    public static float convertDpPixel(Context context,int sizeDP) {
		Resources r = context.getResources();        
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, sizeDP, r.getDisplayMetrics());

		return px;
	}
    
    public static double getDeviceWidth(){
    	DisplayMetrics dm = new DisplayMetrics();
    	mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	return dm.widthPixels;
    }
    
    public static double getDeviceHeight(){
    	DisplayMetrics dm = new DisplayMetrics();
    	mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

    	return dm.heightPixels;
    }
    
    // 기준 해상도 1080x1920 대비 비율
    public static double getWidthProportion(){
		
		// A 720-pixel-wide display gives 1080.0/720 = 1.5.
		return (1080.0/getDeviceWidth());
	}
	
	public static double getHeightProportion(){
		
		return (1920.0/getDeviceHeight());
	}
	
	/**
	 * Scales a size given for the 1080x1920 layout to this display. "H" uses height and "W" uses
	 * width. Any other check value returns 0. Example: originSize 100 with "W" on a 720-wide
	 * display gives 100/1.5 = 66.67, truncated to 66.
	 */
	public static int getChangeSize(int originSize , String check){
		
		int changeSize = 0;
		if("H".equals(check)){
			changeSize = (int)(originSize/getHeightProportion());
		}else if("W".equals(check)){
			changeSize = (int)(originSize/getWidthProportion());
		}
		
		return changeSize;
	}
	
	
	/**
	 * Toast 메세지
	 * */
	public static void getToast(Context mContext, String msg) {

		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Progress Dialog Open
	 * */
	public static void OpenProgress(Context mContext) {
		try {		
			// The counter lets nested callers share one dialog: only the call that takes it from 0
			// to 1 creates and shows it.
			Configs.progressCount++;
			if (Configs.progressCount ==1) {
				Configs.progDialog = new ProgressDialog(mContext);

				Configs.progDialog.setMessage("please wait...");

				// Not cancelable, so the dialog stays until the matching CloseProgress or
				// FinishProgress.
				Configs.progDialog.setCancelable(false);
				Configs.progDialog.show();
				Configs.isProgressFinish = true;
			}   
			
		} catch(Exception e) {
			Log.d(TAG,"Exception Message : "+e.getMessage() );
		}
	}
	
	/**
	 * Progress Dialog Close
	 * */
	public static void CloseProgress() {

		// Reaching zero dismisses the dialog. A count that would drop below zero is clamped back
		// to 0.
		Configs.progressCount--;
		Log.w(TAG," progressCount "+ Configs.progressCount);
			if (Configs.progressCount <= 0) {
				Configs.progressCount = 0;
				Configs.isProgressFinish = false;
				try {
					// If no dialog exists, the resulting exception is caught and logged, and the
					// reference is still cleared.
					Configs.progDialog.dismiss();
				} catch(Exception e) {
					Log.d(TAG,"Exception Message  : "+e.getMessage() );
				}
				Configs.progDialog = null;
			}   
		
	}
	
	/**
	 * Ignores the counter, dismisses any dialog and resets the state in one step.
	 */
	public static void FinishProgress() {

		Configs.progressCount = 0;
		Configs.isProgressFinish = false;
		try {
			Configs.progDialog.dismiss();
		} catch(Exception e) {
			Log.d(TAG,"Exception Message  : "+e.getMessage() );
		}
		Configs.progDialog = null;
	}
	
    
	public static boolean isPackageInstalled(Context context,String packageName) {
	      try {
	         // A NameNotFoundException means the package is absent, which returns false. Any other
	         // outcome returns true.
	         context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES );
	      } catch (PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	         return false;
		}
	      return true;
	}
	
	
	// USIM 체크
	public static boolean checkUSIM (){
		
		boolean checkUSIM = true;
		TelephonyManager telepManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Only SIM_STATE_ABSENT gives false. States such as unknown or PIN-locked still count as
		// present.
		if(telepManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
			checkUSIM = false;
		}
		
		return checkUSIM;
	}
}
