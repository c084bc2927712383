/*
 * Static helpers for Base64-encoded PKCS#7 data and X.509 certificates. The PKCS#7 parsing uses
 * the JDK's internal sun.security.pkcs.PKCS7 class, and the Base64 coding comes from SvsBase.
 * Parse and I/O failures are turned into SvsException messages.
 */
package com.meltevo.tailong;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.ParsingException;

/**
 * 其他函数<br>
 * <br>
 * <br>
 */
public class SvsHelper extends SvsBase {

	/**
	 * 从PKCS7中提取原文
	 * 
	 * @param pkcs7B64Data 要提取的P7数据,BASE64格式
	 * @return 原文
	 * @exception SvsException
	 */
	public static byte[] getOriData(String pkcs7B64Data) throws SvsException {
		if (pkcs7B64Data == null) {
			throw new IllegalArgumentException();
		}
		try {
			PKCS7 p7 = new PKCS7(base64Decode(pkcs7B64Data));
			// A detached PKCS#7 has no inner content, which is reported as an error instead of
			// returning null.
			if (p7.getContentInfo().getContent() == null) {
				throw new SvsException("No original data in p7");
			}
			return p7.getContentInfo().getContent().getOctetString();
		} catch (ParsingException pe) {
			throw new SvsException("Data format error ,can not parse to p7");
		} catch (IOException ioe) {
			throw new SvsException("IOException:" + ioe.getMessage());
		}
	}

	/**
	 * 从PKCS7中提取证书
	 * 
	 * @param pkcs7B64Data 要提取的P7数据,BASE64格式
	 * @return 证书链
	 * @exception SvsException
	 */
	public static X509Certificate[] getCerts(String pkcs7B64Data)
			throws SvsException {
		X509Certificate[] certs = null;
		try {
			// There is no null check here, unlike getOriData. The certificates are returned as the
			// parser gives them.
			PKCS7 p7 = new PKCS7(base64Decode(pkcs7B64Data));
			certs = p7.getCertificates();
		} catch (ParsingException pe) {
			throw new SvsException("Data format error ,can not parse to p7");
		} catch (IOException ioe) {
			throw new SvsException("IOException:" + ioe.getMessage());
		}
		return certs;
	}

	/**
	 * 从证书中获取颁发给者的相关资料
	 * 
	 * @param cert 证书
	 * @param key 包括以下：CN|OU|O|L|S|C，分别表示：
	 *            颁发给NAME|单位部门|单位|城市|省份|国家,如果需要获取CERTID,想办法从CN中分离
	 * @return key对应的资料
	 */
	public static String getSubjectInfo(X509Certificate cert, String key) {
		// The key is upper-cased, so "cn" matches "CN=". For a subject "CN=Test, O=Org", key "o"
		// trims " O=Org", matches "O=", and returns "Org". The first match wins, and "" means no
		// component matched.
		String KEY = key.toUpperCase();
		String ret = "";
		String s = cert.getSubjectDN().getName();
		String[] ss = s.split(",");
		for (int i = 0; i < ss.length; i++) {
			if (ss[i].trim().startsWith(KEY + "=")) {
				String[] ss2 = ss[i].split("=");
				ret = ss2[1].trim();
				break;
			}
		}
		return ret;
	}

	/**
	 * base64编码证书实例,取得证书实例，获取其二进制数据并对其BASE64编码
	 * 
	 * @param cert 证书实例
	 * @return 编码后的证书数据
	 */
	public static String base64EncodeCert(X509Certificate cert) {
		try {
			return base64Encode(cert.getEncoded());
		} catch (CertificateEncodingException e) {
			// An encoding failure yields an empty string, not an exception.
			return "";
		}
	}

	/**
	 * base64解码证书数据,对BASE64编码的证书数据解码并生成证书实例
	 * 
	 * @param base64Cert BASE64编码后的证书数据
	 * @return X509Certificate 证书实例
	 */
	public static X509Certificate base64DecodeCert(String base64Cert)
			throws Exception {
		X509Certificate cert = null;
		ByteArrayInputStream bin = null;
		try {
			bin = new ByteArrayInputStream(base64Decode(base64Cert));
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// If the decoded input is empty, no parse is tried and the method returns null.
			if (bin.available() > 0) {
				cert = (X509Certificate) cf.generateCertificate(bin);
			}
		} catch (IOException e) {
			throw e;
		} catch (CertificateException e) {
			throw e;
		} finally {
			// The stream is closed in finally, and any error from closing is ignored.
			if (bin != null) {
				try {
					bin.close();
					bin = null;
				} catch (IOException ex) {
				}
			}
		}
		return cert;
	}
}
