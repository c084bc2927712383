/*
 * Parses the PKCS#7 signature text in base64Data on the shared helper and returns the error
 * number. When a certificate comes back, output() also prints it parsed as X.509 after the result.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class ParsePkcs7SignTest extends TestObject {
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		m_result = helper.parsePkcs7Sign(base64Data);
		return m_result.m_errno + "";
	}

	@Override
	public void input() throws Exception {
		inputPkcs7SignData();
	}

	@Override
	public void output() throws Exception {
		outputResult();		
		// The certificate section is skipped when the parse result carries no certificate.
		if (null != m_result.m_b64Cert) {
			System.out.println("---------------------cert------------------------");
			// The certificate is copied into base64Cert and parsed into certInfo, which
			// outputCertInfo() prints.
			this.base64Cert = m_result.m_b64Cert;
			certInfo = Svs2ClientHelper.getInstance().parseX509Cert(base64Cert.getBytes());
			outputCertInfo();
		}
	}
}
