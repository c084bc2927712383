/*
 * Checked exception for signing and verification errors; it carries only a message.
 */
package com.meltevo.tailong;

/**
 * 签名验签异常<br>
 * <br>
 * <br>
 */
public class SvsException extends Exception {
	public SvsException(String message) {
		super(message);
	}
}
