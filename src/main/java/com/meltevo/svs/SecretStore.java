package com.meltevo.svs;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * 提供了密钥和证书的抽象
 *
 */
public abstract class SecretStore {
	/**
	 * 证书
	 */
	protected X509Certificate signCert;
	
	/**
	 * 私钥
	 */
	protected PrivateKey privKey;
	
	
	/**
	 * 私钥加密接口
	 * @param data 待加密的数据
	 * @return 加密后的数据
	 */
	public abstract byte[] encryptData(byte[] data) throws SecretStoreException;
	
	/**
	 * 私钥解密接口
	 * @param data 待解密的数据
	 * @return 解密后的数据
	 */
	public abstract byte[] decryptData(byte[] data) throws SecretStoreException;
	
	/**
	 * 用私钥签名数据
	 * @param data 待签名的数据
	 * @return 签名
	 */
	public abstract byte[] signData(byte[] data) throws SecretStoreException;

	/**
	 * 设置证书
	 * @param cert 公钥证书
	 */
	public void setCert(X509Certificate cert) {
		// The certificate is stored without a null check, and getCert returns this same object.
		signCert = cert;
	}
	
	/**
	 * 设置私钥
	 * @param pkey 私钥
	 */
	public void setKey(PrivateKey pkey) {
		// The key reference is stored as given, null included. Nothing checks that it matches the
		// public key in signCert.
		privKey = pkey;
	}

	/**
	 * 返回公钥证书
	 * @return 公钥证书
	 */
	public X509Certificate getCert() {
		return signCert;
	}
	
	/**
	 * 返回私钥
	 * @return 私钥
	 */
	public PrivateKey getPrivKey() {
		// This returns the stored key object itself, not a copy.
		return privKey;
	}
	
	/** 子类实现并返回算法，例如"RSA" */
	public abstract String getAlgorithm();
}
