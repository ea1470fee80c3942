/*
 * Callbacks the game implements to hear Payment's results. openCallBack alone carries no text;
 * each of the others receives one JSON string.
 */
package com.ixvanex.android.payment;

/**
 * Payment 결과를 받을 게임 쪽 리스너 (addcallBackListener 로 등록)
 * Each result is a JSON text with retCode, errorMessage and data.
 */
public interface callBackListener {
	void signInCallBack(String result);

	void productsCallBack(String result);

	void paymentCallBack(String result);

	void openCallBack();

	void closeCallBack(String result);

	void historyCallBack(String result);

	void alertStatusCallBack(String result);
}
