/*
 * Console test that reads a certificate extension by OID: input collects base64Cert and oid, done
 * passes them to the helper singleton and turns the returned bytes into message, and output prints
 * it. main skips input by reading a certificate file, base64-encoding its bytes and setting the
 * OID directly.
 */
package com.meltevo.svs.client.test;

import org.bouncycastle.util.encoders.Base64;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.FileUtil;

//解析证书扩展项
public class parseX509CertExtensionByOidTest extends TestObject{

    public String done() throws Exception{
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        message = new String(helper.parseX509CertExtensionByOid(base64Cert,oid));
        return message;
    }

    public void input() throws Exception{
        inputBase64Cert();
        inputOidData();
    }

    public void output() throws Exception{
        outputMessage();
    }

    public static void main(String[] args) throws Exception{
        parseX509CertExtensionByOidTest test = new parseX509CertExtensionByOidTest();

        byte[] bcert = FileUtil.readFileToByteArray("./test-data/解析证书扩展项-SM2.cer");
        test.base64Cert = Base64.toBase64String(bcert);
        test.oid = "1.2.86.21.1.3";

        test.done();
        test.output();
    }

}
