/*
 * Calls cdbPkcs7DetachSignEx on a new helper with m_oriData and the first certificate alias, and
 * returns the Base64 signed data stored in m_result.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7DetachSignExTest extends TestObject{
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = new Svs2ClientHelper();
		m_result = helper.cdbPkcs7DetachSignEx(m_oriData, m_certalias.get(0));
		return m_result.m_b64SignedData;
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
