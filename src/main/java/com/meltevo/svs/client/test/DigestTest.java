/*
 * Hashes m_oriData with the static helper and stores the Base64 text of the digest in message,
 * which outputMessage() prints.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class DigestTest extends TestObject {
	@Override
	public String done() throws Exception {
		byte[] b64Data = null;
		// A positive algorithm code selects that algorithm; zero or a negative code uses the
		// one-argument digest overload instead.
		if(m_digestAlg >0){
			b64Data = Svs2ClientHelper.base64Encode(Svs2ClientHelper.digest(m_oriData, m_digestAlg));
		}else{
			b64Data = Svs2ClientHelper.base64Encode(Svs2ClientHelper.digest(m_oriData));
		}
		
		// If encoding yields null, message keeps its previous value, and that value is returned.
		if(null!=b64Data){
			this.message = new String(b64Data);
		}
		return message;
	}

	@Override
	public void input() throws Exception {
		inputOriData();
		inputDigestAlg();
	}

	@Override
	public void output() throws Exception {
		outputMessage();
	}
	
	/**
	 * Runs ten SM3 digests of the same ten-byte input without configuring any servers, printing
	 * each result.
	 */
	public static void main(String[] args) throws Exception {
		DigestTest test = new DigestTest();
		test.m_oriData = "1234567890".getBytes();
		test.m_digestAlg = Svs2ClientHelper.DIGEST_ALGO_SM3;
		
		for(int i = 0;i<10;i++){
			test.done();
			test.output();
		}
	}
}
