/*
 * Reads a data file path and key paths, signs the file into a PKCS7 message with the pfx key, then
 * verifies that message against the file and the cer file. The verifier's code is stored in
 * m_result and returned.
 */
package com.meltevo.tailong.test;

import com.meltevo.tailong.SvsSign;
import com.meltevo.tailong.SvsVerify;

public class TestP7SignFile extends TestObject{
	public void input() throws Exception
	{
		inputFilePath();
		inputCertPath();
	}
	public void outPut() throws Exception
	{

		outputResult();
	}
	public int done() throws Exception
	{
		String signRet = null;
		SvsSign   svssign = new SvsSign();
		SvsVerify  svsverify = new SvsVerify();

		try {
			svssign.initSignCertAndKey(pfxFilepath, pfxPassword);
			signRet = svssign.pkcs7SignFile(dataFilePath);
			System.out.println("signRet===:" + signRet);
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			svsverify.initSignCertFile(certFilepath);
			m_result = svsverify.verifyPkcs7SignFile(dataFilePath, signRet);//pkcs7文件签名验签
		} 
		catch(Exception e) {
		}
		return m_result;
	}
}
