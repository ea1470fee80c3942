/*
 * Wraps a native library loaded when the class is initialized, through static methods that call
 * its native functions. The boolean wrappers ignore the native int results and return fixed
 * values. The only Java-side state is mExtraData, which startPerfLib passes to perfStart as its
 * type argument.
 */
package com.milevo.perftest;

public class PerfLib {
	/**
	 * This defaults to 2 and is replaced by testData. It must be set before startPerfLib to affect
	 * the type passed to perfStart.
	 */
	private static int mExtraData = 2;
	
	static {
		// This runs once, on first use of the class. If the library cannot be found, class
		// initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("perftest");
	}
	/**
	 * The native result is discarded, so this and the other start, load, unload, check and test
	 * wrappers always return true.
	 */
	public static boolean loadPerfLib(String szPath, String szProfile, boolean bWan, boolean bNnn) {
		PerfLib.perfLoad(szPath, szProfile, bWan, bNnn);
		return true;
	}
	
	public static boolean unloadPerfLib(String szProfile, String szUid, boolean bUnique) {
		PerfLib.perfUnload(szProfile, szUid, bUnique);
		return true;
	}
	
	public static boolean startPerfLib(String szDivision, String szUid, long nVersion, 
						String szHost, int nPort, String szGroup, String szExtra, Object objPerf, String lpTrace) {
		PerfLib.perfStart(szDivision, szUid, nVersion, szHost, nPort, szGroup, szExtra, mExtraData, objPerf, lpTrace);
		return true;
	}
	
	public static void testData(int flag) {
		mExtraData = flag;
	}
	
	public static boolean checkPerf() {
		PerfLib.perfCheck();
		return true;
	}
	public static boolean testPerf() {
		PerfLib.perfTest();
		return true;
	}
	
	/**
	 * This and testValue always return false, whatever the native call does.
	 */
	public static boolean testQuery() {
		PerfLib.perfQuery();
		return false;
	}

	public static boolean testValue(String type, String szName, String szValue) {
		PerfLib.perfValue(type, szName, szValue);
		return false;
	}
	/**
	 * Unlike the boolean wrappers, this passes the native long result straight back.
	 */
	public static long etcData() {
		return PerfLib.perfEtc();
	}
	public static native int perfLoad(String szPath, String szProfile, boolean bWan);
	public static native int perfLoad(String szPath, String szProfile, boolean bWan, boolean bNnn);
	public static native int perfStart(String szDivision, String szUid, long nVersion, 
			String szHost, int nPort, String szGroup, String szExtra, int type, Object objPerf, String lpTrace);
	public static native void perfUnload(String szProfile, String szUid, boolean bUnique);
	public static native int perfCheck();
	public static native int perfTest();
	
	public static native int perfCount(String szCount);
	public static native String perfList(String szList);
	
	public static native int perfSrcDelete(int nDeleteCount);
	public static native int perfData(int nDeleteCount);
	
	public static native int perfQuery();
	public static native int perfValue(String type, String szName, String szValue);
	public static native long perfEtc();
}
