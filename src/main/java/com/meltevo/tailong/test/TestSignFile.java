/*
 * Signs the file at dataFilePath with the pfx key, then verifies that signature against the same
 * file and the cer file. The verifier's code is stored in m_result and returned for outputResult.
 */
package com.meltevo.tailong.test;

import com.meltevo.tailong.SvsSign;
import com.meltevo.tailong.SvsVerify;

public class TestSignFile extends TestObject {

	public void input() throws Exception {

		inputFilePath();
		inputCertPath();
	}

	public void outPut() throws Exception {

		outputResult();
	}

	public int done() throws Exception {

		SvsSign    svssign = new SvsSign();
		SvsVerify  svsverify = new SvsVerify();

		String signRet = null;
		try {
			svssign.initSignCertAndKey(pfxFilepath, pfxPassword);
			signRet = svssign.signFile(dataFilePath);
			System.out.println("signRet===:" + signRet);
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {

			svsverify.initSignCertFile(certFilepath);
			// If signing threw, signRet is still null and is passed to verification as it is.
			m_result = svsverify.verifyFileSign(dataFilePath, signRet);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return m_result;
	}
}
