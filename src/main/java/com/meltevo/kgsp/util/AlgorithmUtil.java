/*
 * Computes SHA-1 digests over a whole byte array or a slice of one, and verifies SHA1withRSA
 * signatures against a public key. Checked JCA exceptions from either path are rethrown as
 * unchecked SecurityException carrying only the message. None of the methods here read the OID
 * strings or the SHA1/MD5 int codes.
 */
package com.meltevo.kgsp.util;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;

/**
 * 摘要计算和签名验证工具
 */
public class AlgorithmUtil {
	public final static String ID_PKCS7_DATA = 	"1.2.840.113549.1.7.1";
	public final static String ID_PKCS7_SIGNED_DATA = 	"1.2.840.113549.1.7.2";
	public final static String ID_MD5 = 		"1.2.840.113549.2.5";
	public final static String ID_MD2=			"1.2.840.113549.2.2";
	public final static String ID_SHA1 = 		"1.3.14.3.2.26";
	public static final String ID_RSA   = 		"1.2.840.113549.1.1.1";
	public static final String ID_DSA  = 		"1.2.840.10040.4.1";

	/**运算方法 1*/
	public static final int SHA1=0;
	/**运算方法 2*/
	public static final int MD5=1;

	/**
	 * 计算摘要
	 * @param input 原数据
	 * @return 摘要 注意：算法为SHA-1
	 */
	public static byte[] disestSHA1(byte[] input) {
		// Digests the whole array; a null input throws NullPointerException here.
		return disestSHA1(input, 0, input.length);
	}
	
	/**
	 * 计算摘要
	 * @param input 原数据
	 * @return 摘要 注意：算法为SHA-1
	 */
	public static byte[] disestSHA1(byte[] input, int offset, int len) {
		MessageDigest digest = null;
		try {
			// A fresh MessageDigest is made per call, so calls share no digest state.
			digest = MessageDigest.getInstance("SHA-1");
		}
		catch(Exception exp) {
			throw new SecurityException(exp.getMessage());
		}
		// offset and len must fall within input; for example, offset 2 and len 3 digest bytes 2 to
		// 4.
		digest.update(input, offset, len);
		return digest.digest();
	}
	
	/**
	 * 验证签名
	 * @param oriData 原数据
	 * @param signData 签名
	 * @param pubKey 公钥
	 * @return 验证结果
	 */
	public static boolean verifySignature(byte[] oriData, byte[] signData, PublicKey pubKey) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(pubKey);
			sig.update(oriData);
			// A signature that does not match returns false; exceptions such as an unusable key
			// become SecurityException.
			return sig.verify(signData);
		}
		catch(Exception exp) {
			throw new SecurityException(exp.getMessage());
		}
	}
}
