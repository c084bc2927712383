/*
 * Static helpers for Base64 PKCS#7 and certificate data. They pull the content bytes and the
 * certificate list out of a PKCS#7 blob with the sun.security.pkcs.PKCS7 parser, read subject DN
 * attributes, and Base64-encode or decode X.509 certificates using the base64Encode/base64Decode
 * helpers inherited from SvsBase. PKCS#7 parse and I/O failures become SvsException with a short
 * message.
 */
package com.meltevo.svs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.ParsingException;

/**
 * 常用的公具类
 *
 */
public class SvsHelper extends SvsBase {
	/**
	 * 返回版本号：1.1.0
	 * @return 1.1.0
	 */
	public static String getVersion() {
		return "1.1.0";
	}

	/**
	 * 从P7中取出原文部分
	 * @param pkcs7B64Data P7：数据
	 * @return原文部分
	 */
	public static byte[] getOriData(String pkcs7B64Data) throws SvsException {
		if(pkcs7B64Data == null) {
			throw new IllegalArgumentException();
		}
		try {
			PKCS7 p7 = new PKCS7(base64Decode(pkcs7B64Data));
			// A PKCS#7 without embedded content is reported as an error instead of returning null.
			if(p7.getContentInfo().getContent() == null) {
				throw new SvsException("No original data in p7");
			}
			return p7.getContentInfo().getContent().getDataBytes();
		} catch (ParsingException e) {
			throw new SvsException("Data format error ,can not parse to p7");
		} catch (IOException e) {
			throw new SvsException("IOException:" + e.getMessage());
		}		
	}
	
	/**
	 * 从P7中取出证书链
	 * @param pkcs7B64Data P7 数据
	 * @return 证书链列表
	 */
	public static X509Certificate[] getCerts(String pkcs7B64Data) throws SvsException {
		X509Certificate[] certs = null;
		try {
			PKCS7 p7 = new PKCS7(base64Decode(pkcs7B64Data));
			certs = p7.getCertificates();
		} catch (ParsingException e) {
			throw new SvsException("Data format error ,can not parse to p7");
		} catch (IOException e) {
			throw new SvsException("IOException:" + e.getMessage());
		}		
		return certs;
	}
	
	/**
	 * 从证书中取出主体信息
	 * @param cert 证书
	 * @param key 主题标识（比如C,O，OU, CN）
	 * @return 结果值
	 */
	public static String[] getSubjectInfo(X509Certificate cert, String key){
		// Only the requested key is upper-cased, so "cn" becomes "CN" and matches a DN part
		// "CN=Test" as the DN writes it.
		String KEY = key.toUpperCase();
		List list = new ArrayList();
		String s = cert.getSubjectDN().getName();
		String[] ss = s.split(",");
		for(int i=0; i<ss.length; i++){
			// Every matching comma-separated part is kept, so a DN with two OU parts yields both
			// values, in DN order.
			if(ss[i].trim().startsWith(KEY + "=")){
				// The value is the text between the first and second '='; for example, " OU=Dev "
				// yields "Dev".
				String[] ss2 = ss[i].split("=");
				list.add(ss2[1].trim());
			}
		}
		// Returns an empty array when no part matches.
		return (String[])list.toArray(new String[list.size()]);
	}
	
	/**
	 * 证书进行编码
	 * @param cert 证书
	 * @return 编码的证书
	 */
	public static String base64EncodeCert(X509Certificate cert) {
		try {
			return base64Encode(cert.getEncoded());
		}catch(CertificateEncodingException exp) {
			// An encoding failure yields an empty string instead of an exception.
			return "";
		}
	}
	
	/**
	 * 恢复被编码的证书如解Base64
	 * @param base64Cert 编码的证书
	 * @return 原始的证书
	 */
	public static X509Certificate base64DecodeCert(String base64Cert) throws Exception {
		X509Certificate cert = null;
		ByteArrayInputStream bin = null;
		try {
			bin = new ByteArrayInputStream(base64Decode(base64Cert));
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// Empty decoded input leaves cert null, so null is returned rather than an exception
			// thrown.
			if(bin.available() > 0) {
				cert = (X509Certificate)cf.generateCertificate(bin);
			}
		}catch(IOException exp1) {
			throw exp1;
		}catch(CertificateException exp2) {
			throw exp2;
		}
		finally {
			// The stream is closed on every path, and any close error is swallowed.
			if(bin != null) {
				try {
					bin.close();
					bin = null;
				}catch(IOException exp) {;}
			}
		}
		return cert;
	}
}
