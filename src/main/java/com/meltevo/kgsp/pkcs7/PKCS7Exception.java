/*
 * Checked exception thrown by the PKCS#7 envelope and signing helpers, often wrapping a
 * lower-level cause.
 */
package com.meltevo.kgsp.pkcs7;

/*
 * 本类直接继承java.lang.Exception,简单的异常封装
 */
public class PKCS7Exception extends Exception {

	public PKCS7Exception() {
		super();
	}

	public PKCS7Exception(String message) {
		super(message);
	}

	public PKCS7Exception(Throwable cause) {
		super(cause);
	}

	public PKCS7Exception(String message, Throwable cause) {
		super(message, cause);
	}

}
