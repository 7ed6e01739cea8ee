/*
 * Encrypts and decrypts with Triple DES (DESede) in ECB mode with PKCS5 padding, using the UTF-8
 * bytes of the key string. Ciphertext is Base64 text on both sides. Unlike AESHelper, errors are
 * thrown to the caller.
 */
package com.drabera.mobile.android.frameworks.service.encryanddecry;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * DES3的加密与解密
 * 
 * @Discription:DES3Helper
 * @Name : com.drabera.mobile.android.frameworks.service.encryanddecry.DES3Helper.java
 */
public class DES3Helper {
	/**
	 * 加密
	 */
	public static String encrypt(String key, String clearText) throws Exception {
		// DESedeKeySpec uses the first 24 bytes and throws InvalidKeyException if there are fewer
		// than 24. Longer keys have their extra bytes ignored.
		byte[] keyBytes = key.getBytes("UTF-8");// 3des密钥需要24字节
		DESedeKeySpec dks = new DESedeKeySpec(keyBytes);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");// 3des的算法名为desede
		SecretKey sk = keyFactory.generateSecret(dks);
		Cipher cip = Cipher.getInstance("desede/ECB/PKCS5Padding");
		cip.init(Cipher.ENCRYPT_MODE, sk);// 加密
		byte[] cipherText = cip.doFinal(clearText.getBytes("UTF-8"));

		return Base64.encode(cipherText);
	}

	/**
	 * 解密
	 */
	public static String decrypt(String key, String cipherText) throws Exception {
		DESedeKeySpec dks = new DESedeKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		SecretKey sk = keyFactory.generateSecret(dks);
		Cipher cip = Cipher.getInstance("desede/ECB/PKCS5Padding");
		cip.init(Cipher.DECRYPT_MODE, sk);

		// The input must be Base64 text produced the way encrypt produces it. A wrong key or
		// corrupted data makes doFinal throw.
		byte[] decryptBytes = cip.doFinal(Base64.decode(cipherText)); // 密文为Base64编码
		return new String(decryptBytes, "utf-8");
	}
}
