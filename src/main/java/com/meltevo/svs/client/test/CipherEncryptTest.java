/*
 * Encrypts with the cipher read by inputCipher(): through the streams when both are present,
 * otherwise on m_oriData in memory. It returns the error number as text.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CipherEncryptTest extends TestObject {
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = new Svs2ClientHelper();
		
		// A single null stream is enough to switch to the in-memory path.
		if (null != inputStream && null != outputStream) {
			m_result = helper.cipherEncrypt(cipher, inputStream, outputStream);
		} else {
			m_result = helper.cipherEncrypt(cipher, m_oriData);
		}
		
		return m_result.m_errno + "";
	}

	@Override
	public void input() throws Exception {
		inputOriDataStream();
		inputCipher();
	}

	@Override
	public void output() throws Exception {
		outputResult();
	}
}
