/*
 * Implements every SecretStore operation with fixed results: an empty algorithm name, and null
 * from encrypt, decrypt and sign, without reading the inherited key or certificate.
 */
package com.meltevo.kgsp.cert;

public class Pkcs11Store extends SecretStore
{
    public String getAlgorithm()
    {
        return "";
    }
    @Override
    public byte[] encryptData(byte[] oriData) throws SecretStoreException
    {

        return null;
    }

    @Override
    public byte[] decryptData(byte[] secret) throws SecretStoreException
    {

        return null;
    }

    @Override
    public byte[] signData(byte[] oriData) throws SecretStoreException
    {

        return null;
    }
}
