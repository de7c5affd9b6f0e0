/*
 * Encrypts and decrypts strings with AES in CBC mode and exchanges the results as Base64 text.
 * Both directions first normalise the key to 16 characters through transformKey. The encrypted
 * output layout is exactly what decryption parses, so the two methods must change together.
 * Failures and empty input give null instead of an exception.
 */
package com.taldatec.sone.util;

import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	private static final String ENCODING = "utf-8";
	private static final String algorithm = "AES";
	private static final String ModePadding = "AES/CBC/PKCS5Padding";//每次加密用随机IV，放在密文前16字节
	private static String AESKEY = "REPLACE_WITH_AES_KEY";

	public static String aesEncrypt(String content, String encryptKey) {
		final String key = transformKey(encryptKey);
		String result = null;
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(key)) {
			try {
				// The 16-character key becomes its UTF-8 bytes, which for ASCII characters is a
				// 128-bit AES key.
				SecretKey _key = new SecretKeySpec(key.getBytes(ENCODING), algorithm);
				Cipher _cipher = Cipher.getInstance(ModePadding);
				byte[] iv = new byte[16];
				new SecureRandom().nextBytes(iv);
				_cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(_key.getEncoded(), algorithm), new IvParameterSpec(iv));
				byte[] valueArr = _cipher.doFinal(content.getBytes(ENCODING));
				// The output is the IV followed by the ciphertext, so a 5-byte input gives 16 + 16
				// bytes before Base64 encoding.
				byte[] ivValueArr = new byte[iv.length + valueArr.length];
				System.arraycopy(iv, 0, ivValueArr, 0, iv.length);
				System.arraycopy(valueArr, 0, ivValueArr, iv.length, valueArr.length);
				result = Base64.encode(ivValueArr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String aesDecrypt(String encString, String decryptKey) {
		final String key = transformKey(decryptKey);
		String result = null;
		if (!TextUtils.isEmpty(encString) && !TextUtils.isEmpty(key)) {
			try {
				SecretKey _key = new SecretKeySpec(key.getBytes(ENCODING), algorithm);
				Cipher _cipher = Cipher.getInstance(ModePadding);
				byte[] encStrArr = Base64.decode(encString);
				// The first 16 decoded bytes are read as the IV and the rest is decrypted; a
				// decoded input shorter than 16 bytes throws, and the method returns null.
				_cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(_key.getEncoded(), algorithm), new IvParameterSpec(encStrArr, 0, 16));
				byte[] decryptBytes = _cipher.doFinal(encStrArr, 16, encStrArr.length - 16);
				result = new String(decryptBytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 将key补0或截断为16位，key为空时使用默认key的前16位
	 */
	private static String transformKey(String key) {
		if (key == null || key.isEmpty()) {
			return AESKEY.substring(0, 16);
		}
		// For example "abc" gives len 13 and becomes "abc0000000000000", while a 20-character key
		// keeps only its first 16 characters.
		int len = 16 - key.length();
		if (len > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < len; i++) {
				sb.append("0");
			}
			return key + sb.toString();
		} else {
			return key.substring(0, 16);
		}
	}

	/**
	 * Round-trips a sample string with the AESKEY constant to show that encryption and decryption
	 * agree.
	 */
	public static void main(String[] args) {
		System.out.println("测试用例：");
		String feinnoContent = "1243_%_5678";
		System.out.println("加密前：" + feinnoContent);
		String encStr = AESUtils.aesEncrypt(feinnoContent, AESKEY);
		System.out.println("加密后：" + encStr);
		String aesSss = AESUtils.aesDecrypt(encStr, AESKEY);
		System.out.println("解密后：" + aesSss);
	}
}
