/*
 * Encodes a password for login and registration with Triple DES in ECB mode and PKCS5 padding
 * under a fixed key, then returns the bytes as Base64.
 */
package com.alsara.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 编码：登录和注册发送密码用的编码
 */
public class DES3Utils {

	// 24 字节的密钥
	private static final byte[] KEY = "alsara5iBangHelpKey2016!".getBytes(StandardCharsets.UTF_8);

	/**
	 * DESede/ECB/PKCS5Padding 加密后 Base64
	 */
	public static String encode(String plainText) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// ECB takes no IV, so init needs only the key and the same text always yields the same
		// output.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the Base64 on one line with no line breaks.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
