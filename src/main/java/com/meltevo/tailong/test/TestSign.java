/*
 * Signs the UTF-8 bytes of the typed text through the static SvsSign.sign with the pfx path and
 * password, then checks them with the static SvsVerify.verify and the cer path. The code is stored
 * in m_result.
 */
package com.meltevo.tailong.test;

import com.meltevo.tailong.SvsSign;
import com.meltevo.tailong.SvsVerify;

import java.nio.charset.Charset;

/**
 * 直接签名/验签测试类
 */
public class TestSign extends TestObject{
	public void input() throws Exception
	{
		inputOriData();
		inputCertPath();
	}

	public void outPut() throws Exception
	{
		outputResult();

	}

	/**
	 * Synchronized, so threads sharing one instance in concurrency mode run this method one at a
	 * time.
	 */
	public synchronized int done() throws Exception
	{
		String ret = null;
		try {
			ret = SvsSign.sign(m_oriData.getBytes(Charset.forName("utf-8")), pfxFilepath, pfxPassword);
			System.out.println("signRet===:" + ret);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			m_result = SvsVerify.verify(m_oriData.getBytes(Charset.forName("utf-8")), ret, certFilepath);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return m_result;
	}
}
