package com.meltevo.svs;

import org.bouncycastle.util.encoders.Base64;

import java.io.IOException;

/**
 * 工具类的基类，提供Base64编码和解码
 *
 */
public class SvsBase {
	/**
	 * Base64编码
	 * @param data 待编码的数据
	 * @return 编码后的字符串
	 */
	public static String base64Encode(byte[] data) {
		// The encoded bytes are turned into a String with the platform default charset.
		return new String(Base64.encode(data));
	}

	/**
	 * Base64解码
	 * @param b64Data 编码的字符串
	 * @return 解码后的数据
	 * @throws IOException 不是合法的Base64数据
	 */
	public static byte[] base64Decode(String b64Data) throws IOException {
		// Runtime decoding errors from the library become the checked IOException declared here.
		try {
			return Base64.decode(b64Data);
		} catch (RuntimeException exp) {
			throw new IOException("illegal base64 data - " + exp.getMessage());
		}
	}
}
