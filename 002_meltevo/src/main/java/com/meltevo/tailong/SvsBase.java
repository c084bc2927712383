package com.meltevo.tailong;

import com.meltevo.kgsp.cert.SecretStore;
import org.bouncycastle.util.encoders.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * 签名和验签的基类<br>
 * <br>
 * <br>
 */
public class SvsBase {

	/** 摘要算法 */
	protected String digestAlg = "SHA1";

	/** 非对称算法 */
	protected String cryptAlg = "RSA";

	/** 签名证书 */
	protected X509Certificate signCert;

	/** 签名私钥设备 */
	protected SecretStore signStore;

	/**
	 * base64编码
	 * 
	 * @param data 数据
	 * @return 编码后的字符串
	 */
	public static String base64Encode(byte[] data) {
		return new String(Base64.encode(data));
	}

	/**
	 * base64解码
	 * 
	 * @param b64Data BASE64编码的字符串
	 * @return 解码后的数据
	 * @exception IOException 不是合法的BASE64数据
	 */
	public static byte[] base64Decode(String b64Data) throws IOException {
		try {
			return Base64.decode(b64Data);
		} catch (RuntimeException e) {
			throw new IOException("illegal base64 data - " + e.getMessage());
		}
	}

	/**
	 * 计算文件摘要
	 * 
	 * @param fileName 文件全路径名
	 * @param alg 摘要算法
	 * @return 摘要值
	 * @exception Exception
	 */
	public static byte[] digestFile(String fileName, String alg) throws Exception {
		MessageDigest md = MessageDigest.getInstance(alg);
		FileInputStream fin = new FileInputStream(fileName);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = fin.read(buf)) > 0) {
				md.update(buf, 0, len);
			}
		} finally {
			fin.close();
		}
		return md.digest();
	}
}
