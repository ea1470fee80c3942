/*
 * Runs a request on a new worker thread and passes the reply back to the caller's Handler, keeping
 * the shared progress dialog open meanwhile. The constructor opens the progress dialog. recvData
 * receives the result, forwards it through sendData, then queues a message to delayHandler, which
 * closes the dialog. Both Handlers bind to the Looper of the thread that constructs the Request.
 */
package com.ixvanex.android.payment.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvanex.android.payment.common.Util;

/**
 * DataRequester 쓰레드에 접근
 */
public class Request {
    // DataRequester 에서 전달되는 Msg를 수신하고 Activity에 전달해주기 위한 Handler
    private Handler mHandler;
    private Context mContext;

    public Request(Context context) {
        this.mContext = context;
        // Each construction adds one to the progress count, so each Request needs its reply to
        // arrive through recvData for the dialog to close.
        Util.OpenProgress(mContext);
    }

    /**
     * Joins the two strings as given, for example setValue("id", "abc") returns "id=abc".
     */
    public static String setValue(String key, String value) {
        return key + "=" + value;
    }

    public void getData(final String url, final String body, final Handler handler) {
        Thread requester = new Thread(new Runnable() {

            @Override
            public void run() {
                // recvData is handed to the requester as its reply channel.
                DataRequester mDataRequester = new DataRequester(url, body, recvData);
                // The caller's handler is stored here, on the worker thread, before connect runs.
                mHandler = handler;
                mDataRequester.connect();
            }
        });
        requester.start();
    }

    /**
     * DataRequester 로부터 받은 데이터를 Activity의 Handler에 전달하고 프로그레스를 닫는다.
     */
    public Handler recvData = new Handler() {
        public void handleMessage(Message msg) {
            int dataParser = msg.what;

            // msg.what passes through unchanged, and msg.obj is converted to a String before it is
            // forwarded.
            String response = msg.obj.toString();
            sendData(dataParser, response);

            // The zero-delay message is queued behind the current one, so the dialog closes only
            // after this forward has been handled.
            delayHandler.sendEmptyMessageDelayed(0, 0);
        }
    };

    private void sendData(int dataParser, String response) {
        Message msg = new Message();
        msg.what = dataParser;
        msg.obj = response;
        // Delivers the reply on the caller's handler, using the same what code.
        mHandler.sendMessage(msg);
    }

    public Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Undoes the increment made in the constructor.
            Util.CloseProgress();
        }
    };
}
