/*
 * Holds a private key and its X.509 certificate loaded from a PKCS#12 (PFX) file through the
 * BouncyCastle provider. It uses the key for RSA private-key encryption, decryption and
 * SHA1withRSA signing through RSAUtil and SignUtil. setCertAndKey, or the inherited setters, must
 * fill privKey and signCert before any crypto call, or those calls get a null key. toPfxFile
 * writes the pair back out under a fixed alias. isMatched checks that key and certificate belong
 * together by signing a sample and verifying it with the certificate's public key.
 */
package com.meltevo.svs;

import com.meltevo.kgsp.crypto.RSAUtil;
import com.meltevo.kgsp.crypto.SignUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 以文件PFX 加载私钥和证书工具
 *
 */
public class PfxStore extends SecretStore {
	/**默认的构造方法，创建实例后，需要使用setCertAndKey*/
	public PfxStore() {
	}
	
	/**
	 * 构造方法
	 * @param pfxFileName 私钥和证书文件PFX文件的名字
	 * @param passwd 保护PFX文件的密码
	 */
	public PfxStore(String pfxFileName, String passwd) throws SecretStoreException {
		setCertAndKey(pfxFileName, passwd);
	}
 
	public String getAlgorithm() {
		if(privKey != null) {
			return privKey.getAlgorithm();
		}
		else {
			// Returns an empty string while no key is loaded.
			return "";
		}
	}

	
	/**
	 * 加载PFX文件中的证书和私钥,在构造方法后调用
	 * @param pfxFileName pfx文件名字，包括路径
	 * @param passwd pfx文件的密码
	 */
	public void setCertAndKey(String pfxFileName, String passwd) throws SecretStoreException {
		// Registers BouncyCastle so the "BC" lookup below resolves; addProvider does nothing if
		// that provider is already installed, so repeated calls do not stack.
		Security.addProvider(new BouncyCastleProvider());
		// A null or empty password is rejected before the file is opened.
		if(passwd == null || passwd.length()<=0) {
			throw new SecretStoreException("Password cannot be empty");
		}
		
		KeyStore ks;
		String alias;
		boolean bRet;
		try {
			ks = KeyStore.getInstance("PKCS12", "BC");
			FileInputStream fin = new FileInputStream(pfxFileName);
			ks.load(fin, passwd.toCharArray());
			Enumeration en = ks.aliases();
			// Only the first alias is used; an empty keystore makes nextElement throw, and that is
			// reported as a load failure.
			alias = (String)en.nextElement();
			bRet = ks.isKeyEntry(alias); 
		}
		catch(Exception exp) {
			throw new SecretStoreException("load pfx file " + pfxFileName + " - " + exp);
		}
		
		if(!bRet) {
			throw new SecretStoreException("No key is found in pfx file");
		}
		
		
		try {
			// The same password that opened the store unlocks the key entry.
			privKey = (PrivateKey)ks.getKey(alias, passwd.toCharArray());
			signCert = (X509Certificate)ks.getCertificate(alias);
		}catch(Exception exp) {
			throw new SecretStoreException(exp);
		}
	}

	/**
	 * 判断证书和私钥是否匹配
	 * @return 匹配结果
	 */
	protected boolean isMatched() {
		if(signCert == null || privKey == null) {
			return false;
		}
		// Any fixed sample works, because a matching pair verifies for any data.
		byte[] oriData = "123456".getBytes();
		byte[] signdata ;
		try {
			signdata = SignUtil.sign(oriData, privKey);
			return SignUtil.verify(oriData, signdata, signCert.getPublicKey());
		}catch(Exception exp) {
			// A signing or verification failure counts as not matched instead of propagating.
			return false;
		}
	}

	/**
	 * 用私钥加密数据
	 * @param oriData 待加密的数据
	 * @return 加密后的数据
	 */
	public byte[] encryptData(byte[] oriData) throws SecretStoreException {
		if(oriData == null) {
			// A null argument raises unchecked IllegalArgumentException, not SecretStoreException.
			throw new IllegalArgumentException();
		}
		byte[] secret = null;
		try {
			secret = RSAUtil.privKeyEncrypt(privKey, oriData);
		}catch(Exception exp) {
			throw new SecretStoreException(exp);
		}
		return secret;
	}

	/**
	 * 用私钥解密数据
	 * @param secretData 待解密的数据
	 * @return 解密后的数据
	 */
	public byte[] decryptData(byte[] secretData) throws SecretStoreException {
		if(secretData == null) {
			throw new IllegalArgumentException();
		}
		byte[] plain = null;
		try {
			plain = RSAUtil.privKeyDecrypt(privKey, secretData);
		}catch(Exception exp) {
			throw new SecretStoreException(exp);
		}
		return plain;
	}

	/**
	 * 用私钥签名
	 * @param oridata 待签名的数据
	 * @return 签名属性
	 */
	public byte[] signData(byte[] oridata) throws SecretStoreException {
		try {
			return SignUtil.sha1WithRsaSign(oridata, privKey);
		}catch(Exception exp) {
			throw new SecretStoreException(exp);
		}
	}
	
	/**
	 * 将证书和私钥存为PFX文件
	 * @param filename 文件名字，包含路径
	 * @param passwd 密码
	 */
	public void toPfxFile(String filename, String passwd) throws SecretStoreException {
		try {
			Certificate[] certs = new Certificate[1];
			certs[0] = signCert;
			// Uses the default PKCS12 provider rather than requesting BC explicitly.
			KeyStore ks = KeyStore.getInstance("PKCS12");
			// load(null, null) initializes an empty keystore, which setKeyEntry requires.
			ks.load(null, null);
	        // Stores the key with a one-certificate chain, and one password protects both the
	        // entry and the file, which is how setCertAndKey reads a file back.
	        ks.setKeyEntry("meltevo", privKey, passwd.toCharArray(), certs);
		    FileOutputStream fout = new FileOutputStream(filename);
		    ks.store(fout, passwd.toCharArray());
		    fout.close();
		}catch(Exception exp) {
			throw new SecretStoreException("Save cert and key to pfx file - " + exp);
		}
	}
}
