/*
 * Signs and verifies data through the JCA Signature API. The algorithm name is either built from a
 * SHA1 prefix and the key's own algorithm, or is a fixed RSA name. Every public method delegates
 * to one private sign or verify helper, which creates a fresh Signature on each call.
 */
package com.meltevo.kgsp.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * 签名和验签工具, 摘要算法为SHA-1(证书签名为SHA-256)
 */
public class SignUtil {
	/** 用私钥签名, 签名算法为 SHA1with + 私钥的算法 */
	public static byte[] sign(byte[] data, PrivateKey privKey) throws Exception {
		// The name comes from the key, e.g. an RSA key gives SHA1withRSA; if the provider has no
		// Signature by the combined name, getInstance throws.
		return sign("SHA1with" + privKey.getAlgorithm(), data, privKey);
	}

	/** 用公钥验签, 签名算法为 SHA1with + 公钥的算法 */
	public static boolean verify(byte[] data, byte[] signData, PublicKey pubKey) throws Exception {
		return verify("SHA1with" + pubKey.getAlgorithm(), data, signData, pubKey);
	}

	/** SHA1withRSA 签名 */
	public static byte[] sha1WithRsaSign(byte[] data, PrivateKey privKey) throws Exception {
		return sign("SHA1withRSA", data, privKey);
	}

	/** SHA1withRSA 验签 */
	public static boolean sha1WithRsaVerify(byte[] data, byte[] signData, PublicKey pubKey) throws Exception {
		return verify("SHA1withRSA", data, signData, pubKey);
	}

	/** SHA256withRSA 签名 */
	public static byte[] sha256WithRsaSign(byte[] data, PrivateKey privKey) throws Exception {
		return sign("SHA256withRSA", data, privKey);
	}

	private static byte[] sign(String alg, byte[] data, PrivateKey privKey) throws Exception {
		Signature sig = Signature.getInstance(alg);
		sig.initSign(privKey);
		sig.update(data);
		return sig.sign();
	}

	private static boolean verify(String alg, byte[] data, byte[] signData, PublicKey pubKey) throws Exception {
		Signature sig = Signature.getInstance(alg);
		sig.initVerify(pubKey);
		sig.update(data);
		// Returns false on a mismatch, but malformed signature bytes can throw SignatureException
		// instead.
		return sig.verify(signData);
	}
}
