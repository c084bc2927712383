/*
 * Signs m_oriData with cdbSignData on a new helper, using the digest code in m_digestAlg and the
 * first alias, and returns the Base64 signature; input() reads the alias, then the data, then the
 * algorithm.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbSignDataTest extends TestObject{
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = new Svs2ClientHelper();
		m_result = helper.cdbSignData(m_oriData, m_digestAlg, m_certalias.get(0));
		return m_result.m_b64SignedData;
	}
	@Override
	public void input() throws Exception {
		inputCertAlias();
		inputOriData();
		inputDigestAlg();
	}
	@Override
	public void output() throws Exception {
		outputResult();
	}
}
