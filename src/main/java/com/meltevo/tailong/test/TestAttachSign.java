/*
 * Signs the UTF-8 bytes of the typed text into an attached PKCS7 message with the pfx key and
 * password, then verifies that message against the cer file. The verifier's code goes to m_result,
 * which outputResult reports (0 means success).
 */
package com.meltevo.tailong.test;

import com.meltevo.tailong.SvsSign;
import com.meltevo.tailong.SvsVerify;

import java.nio.charset.Charset;

/**
 * PKCS7带原文签名验签测试类
 */
public class TestAttachSign extends TestObject{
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
		SvsSign    svssign = new SvsSign();
		SvsVerify  svsverify = new SvsVerify();
		String signRet = null;

		try {
			svssign.initSignCertAndKey(pfxFilepath, pfxPassword);
			signRet = svssign.pkcs7SignData(m_oriData.getBytes(Charset.forName("utf-8")));
			System.out.println("signRet===:" + signRet);
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {

			svsverify.initSignCertFile(certFilepath);
			// If signing threw, signRet is still null here and is passed to verification as it is.
			m_result = svsverify.verifyPkcs7Sign(m_oriData.getBytes(Charset.forName("utf-8")), signRet);//pkcs7签名验签
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return m_result;
	}
}
