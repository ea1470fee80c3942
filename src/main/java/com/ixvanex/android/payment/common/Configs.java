package com.ixvanex.android.payment.common;

import android.app.ProgressDialog;

/**
 * progressCount : 프로그레스다이얼로그 시작 및 종료 카운트
 * isHttpTimeOut : 네트워크 지연( response 거부)
 * */

public class Configs {
	
	public static ProgressDialog progDialog   	= null;
	public static boolean           isProgressFinish= false;
	/**
	 * Nesting count shared by OpenProgress and CloseProgress: the dialog is created at 1 and
	 * dismissed at 0.
	 */
	public static int progressCount = 0;
	
	public static boolean isHttpTimeOut = false;

}
