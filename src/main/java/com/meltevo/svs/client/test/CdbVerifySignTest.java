/*
 * Calls cdbVerifySign on a new helper with m_oriData, the digest code in m_digestAlg, m_signData
 * and the first alias, and returns the error number as text; input() fills all four fields.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbVerifySignTest extends TestObject{
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = new Svs2ClientHelper();
		m_result = helper.cdbVerifySign(m_oriData, m_digestAlg, m_signData, m_certalias.get(0));
		return m_result.m_errno+"";
	}
	@Override
	public void input() throws Exception {
		inputCertAlias();
		inputOriData();
		inputDigestAlg();
		inputSignData();
	}
	@Override
	public void output() throws Exception {
		outputResult();
	}
}
