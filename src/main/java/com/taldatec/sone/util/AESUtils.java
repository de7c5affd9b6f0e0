package com.taldatec.sone.util;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	private static final String ENCODING = "utf-8";
	private static final String algorithm = "AES";
	private static final String ModePadding = "AES/ECB/PKCS5Padding";
	private static String AESKEY = "REPLACE_WITH_AES_KEY";

	public static String aesEncrypt(String content, String encryptKey) {
		final String key = transformKey(encryptKey);
		String result = null;
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(key)) {
			try {
				SecretKey _key = new SecretKeySpec(key.getBytes(ENCODING), algorithm);
				Cipher _cipher = Cipher.getInstance(ModePadding);
				_cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(_key.getEncoded(), algorithm));
				byte[] valueArr = _cipher.doFinal(content.getBytes(ENCODING));
				result = Base64.encode(valueArr);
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
				_cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(_key.getEncoded(), algorithm));
				byte[] encStrArr = Base64.decode(encString);
				byte[] decryptBytes = _cipher.doFinal(encStrArr);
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
