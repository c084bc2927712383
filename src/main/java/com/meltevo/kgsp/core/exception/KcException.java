/*
 * Checked exception for certificate and signature parsing failures, carrying a message and
 * optionally the underlying cause.
 */
package com.meltevo.kgsp.core.exception;

/**
 * 证书、签名等解析时的异常
 */
public class KcException extends Exception {

    public KcException(String message) {
        super(message);
    }

    public KcException(String message, Throwable cause) {
        super(message, cause);
    }
}
