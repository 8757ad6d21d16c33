/*
 * Encrypts text with single DES in ECB mode with PKCS5 padding and returns the ciphertext as
 * lower-case hex.
 */
package com.albeza.bky.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（ECB，PKCS5），结果为小写十六进制
 */
public class DESPlus {

	private Key key;

	/**
	 * 取密钥字节的前8位
	 */
	public DESPlus(String strKey) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key string in the platform default charset and
		// throws if there are fewer.
		key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(strKey.getBytes()));
	}

	public String encrypt(String strIn) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] bytes = cipher.doFinal(strIn.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff maps negative bytes to 0..255, so byte -1 prints as ff; an 8-byte
			// input pads to 16 bytes, giving 32 hex characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
