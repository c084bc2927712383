/*
 * Signs the UTF-8 bytes of the typed text through an SvsSign instance loaded from the pfx file,
 * then verifies them with an SvsVerify instance loaded from the cer file; the returned code goes
 * to m_result.
 */
package com.meltevo.tailong.test;

import com.meltevo.tailong.SvsSign;
import com.meltevo.tailong.SvsVerify;

import java.nio.charset.Charset;

/**
 * 自定义签名验签测试类
 */
public class TestSignData extends TestObject {

	public void input() throws Exception {

		inputOriData();
		inputCertPath();
	}

	public void outPut() throws Exception {
		outputResult();

	}

	/**
	 * Synchronized, so concurrent callers on the shared instance take turns writing m_result.
	 */
	public synchronized int done() throws Exception {

		String ret = null;
		SvsSign svssign = new SvsSign();
		SvsVerify svsverify = new SvsVerify();

		try {
			svssign.initSignCertAndKey(pfxFilepath, pfxPassword);
			ret = svssign.signData(m_oriData.getBytes(Charset.forName("utf-8")));
			System.out.println("signRet===:" + ret);
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {

			svsverify.initSignCertFile(certFilepath);
			// The same text is encoded again as UTF-8, so the verified bytes equal the signed
			// ones.
			m_result = svsverify.verifySign(m_oriData.getBytes(Charset.forName("utf-8")), ret);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return m_result;
	}
}
