/*
 * Provides triple-DES CBC encryption in two forms. Whole-buffer calls go through the JCA Cipher
 * with a named padding, and streaming uses a Bouncy Castle buffered cipher with zero-byte or
 * PKCS#7 padding. The buffer methods all funnel into doCipher, which subclasses can reuse with
 * another padding; encrypt returns both the ciphertext and the IV it used. All encrypt paths here
 * use an all-zero IV.
 */
package com.meltevo.kgsp.crypto;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede) CBC 加解密工具, PKCS#5 填充
 */
public class DESUtil {
	/** 全零的初始向量 */
	protected static final byte[] ZERO_IV = new byte[8];

	/**
	 * 加密结果: 密文和加密使用的初始向量
	 */
	public static class DESResulte {
		/**
		 * Ciphertext produced by doCipher.
		 */
		public byte[] m_encrypt = null;
		/**
		 * Holds its own copy of the IV, so a caller writing into it cannot change the shared
		 * ZERO_IV.
		 */
		public byte[] m_ivp = null;
	}

	/**
	 * 生成一个3DES密钥
	 * @param random 随机数发生器, 为null时使用默认的
	 * @return 24字节的密钥
	 */
	public static byte[] generateKey(SecureRandom random) {
		// 24 bytes is the three-key length that DESede accepts.
		byte[] key = new byte[24];
		(random != null ? random : new SecureRandom()).nextBytes(key);
		return key;
	}

	/**
	 * 加密, 使用全零的初始向量, 向量在结果的m_ivp中返回
	 */
	public static DESResulte encrypt(byte[] key, byte[] data) throws Exception {
		return encrypt("PKCS5Padding", key, data);
	}

	/**
	 * 以指定的填充方式加密, 使用全零的初始向量, 向量在结果的m_ivp中返回
	 * @param padding 填充方式, 如 PKCS5Padding 或 NoPadding
	 */
	protected static DESResulte encrypt(String padding, byte[] key, byte[] data) throws Exception {
		DESResulte result = new DESResulte();
		// The clone is passed to doCipher and then returned, so the reported IV is exactly the one
		// used and is separate from the shared constant.
		result.m_ivp = ZERO_IV.clone();
		result.m_encrypt = doCipher(padding, Cipher.ENCRYPT_MODE, key, data, result.m_ivp);
		return result;
	}

	/**
	 * 解密, 使用全零的初始向量
	 */
	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		// Strips PKCS5 padding, so the data must come from the matching encrypt with the same key
		// and a zero IV.
		return doCipher("PKCS5Padding", Cipher.DECRYPT_MODE, key, data, ZERO_IV);
	}

	/**
	 * 使用指定的初始向量解密
	 */
	public static byte[] decrypt(byte[] key, byte[] data, byte[] iv) throws Exception {
		// The caller supplies the IV here, and it must be 8 bytes for DESede CBC.
		return doCipher("PKCS5Padding", Cipher.DECRYPT_MODE, key, data, iv);
	}

	/**
	 * 3DES CBC 流加解密, 使用全零的初始向量
	 * @param paddingType PADDING_ZERO 或 PADDING_PKCS7, 由本方法填充和去除填充
	 */
	public static void encAndDec(byte[] key, InputStream in, OutputStream out, String paddingType, boolean isEnc) throws Exception {
		encAndDec(new DESedeEngine(), key, in, out, paddingType, isEnc);
	}

	/**
	 * 以指定的分组算法做 CBC 流加解密, 使用全零的初始向量
	 * @param paddingType PADDING_ZERO 或 PADDING_PKCS7, 由本方法填充和去除填充
	 */
	public static void encAndDec(BlockCipher engine, byte[] key, InputStream in, OutputStream out, String paddingType, boolean isEnc) throws Exception {
		// Any paddingType other than exactly "PADDING_PKCS7", including null, selects zero-byte
		// padding.
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine),
				"PADDING_PKCS7".equals(paddingType) ? new PKCS7Padding() : new ZeroBytePadding());
		// The IV length follows the engine's block size, 8 bytes for DESede, so other block
		// ciphers can use this overload.
		cipher.init(isEnc, new ParametersWithIV(new KeyParameter(key), new byte[engine.getBlockSize()]));
		byte[] buf = new byte[4096];
		// Sized for a full 4096-byte read, which covers what any processBytes call can emit; the
		// same buffer is reused for doFinal.
		byte[] outBuf = new byte[cipher.getOutputSize(buf.length)];
		int len;
		// The loop ends at end of stream, when read returns -1; a read returning 0 also ends it.
		while ((len = in.read(buf)) > 0) {
			out.write(outBuf, 0, cipher.processBytes(buf, 0, len, outBuf, 0));
		}
		// doFinal emits the held-back last block, adding padding when encrypting and removing it
		// when decrypting.
		out.write(outBuf, 0, cipher.doFinal(outBuf, 0));
		out.flush();
	}

	/**
	 * @param padding 填充方式, 如 PKCS5Padding 或 NoPadding
	 */
	protected static byte[] doCipher(String padding, int mode, byte[] key, byte[] data, byte[] iv) throws Exception {
		// The transformation is built from padding, so NoPadding requires data that is a multiple
		// of 8 bytes, and an unknown padding name fails in getInstance.
		Cipher cipher = Cipher.getInstance("DESede/CBC/" + padding);
		cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
