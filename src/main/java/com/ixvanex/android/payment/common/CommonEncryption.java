/*
 * Encrypts a text with AES in CBC mode with PKCS5 padding, under a fresh random 16-byte IV on
 * every call, and packs the IV and the cipher text into one URL-safe string. Because the IV
 * changes, encrypting the same text twice gives different strings. A reader must take the first 16
 * decoded bytes as the IV.
 */
package com.ixvanex.android.payment.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 결제 URL 에 넣을 고객 정보 암호화 (AES-128-CBC).
 * The result is the random IV followed by the cipher text, in URL-safe Base64 without padding, so it
 * stands in a URL query as it is.
 */
public class CommonEncryption {
	private static final byte[] KEY = "IxvaNexPaySdkKey".getBytes(StandardCharsets.UTF_8);

	public static String encrypt(String text) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		// Padding rounds the cipher text up to whole 16-byte blocks: 5 UTF-8 bytes give 16, and
		// exactly 16 bytes give 32.
		byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] output = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, output, 0, iv.length);
		System.arraycopy(sealed, 0, output, iv.length, sealed.length);
		return Base64.encodeToString(output, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
