package com.meltevo.kgsp.bc.crypto;

/**
 * This exception is thrown whenever we find something we don't expect in a
 * message.
 */
public class InvalidCipherTextException
    extends CryptoException
{
    /**
     * Subclass of CryptoException, so handlers for CryptoException also catch this.
     */
    public InvalidCipherTextException()
    {
    }

    public InvalidCipherTextException(String s)
    {
        super(s);
    }
}
