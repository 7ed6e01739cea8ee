/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding. The key comes from a password
 * padded or cut to 32 characters. The String overloads convert through UTF-8 and Base64 around the
 * byte[] overloads. Every failure is printed and turns into a null result, not an exception.
 */
package com.drabera.mobile.android.frameworks.service.encryanddecry;

import com.drabera.mobile.android.frameworks.service.util.HNAUtil;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密
 * 
 * @Discription:AESHelper
 * @Name : com.drabera.mobile.android.frameworks.service.encryanddecry.AESHelper.java
 */
public class AESHelper {

	private static final String CipherMode = "AES/ECB/PKCS5Padding";

	// 创建密钥，不足32位补0，超出截断
	private static SecretKeySpec createKey(String key) {
		if (key == null) {
			key = "";
		}
		// For example, "abc" becomes "abc" followed by 29 '0' characters, and a 40-character
		// password keeps its first 32. The key is 32 bytes only if all 32 characters are
		// single-byte in UTF-8. Otherwise the byte length differs, cipher init fails, and encrypt
		// or decrypt returns null.
		StringBuffer sb = new StringBuffer(32);
		sb.append(key);
		while (sb.length() < 32) {
			sb.append("0");
		}
		if (sb.length() > 32) {
			sb.setLength(32);
		}

		byte[] bytekey = null;
		try {
			bytekey = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new SecretKeySpec(bytekey, "AES");
	}

	// 加密
	public static byte[] encrypt(byte[] content, String password) {
		byte[] byteRes = null;
		try {
			SecretKeySpec secretKey = createKey(password);

			// ECB mode needs no IV, so the key alone is enough for init. Equal 16-byte plaintext
			// blocks give equal ciphertext blocks.
			Cipher cipher = Cipher.getInstance(CipherMode);// 创建密码器
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);// 初始化
			byteRes = cipher.doFinal(content);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if any step above threw.
		return byteRes;
	}

	public static String encrypt(String cleartext, String password) {
		byte[] byteRes = null;
		try {
			byteRes = cleartext.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The byte[] encrypt can return null, and that value goes to Base64.encode unchecked.
		return Base64.encode(encrypt(byteRes, password));
	}

	// 解密
	public static byte[] decrypt(byte[] content, String password) {
		byte[] byteRes = null;
		try {

			SecretKeySpec secretKey = createKey(password);

			Cipher cipher = Cipher.getInstance(CipherMode);// 创建密码器
			cipher.init(Cipher.DECRYPT_MODE, secretKey);// 初始化
			byteRes = cipher.doFinal(content);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteRes;
	}

	public static String decrypt(String cleartext, String password) {
		// When HNAUtil.isEmpty reports the password empty, the input is returned as it is, without
		// decoding.
		if (HNAUtil.isEmpty(password)) {
			return cleartext;
		}
		byte[] decRes = decrypt(Base64.decode(cleartext), password);
		if (decRes == null) {
			return null;
		}
		// Stays an empty string if the UTF-8 conversion throws.
		String res = "";
		try {
			res = new String(decRes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

}
