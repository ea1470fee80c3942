/*
 * Runs on the supplied Looper and relays each message's obj, cast to String, to the Unity object
 * "MainFrameValid".
 */
package com.skplanet.iap.unity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

public class RequestHandler extends Handler {
			
	public RequestHandler(Looper looper) {
	    super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		                
	    // Codes 0 and 100 both send PurchaseComplete, and codes 1 and 200 both send
	    // CommandComplete. Any other code is ignored.
	    switch (msg.what) {
	    case 0:
	    	UnityPlayer.UnitySendMessage("MainFrameValid", "PurchaseComplete", (String)msg.obj);
	    	break;
	    case 1:
	    	UnityPlayer.UnitySendMessage("MainFrameValid", "CommandComplete", (String)msg.obj);
	    	break;
	    case 100:
	    	UnityPlayer.UnitySendMessage("MainFrameValid", "PurchaseComplete", (String)msg.obj);
	    	break;
	    case 200:
	    	UnityPlayer.UnitySendMessage("MainFrameValid", "CommandComplete", (String)msg.obj);
	    	break;
	    case 300:
	    	// For code 300, ReceiptConfirm.execute is called with the data before the same data is
	    	// sent to SendPurchaseData.
	    	String data = (String)msg.obj;
	    	ReceiptConfirm receiptConfirm = new ReceiptConfirm();
	    	receiptConfirm.execute(data);  
	    	UnityPlayer.UnitySendMessage("MainFrameValid", "SendPurchaseData", data);
	    	break;
	    default:
	        break;
	    }
    }
}
