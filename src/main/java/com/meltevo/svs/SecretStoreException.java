/*
 * Checked exception for key and certificate operations, built either from a message or from a
 * cause.
 */
package com.meltevo.svs;

/**
 * 密钥和证书操作异常
 *
 */
public class SecretStoreException extends Exception {
	public SecretStoreException(String message) {
		super(message);
	}

	public SecretStoreException(Throwable cause) {
		super(cause);
	}
}
