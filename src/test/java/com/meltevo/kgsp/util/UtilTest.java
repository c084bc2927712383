/*
 * Covers small utilities: SHA-1 digests and signature checks in AlgorithmUtil, TimeUtil's GMT
 * strings, X509NameUtil's DN parsing, UTF-8 to little-endian UTF-16 conversion, and LogUtil
 * writing only between init and clean.
 */
package com.meltevo.kgsp.util;

import static org.junit.Assert.*;

import com.meltevo.kgsp.cert.TestPki;
import com.meltevo.kgsp.cert.X509NameUtil;
import com.meltevo.kgsp.crypto.SignUtil;
import com.meltevo.kgsp.util.encoders.UTF82Unicode;
import com.meltevo.kgsp.util.log.LogUtil;
import com.meltevo.tailong.LineInput;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Name;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
    /**
     * A fresh temporary folder is made for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void algorithmUtilDigestsAndVerifies() throws Exception {
        byte[] data = "abc".getBytes();
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), AlgorithmUtil.disestSHA1(data));
        // Offset 1 and length 3 pick abc out of xabcx, so both digests match.
        assertArrayEquals(AlgorithmUtil.disestSHA1(data), AlgorithmUtil.disestSHA1("xabcx".getBytes(), 1, 3));
        TestPki pki = new TestPki("CN=gina");
        byte[] sig = SignUtil.sha1WithRsaSign(data, pki.userPair.getPrivate());
        assertTrue(AlgorithmUtil.verifySignature(data, sig, pki.userCert.getPublicKey()));
        // Changing one byte of the data makes the same signature fail.
        assertFalse(AlgorithmUtil.verifySignature("abd".getBytes(), sig, pki.userCert.getPublicKey()));
    }

    @Test
    public void mainsOfTimeAndNameUtilsRun() throws Exception {
        String out = new LineInput().run(() -> {
            TimeUtil.main(new String[0]);
            X509NameUtil.main(new String[0]);
        })[0];
        assertTrue(out, out.contains(" GMT"));
        assertTrue(out, out.contains("OU=test,CN=root"));

        // The parser accepts no space after the comma; formatting adds that space and the GMT
        // suffix.
        Date d = TimeUtil.gmtStringToDate("Sat,12 Dec 2026 10:00:00");
        assertEquals("Sat, 12 Dec 2026 10:00:00 GMT", TimeUtil.dateToGMTString(d));
        X509Name dn = X509NameUtil.toX509Name("CN=a, CN=b, OU=dev, O=meltevo");
        // Repeated CN values come back in reverse input order: CN=a, CN=b gives b then a.
        assertArrayEquals(new String[] {"b", "a"}, X509NameUtil.getCn(dn));
        assertArrayEquals(new String[] {"dev"}, X509NameUtil.getOu(dn));
        assertArrayEquals(new String[] {"meltevo"}, X509NameUtil.getO(dn));
        try {
            // Text without an equals sign is rejected with IllegalArgumentException.
            X509NameUtil.toX509Name("no equals sign");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("badly formated directory string", e.getMessage());
        }
    }

    @Test
    public void utf8BecomesLittleEndianUnicode() throws Exception {
        byte[] ucs = UTF82Unicode.UTF8_TO_UNICODE("A\u00e9\u4e2d".getBytes("UTF-8"));
        // Each character becomes two bytes, low byte first: A maps to 41 00, é to E9 00, and
        // U+4E2D to 2D 4E.
        assertArrayEquals("A\u00e9\u4e2d".getBytes("UTF-16LE"), ucs);
    }

    @Test
    public void logUtilWritesItsFile() throws Exception {
        File log = new File(tmp.getRoot(), "svsc.log");
        // Calls made before init and after clean must leave no trace in the file.
        LogUtil.info("before init");
        LogUtil.init(log.getPath());
        LogUtil.info("logged info");
        LogUtil.warn("logged warn");
        LogUtil.error("logged error");
        LogUtil.clean();
        LogUtil.info("after clean");
        // rotating over 10 files, FileHandler adds the generation number to the name
        String text = new String(Files.readAllBytes(new File(log.getPath() + ".0").toPath()), "UTF-8");
        assertTrue(text, text.contains("INFO logged info"));
        assertTrue(text, text.contains("WARNING logged warn"));
        assertTrue(text, text.contains("SEVERE logged error"));
        assertFalse(text.contains("before init") || text.contains("after clean"));
    }
}
