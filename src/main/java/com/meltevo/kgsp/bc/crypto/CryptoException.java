/*
 * Checked base exception for cryptographic failures; InvalidCipherTextException extends it.
 */
package com.meltevo.kgsp.bc.crypto;

/**
 * 密匙运算时异常
 */
public class CryptoException
    extends Exception
{
    public CryptoException()
    {
    }

    public CryptoException(String s)
    {
        super(s);
    }
}
