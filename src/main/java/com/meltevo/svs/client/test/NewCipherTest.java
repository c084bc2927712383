/*
 * Builds a cipher with one of three newCipher overloads, chosen by which inputs are set, and
 * returns its string form.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class NewCipherTest extends TestObject {
	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = new Svs2ClientHelper();
		
		// Cases: key, name and padding all set picks the three-argument form; a null padding picks
		// the name-only form even when a key is present; padding set but key or name null picks
		// name plus padding.
		if (null != symcKey && null != algName && null != paddingType) {
			cipher = helper.newCipher(symcKey, algName, paddingType);
		} else if (null == paddingType) {
			cipher = helper.newCipher(algName);
		} else {
			cipher = helper.newCipher(algName, paddingType);
		}
		
		return cipher.toString();
	}

	@Override
	public void input() throws Exception {
		inputAlgName();
		inputPaddingType();
		inputSymcKey();
	}

	@Override
	public void output() throws Exception {
		outputCipher();
	}
}
