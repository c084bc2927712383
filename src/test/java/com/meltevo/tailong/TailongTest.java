/*
 * Checks the signing and verifying code three ways: it drives the console program TestKgsp twice
 * through queued input and counts its results, calls SvsSign and SvsVerify directly to get each
 * error code back, and reads PKCS#7 data and certificates through both SvsHelper classes.
 * makeFiles runs once before all tests and writes the shared files into a class-wide temporary
 * folder: erin's key store and certificate, a certificate of an unrelated key, and a data file.
 */
package com.meltevo.tailong;

import static org.junit.Assert.*;

import com.meltevo.kgsp.cert.TestPki;
import com.meltevo.kgsp.cert.X509CertGentor;
import com.meltevo.tailong.test.TestKgsp;

import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SvsSign and SvsVerify through the console TestKgsp, and both SvsHelpers. */
public class TailongTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static TestPki pki;
    private static String pfx, cer, otherCer, dataFile;

    @BeforeClass
    public static void makeFiles() throws Exception {
        // The subject set here is what helpersReadPkcs7AndCertificates reads back: CN erin and OU
        // sign, with no L.
        pki = new TestPki("CN=erin, OU=sign, O=meltevo, C=CN");
        pfx = pki.userPfx(tmp.getRoot(), "secret");
        // The name is passed without an extension, and the paths built next assume DER output gets
        // .cer appended and PEM output gets .pem.
        X509CertGentor.saveX509CertToFile(pki.userCert, X509CertGentor.CertFile_Der, tmp.getRoot() + "/erin");
        cer = tmp.getRoot() + "/erin.cer";
        // The certificate comes from a second TestPki, so it holds a different key and can't
        // verify erin's signatures.
        X509CertGentor.saveX509CertToFile(new TestPki("CN=frank").userCert, X509CertGentor.CertFile_Pem, tmp.getRoot() + "/frank");
        otherCer = tmp.getRoot() + "/frank.pem";
        dataFile = tmp.newFile("data.txt").getPath();
        FileOutputStream out = new FileOutputStream(dataFile);
        out.write("file to sign".getBytes());
        out.close();
    }

    @Test
    public void consoleRunsEveryCaseAndBothModes() throws Exception {
        LineInput in = new LineInput();
        // Both TestKgsp runs read from this one queue, one line per read, so the lines must be
        // queued in exactly the order the prompts ask for them.
        in.add("1");
        for (int i = 1; i <= 6; i++) {
            // Cases 3 and 6 get the data file's path instead of the text hello; every case then
            // gives the key store, its password, erin's certificate and Y.
            in.add(String.valueOf(i), (i == 3 || i == 6) ? dataFile : "hello", pfx, "secret", cer, "Y");
        }
        // This repeats case 1 but verifies against frank's certificate, and it is the run expected
        // to write the single error line to System.err.
        in.add("1", "hello", pfx, "secret", otherCer, "Y");
        in.add("7", "2", "hello", pfx, "secret", cer, "N");
        in.add("2", "5", "hello", pfx, "secret", cer, "3", "2", "N");
        String[] printed = in.run(() -> {
            TestKgsp.main(new String[0]);
            TestKgsp.main(new String[0]);
        });
        String text = printed[0];
        // 6 cases, then TestSignData after the invalid selection, then 3 threads x 2 runs
        assertEquals(text, 6 + 1 + 6, text.split("result:0", -1).length - 1);
        assertTrue(text.contains("Invalid Selection"));
        // System.err must hold exactly one line, the verify error from the case that used frank's
        // certificate.
        assertEquals(printed[1], "error:" + SvsVerify.ERROR_VERIFY, printed[1].trim());
    }

    @Test
    public void verifyReportsEachFailure() throws Exception {
        SvsSign sign = new SvsSign();
        sign.initSignCertAndKey(pfx, "secret");
        SvsVerify verify = new SvsVerify();
        verify.initSignCertFile(cer);
        byte[] data = "data".getBytes();

        assertEquals(SvsVerify.ERROR_VERIFY, verify.verifySign("changed".getBytes(), sign.signData(data)));
        assertEquals(SvsVerify.ERROR_FORMAT, verify.verifySign(data, null));
        assertEquals(SvsVerify.ERROR_FORMAT, verify.verifySign(data, "***"));
        String attached = sign.pkcs7SignData(data);
        assertEquals(SvsVerify.ERROR_ORIDATA, verify.verifyPkcs7Sign("changed".getBytes(), attached));
        // With null data, the attached signature still verifies and returns 0.
        assertEquals(0, verify.verifyPkcs7Sign(null, attached));
        assertEquals(SvsVerify.ERROR_VERIFY, verify.verifyPkcs7Sign("changed".getBytes(), sign.pkcs7DetachSignData(data)));
        // Cutting ten characters off the Base64 text leaves something that doesn't parse, which
        // counts as a format error rather than a verify error.
        assertEquals(SvsVerify.ERROR_FORMAT, verify.verifyPkcs7Sign(data, attached.substring(10)));
        assertEquals(SvsVerify.ERROR_FORMAT, verify.verifyFileSign(dataFile + ".missing", sign.signFile(dataFile)));
        // a certificate file that can't be read leaves no certificate to verify with
        verify.initSignCertFile(cer + ".missing");
        assertEquals(SvsVerify.ERROR_FORMAT, verify.verifyPkcs7Sign(null, attached));
        // The static verify, given the missing certificate path, also reports a format error.
        assertEquals(SvsVerify.ERROR_FORMAT, SvsVerify.verify(data, sign.signData(data), cer + ".missing"));
        try {
            sign.initSignCertAndKey(pfx, "");
            fail();
        } catch (SvsException e) {
            assertEquals("Password cannot be empty", e.getMessage());
        }
    }

    @Test
    public void helpersReadPkcs7AndCertificates() throws Exception {
        SvsSign sign = new SvsSign();
        sign.initSignCertAndKey(pfx, "secret");
        String p7 = sign.pkcs7SignData("helper data".getBytes());

        assertArrayEquals("helper data".getBytes(), com.meltevo.svs.SvsHelper.getOriData(p7));
        assertArrayEquals("helper data".getBytes(), SvsHelper.getOriData(p7));
        X509Certificate cert = com.meltevo.svs.SvsHelper.getCerts(p7)[0];
        assertEquals(pki.userCert, cert);
        assertEquals(pki.userCert, SvsHelper.getCerts(p7)[0]);

        // The svs helper returns an array and matches the lowercase attribute name, while this
        // package's helper returns a single String.
        assertArrayEquals(new String[] {"erin"}, com.meltevo.svs.SvsHelper.getSubjectInfo(cert, "cn"));
        assertEquals("sign", SvsHelper.getSubjectInfo(cert, "OU"));
        // An attribute that the subject lacks gives the empty string.
        assertEquals("", SvsHelper.getSubjectInfo(cert, "L"));

        assertEquals(cert, com.meltevo.svs.SvsHelper.base64DecodeCert(com.meltevo.svs.SvsHelper.base64EncodeCert(cert)));
        assertEquals(cert, SvsHelper.base64DecodeCert(SvsHelper.base64EncodeCert(cert)));
        try {
            // Valid Base64 that isn't PKCS#7 must throw the svs package's SvsException.
            com.meltevo.svs.SvsHelper.getOriData(SvsBase.base64Encode("not a p7".getBytes()));
            fail();
        } catch (com.meltevo.svs.SvsException e) {
            // not PKCS#7
        }
        try {
            // Input that isn't Base64 fails in this package's helper with a message that starts
            // with IOException.
            SvsHelper.getCerts("%%%");
            fail();
        } catch (SvsException e) {
            assertTrue(e.getMessage().startsWith("IOException"));
        }
    }
}
