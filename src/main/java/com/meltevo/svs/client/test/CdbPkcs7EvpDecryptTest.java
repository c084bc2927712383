/*
 * Hands the Base64 envelope in m_b64EvpData to cdbPkcs7EvpDecrypt on a new helper and returns the
 * error number as text, leaving the other result fields to outputResult().
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7EvpDecryptTest extends TestObject{
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = new Svs2ClientHelper();
		m_result = helper.cdbPkcs7EvpDecrypt(m_b64EvpData);
		return m_result.m_errno+"";
	}
	@Override
	public void input() throws Exception {
		inputB64EvpData();
	}
	@Override
	public void output() throws Exception {
		outputResult();
	}
}
