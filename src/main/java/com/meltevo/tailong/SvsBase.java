package com.meltevo.tailong;

import com.meltevo.kgsp.cert.SecretStore;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * 签名和验签的基类, Base64编码和解码沿用 com.meltevo.svs.SvsBase<br>
 * <br>
 * <br>
 */
public class SvsBase extends com.meltevo.svs.SvsBase {

	/** 摘要算法 */
	protected String digestAlg = "SHA1";

	/** 非对称算法 */
	protected String cryptAlg = "RSA";

	/** 签名证书 */
	protected X509Certificate signCert;

	/** 签名私钥设备 */
	protected SecretStore signStore;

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
			// Reads in 8192-byte chunks; a 20000-byte file is hashed as 8192, 8192 and 3616 bytes.
			while ((len = fin.read(buf)) > 0) {
				md.update(buf, 0, len);
			}
		} finally {
			// Closing in finally releases the file even when reading fails.
			fin.close();
		}
		return md.digest();
	}
}
