package com.meltevo.kgsp.cert;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Holds one certificate and one private key; subclasses supply the cryptographic operations.
 */
public abstract class SecretStore
{
    /** cert data */
    protected X509Certificate signCert;

    /** private key */
    protected PrivateKey privKey;

    /**
     * Encrypt data by private key
     *
     * @param oriData
     *            raw data to be encrypted
     * @return encrypted data
     */
    public abstract byte[] encryptData(byte[] oriData)
            throws SecretStoreException;

    /**
     * decrypt data by private key
     *
     * @param secret
     *            encrypted data
     * @return data after decrypting by private key
     */
    public abstract byte[] decryptData(byte[] secret)
            throws SecretStoreException;

    /**
     * Sign data by default cert and private key
     *
     * @param oriData
     *            Original data
     * @return Data after signing
     * @throws SecretStoreException
     *             exception
     */
    public abstract byte[] signData(byte[] oriData)
            throws SecretStoreException;

    /**
     * Get the algorithm of the key
     * @return
     *      algorithm name of the key
     */
    public abstract String getAlgorithm();

    /**
     * 设置证书
     * @param cert 证书
     */
    public void setCert(X509Certificate cert)
    {
        // Stored as given, with no null check and no check against the key.
        this.signCert = cert;
    }

    /**
     * 设置私钥
     * @param pkey 私钥
     */
    public void setKey(PrivateKey pkey)
    {
        // Nothing here checks that this key pairs with the stored certificate.
        this.privKey = pkey;
    }

    /**
     * 获取证书
     * @return cert data;
     */
    public X509Certificate getCert()
    {
        // Null until setCert is called.
        return this.signCert;
    }

    /**
     * 获取私钥
     * @return private key
     */
    public PrivateKey getPrivKey()
    {
        // Null until setKey is called.
        return this.privKey;
    }
}
