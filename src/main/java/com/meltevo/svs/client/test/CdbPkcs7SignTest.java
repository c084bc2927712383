/*
 * Signs m_oriData with cdbPkcs7Sign under the first certificate alias, using the helper from
 * getInstance, and returns the Base64 signed data.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7SignTest extends TestObject{
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		m_result = helper.cdbPkcs7Sign(m_oriData, m_certalias.get(0));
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
	
	/**
	 * Standalone run that skips input(): it sets m_oriData and one alias directly, then performs a
	 * single sign and print.
	 */
	public static void main(String[] args) throws Exception {
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		
		// This configures the object that getInstance returns, and done() obtains its helper the
		// same way, so the setup must come before done().
		helper.initServers(com.meltevo.util.SysUtil.getSysConfig("svs.service.addrs"), 3);
		
		CdbPkcs7SignTest test = new CdbPkcs7SignTest();
		
		test.m_oriData ="123".getBytes();
		
		test.m_certalias.add("test");
		
		test.done();
		test.output();
		
	}
}
