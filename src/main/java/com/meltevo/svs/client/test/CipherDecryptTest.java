/*
 * Rebuilds a cipher from its Base64 text, uses it to decrypt either a stream or Base64 data, and
 * returns the error number as text.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CipherDecryptTest extends TestObject {
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = new Svs2ClientHelper();
		
		// A DES3_CBC cipher is created here only so that decode() can be called on it, and the
		// decoded cipher replaces it.
		cipher = helper.newCipher(Svs2ClientHelper.DES3_CBC);
		
		cipher = cipher.decode(m_b64CipherData.getBytes());
		
		// Stream mode needs both streams set; if either is null, the call falls back to
		// m_b64EncData with ciphername.
		if (null != inputStream && null != outputStream) {
			m_result = helper.cipherDecrypt(cipher, inputStream, outputStream);
		} else {
			m_result = helper.cipherDecrypt(cipher, m_b64EncData, ciphername);
		}
		
		return m_result.m_errno + "";
	}

	@Override
	public void input() throws Exception {
		inputB64CipherData();
		inputB64EncDataStream();
	}

	@Override
	public void output() throws Exception {
		outputResult();
	}
}
