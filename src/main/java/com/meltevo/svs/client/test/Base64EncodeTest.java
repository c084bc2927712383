/*
 * Base64-encodes the raw bytes in m_oriData with the static helper and stores the encoded text in
 * message, which outputMessage() prints.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class Base64EncodeTest extends TestObject {
	@Override
	public String done() throws Exception {
		byte[] b64Data = Svs2ClientHelper.base64Encode(m_oriData);
		this.message = new String(b64Data);
		return message;
	}

	@Override
	public void input() throws Exception {
		inputOriData();
	}

	@Override
	public void output() throws Exception {
		outputMessage();
	}
}
