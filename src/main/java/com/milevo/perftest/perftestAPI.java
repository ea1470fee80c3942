/*
 * Holds a static facade of server address constants and wrapper methods, most of which forward
 * their arguments unchanged to AppProfiling. The timeChecked flag lets the two startTimeCheck
 * variants reach AppProfiling.timeCheck only once between resets. LoadSignature reads the app's
 * own signing signature into a static field.
 */
package com.milevo.perftest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class perftestAPI {
	
	public static final String VERSION = "1.0.5";

	public static final String DEFAULT_NELO_SERVER = "nelo2-col.milevo.com:80";
	public static final String JP_LINEGAME_NELO_SERVER = "nelo2-col.nhncorp.jp:10006";
	public static final String TOAST_CLOUD_LOGCRASH_SERVER = "api-logncrash.cloud.toast.com:80";
	public static final String TOAST_CLOUD_LOGCRASH_SERVER_BETA = "beta-api-logncrash.cloud.toast.com:80";
	public static final String TOAST_CLOUD_LOGCRASH_SERVER_ALPHA = "10.161.241.68:80";
	
	/**
	 * Set on the first start call. Because it is public, other code can clear it to allow another
	 * timeCheck.
	 */
	public static boolean timeChecked = false;
	
	private static Activity activity  = null;
	private static Context app_lib_context = null;
	private static String app_root_path = "N/A";
	private static int state = 0;
	private static String package_name = "";
	/**
	 * Stays "N/A" until LoadSignature succeeds.
	 */
	private static String app_signature = "N/A";
	public static int testData = 0, testTime = 0;
	
    /**
     * Looks up this app's own package with GET_SIGNATURES. It returns false and leaves
     * app_signature unchanged if the package is not found.
     */
    public static boolean LoadSignature(Context p) {
    	
    	PackageInfo pInfo ;
    	PackageManager pm = p.getPackageManager();
    	
        try {
        	pInfo = pm.getPackageInfo(p.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	    // Only the first signature is kept, converted to its character form via toChars.
	    app_signature = new String(pInfo.signatures[0].toChars());
	    return true;
	}
    
   public static void checkCpu()
    {
	   AppProfiling.cpuCheck();
    }

   public static String maskString(String str)
   {
	   return AppProfiling.masking(str);
   }
   
   /**
    * Always targets TOAST_CLOUD_LOGCRASH_SERVER and passes the fixed values 0 and 1 to timeCheck.
    * The server-taking variant below differs only in the address.
    */
   public static void startTimeCheck(String key, String zone, String service, String module,
								Context context)
   {
	   if(timeChecked == false){
		   timeChecked = true;
		   AppProfiling.timeCheck(TOAST_CLOUD_LOGCRASH_SERVER, key, 0, zone, 1, service, module, context);	   
	   }
   }
   public static void startTimeCheckWithServer(String server, String key, String zone, String service, String module,
		   								Context context)
   {
	   if(timeChecked == false){
		   timeChecked = true;
		   AppProfiling.timeCheck(server, key, 0, zone, 1, service, module, context);	   
	   }
   }
   
   /**
    * The flag is always true here. Use testTimeCheckWithFlag to choose it.
    */
   public static void testTimeCheck(String module, String owner, boolean value)
   {
	   AppProfiling.testTimeCheck(module, owner ,value, true);
   }
   public static void testTimeCheckWithFlag(String module, String owner, boolean value, boolean flag)
   {
	   AppProfiling.testTimeCheck(module, owner, value, flag);
   }
   
   public static void checkMemory()
   {
	   AppProfiling.memCheck();
   }
   
   public static void checkQuery()
   {
	   AppProfiling.queryCheck();
   }
   
   public static void setTime(int interval)
   {
	   AppProfiling.settingTime(interval);
   }
   
   public static void testTimeCheckAlt(String name, String owner, boolean flag)
   {
	   AppProfiling.testTimeCheck2(name, owner, flag);
   }
   
   public static void setTestData(int data)
   {
	   AppProfiling.testData(data);
   }
}
