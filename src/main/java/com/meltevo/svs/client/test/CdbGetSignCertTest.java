/*
 * Asks a newly built helper for the signing certificate of the first alias in m_certalias and
 * returns its Base64 form from m_result.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbGetSignCertTest extends TestObject{
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = new Svs2ClientHelper();
		// Only element 0 is used, so an empty alias list makes get(0) throw
		// IndexOutOfBoundsException.
		m_result = helper.cdbGetSignCert(m_certalias.get(0));
		return m_result.m_b64Cert;
	}
	@Override
	public void input() throws Exception {
		inputCertAlias();
	}
	@Override
	public void output() throws Exception {
		outputResult();
	}
}
