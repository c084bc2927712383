/*
 * Verifies the signature in m_signData on its own through cdbPkcs7VerifyOfHistory on the helper
 * from getInstance, and returns the error number as text for outputResult() to accompany.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7VerifyOfHistoryTest extends TestObject{
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		m_result = helper.cdbPkcs7VerifyOfHistory(m_signData);
		return m_result.m_errno+"";
	}
	@Override
	public void input() throws Exception {
		inputSignData();
	}
	@Override
	public void output() throws Exception {
		outputResult();
	}
	
	/**
	 * Standalone run: initialises servers on the shared instance from svs.service.addrs with 3,
	 * adds two HTTP headers, fills the signature field directly instead of calling input(), then
	 * runs done() once and prints.
	 */
	public static void main(String[] args) throws Exception {
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		
		helper.initServers(com.meltevo.util.SysUtil.getSysConfig("svs.service.addrs"), 3);
        // Headers are set on the same instance that done() later fetches through getInstance,
        // after its servers are initialised.
        helper.setHttpHeader("aaa","111");
        helper.setHttpHeader("bbb","222");
		
		CdbPkcs7VerifyOfHistoryTest test = new CdbPkcs7VerifyOfHistoryTest();
		
		// No original data is set, because this call takes only the signature text.
		test.m_signData = "MIICqAYKKoEcz1UGAQQCAqCCApgwggKUAgEBMQ4wDAYIKoEcz1UBgxEFADATBgoqgRzPVQYBBAIBoAUEAzEyM6CCAcMwggG/MIIBYqADAgECAgx/2QAAAAABrcwitHswDAYIKoEcz1UBg3UFADArMQswCQYDVQQGEwJDTjEcMBoGA1UEAwwTS09BTCBURVNUIFNVQkNBX1NNMjAeFw0yMTA0MTExNjAwMDBaFw0yMjA0MTIxNTU5NTlaMA8xDTALBgNVBAMMBHRlc3QwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQ30/8+ydXXIkzLtQcZ/s99n9kulWL1WYedY387v1hO5E3/mtcO2LB8f93EmAqwzKp1lwVqqOgArfZYyN5RDJfgo4GFMIGCMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDAOBgNVHQ8BAf8EBAMCAMAwEQYJYIZIAYb4QgEBBAQDAgCAMB8GA1UdIwQYMBaAFPgbgE9SzYOXlEQefP1JvYuvLe9QMB0GA1UdDgQWBBSyfxGff2DC0LAQM/xETFg4WTnfdDAMBggqgRzPVQGDdQUAA0kAMEYCIQD/q+7rvNSABB9s2A0cobSmcSjRFquxvKPI7bIdNwQjpwIhAMBPSuQyNUtCAQVXvLqisixRmVc78fgpeLXCVGcIpucEMYGiMIGfAgEBMDswKzELMAkGA1UEBhMCQ04xHDAaBgNVBAMME0tPQUwgVEVTVCBTVUJDQV9TTTICDH/ZAAAAAAGtzCK0ezAMBggqgRzPVQGDEQUAMA0GCSqBHM9VAYItAQUABEAUMARMdhhic74OGf5SmvHubuTjXXI4aDk0FS6D58wgUuS0B9LzZ+6lpcbxCIHycJ1MSF+3mJemdss8K7Su7gx/";
		
		test.done();
		test.output();
		
	}
}
