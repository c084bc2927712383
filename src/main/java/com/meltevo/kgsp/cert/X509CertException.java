/*
 * Checked exception raised by certificate generation, for example when provider lookup or TBS
 * signing fails; its constructors mirror Exception's.
 */
package com.meltevo.kgsp.cert;

/**
 * X509 cert exception
 */
public class X509CertException
    extends Exception
{
    public X509CertException()
    {
    }

    public X509CertException(String message)
    {
        super(message);
    }

    public X509CertException(Throwable cause)
    {
        super(cause);
    }

    public X509CertException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
