/*
 * Runs RSA with PKCS#1 v1.5 padding for single-block encryption and decryption. A shared helper
 * uses a public or a private key operation depending on the key passed in.
 */
package com.meltevo.kgsp.crypto;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA 加解密工具, PKCS#1 v1.5 填充
 */
public class RSAUtil {
	private static byte[] doCipher(int mode, Key key, byte[] data) throws Exception {
		// Each call creates a new Cipher, so the static methods share no state. Data must fit one
		// RSA block, e.g. at most 117 bytes when encrypting with a 1024-bit key.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	/** 私钥加密 */
	public static byte[] privKeyEncrypt(PrivateKey privKey, byte[] data) throws Exception {
		return doCipher(Cipher.ENCRYPT_MODE, privKey, data);
	}

	/** 私钥解密(解密公钥加密的数据) */
	public static byte[] privKeyDecrypt(PrivateKey privKey, byte[] data) throws Exception {
		return doCipher(Cipher.DECRYPT_MODE, privKey, data);
	}

	/** 公钥加密 */
	public static byte[] pubKeyEncrypt(PublicKey pubKey, byte[] data) throws Exception {
		return doCipher(Cipher.ENCRYPT_MODE, pubKey, data);
	}
}
