/*
 * Detached variant of the PKCS7 test: signs the UTF-8 bytes of the typed text with the pfx key,
 * then hands the same bytes and the signature to verifyPkcs7Sign with the cer file. The code it
 * returns is stored in m_result.
 */
package com.meltevo.tailong.test;

import com.meltevo.tailong.SvsSign;
import com.meltevo.tailong.SvsVerify;

import java.nio.charset.Charset;

/**
 * PKCS7不带原文签名验签测试类
 */
public class TestDetachSign extends TestObject{
	public void input() throws Exception
	{
		inputOriData();
		inputCertPath();
	}
	public void outPut() throws Exception
	{

		outputResult();
	}
	public int done() throws Exception
	{
		SvsSign svssign = new SvsSign();
		SvsVerify svsverify = new SvsVerify();
		String signRet = null;
		try {
			svssign.initSignCertAndKey(pfxFilepath, pfxPassword);
			signRet = svssign.pkcs7DetachSignData(m_oriData.getBytes(Charset.forName("utf-8")));
			System.out.println("signRet===:" + signRet);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			
			svsverify.initSignCertFile(certFilepath);
			// The original bytes are passed again because this signature is built by
			// pkcs7DetachSignData, unlike the attached test.
			m_result = svsverify.verifyPkcs7Sign(m_oriData.getBytes(Charset.forName("utf-8")), signRet);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return m_result;
	}
}
