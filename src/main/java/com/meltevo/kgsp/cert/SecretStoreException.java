/*
 * Checked exception for failures in private-key device operations, built either from a message or
 * from a wrapped cause.
 */
package com.meltevo.kgsp.cert;

/**
 * 私钥设备(SecretStore)操作异常
 */
public class SecretStoreException
    extends Exception
{
    public SecretStoreException(String message)
    {
        super(message);
    }

    public SecretStoreException(Throwable cause)
    {
        super(cause);
    }
}
