/*
 * Encrypts a string with a fixed RSA public key and returns Base64 text. The key is decoded from
 * its X.509 form on every call. The input bytes are encrypted block by block with PKCS#1 v1.5
 * padding, and the ciphertext blocks are joined before encoding.
 */
package com.draravex.ciyuanlj.utils.netutil;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	private static final String KEY_ALGORITHM = "RSA";

	//正式公钥
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCRQZ5O/AOAjeYAaSFf6Rjhqovws78I716I9oGF7WxCIPmcaUa1YuyLOncCCuPsaw69+RMWjdbOBp8hd4PPM/d4mKTOVEYUE0SfxhhDTZaM5CzQEUXUyXy7icQTGR5wBjrbjU1yHCKOf5PJJZZQWB06husSFZ40TdL7FdlBpZ1u1QIDAQAB";

	/**
	 * 117 is the plaintext limit PKCS#1 v1.5 allows for a 128-byte modulus (128 minus 11 bytes of
	 * padding).
	 */
	private static final int MAX_ENCRYPT_BLOCK = 117;

	public static String encryptByPublicKey(String data) throws Exception {
		byte[] dataBytes = data.getBytes();
		byte[] keyBytes = Base64Utils.decode(PUBLIC_KEY);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicK);
		int inputLen = dataBytes.length;
		int offSet = 0;
		byte[] cache;
		int i = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For example, 250 bytes are encrypted as blocks of 117, 117 and 16 bytes. Each doFinal
		// emits one modulus-sized block, so the output length is the block count times the modulus
		// size. Empty input skips the loop and yields an empty encoding.
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
				cache = cipher.doFinal(dataBytes, offSet, MAX_ENCRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(dataBytes, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * MAX_ENCRYPT_BLOCK;//偏移量
		}
		byte[] encryptedData = out.toByteArray();
		out.close();
		return Base64Utils.encode(encryptedData);
	}
}
