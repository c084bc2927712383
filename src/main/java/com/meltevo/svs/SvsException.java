/*
 * Checked exception thrown by the SVS utility classes; it carries only a message.
 */
package com.meltevo.svs;

/**
 * SVS 工具类的异常
 *
 */
public class SvsException extends Exception {
	public SvsException(String message) {
		super(message);
	}
}
