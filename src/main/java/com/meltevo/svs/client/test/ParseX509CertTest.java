/*
 * Parses an X.509 certificate into certInfo with the shared helper and prints it; done() always
 * returns null.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.FileUtil;

public class ParseX509CertTest extends TestObject {
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		// Base64 text, when set, overrides bcert; otherwise the raw bytes already in bcert are
		// parsed, as main does after reading a file.
		if (base64Cert!= null) {
			bcert = base64Cert.getBytes();
		}
		
		certInfo = helper.parseX509Cert(bcert);
		return null;
	}

	@Override
	public void input() throws Exception {
		inputBase64Cert();
	}

	@Override
	public void output() throws Exception {
		outputCertInfo();
	}

	/**
	 * Standalone run that skips input(): it reads certificate bytes from a file into bcert, then
	 * parses and prints them.
	 */
	public static void main(String[] args) throws Exception {
		ParseX509CertTest test = new ParseX509CertTest();

		byte[] bcert = FileUtil.readFileToByteArray("./test-data/解析证书扩展项-SM2.cer");

		test.bcert = bcert;

		test.done();

		test.output();
	}
}
