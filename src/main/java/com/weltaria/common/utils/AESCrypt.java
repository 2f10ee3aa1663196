package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding of base64 text; the AES key is the SHA-256 of the key string, so a key
 * string of any length gives AES-256.
 */
public class AESCrypt {

	/**
	 * Decrypts base64 data to UTF-8 text; null when the data does not decrypt with that key.
	 */
	public static String decrypt(String data, String key, String iv) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
					new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
			// trim drops whitespace and newlines around the base64. Malformed base64 throws
			// IllegalArgumentException, which also gives null.
			byte[] plain = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
