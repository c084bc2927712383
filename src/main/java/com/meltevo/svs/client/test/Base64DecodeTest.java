/*
 * Base64-decodes the text in base64Data with the static helper and keeps the decoded bytes as a
 * string in message, which output() prints.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class Base64DecodeTest extends TestObject {
	@Override
	public String done() throws Exception {
		byte[] b64Data = Svs2ClientHelper.base64Decode(base64Data.getBytes());
		// The decoded bytes become text using the platform default charset.
		this.message = new String(b64Data);
		return message;
	}

	@Override
	public void input() throws Exception {
		inputBase64Data();
	}

	@Override
	public void output() throws Exception {
		outputMessage();
	}
}
