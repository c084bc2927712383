/*
 * Calls cdbPkcs7EvpEncrypt with m_oriData and the first certificate alias on a new helper and
 * returns the Base64 envelope data from m_result.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7EvpEncryptTest extends TestObject{
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = new Svs2ClientHelper();
		m_result = helper.cdbPkcs7EvpEncrypt(m_oriData, m_certalias.get(0));
		return m_result.m_b64EvpData;
	}
	@Override
	public void input() throws Exception {
		inputCertAlias();
		inputOriData();
	}
	@Override
	public void output() throws Exception {
		outputResult();
	}
}
