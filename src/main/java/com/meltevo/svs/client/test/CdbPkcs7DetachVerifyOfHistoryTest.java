/*
 * Passes m_signData and m_oriData to cdbPkcs7DetachVerifyOfHistory on a new helper and returns
 * m_result's error number as text, with the full result printed by outputResult().
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7DetachVerifyOfHistoryTest extends TestObject{
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = new Svs2ClientHelper();
		m_result = helper.cdbPkcs7DetachVerifyOfHistory(m_signData, m_oriData);
		return m_result.m_errno+"";
	}
	@Override
	public void input() throws Exception {
		inputOriData();
		inputSignData();
	}
	@Override
	public void output() throws Exception {
		outputResult();
	}
}
