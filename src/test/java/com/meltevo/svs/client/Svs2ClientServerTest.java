/*
 * Runs Svs2ClientHelper's signing, verifying, envelope, key-encryption, certificate and config
 * calls over HTTP against a local SvsServerStub, and drives the console mains in the test package
 * through scripted input. One stub is started for the whole class, and its address is placed in
 * svs.service.addrs before the singleton helper is initialised with a second server that is then
 * stopped. Each test shares that helper, the SysUtil properties and the stub. Tests that change
 * the alias or the ribbon settings therefore leave state that later calls in the same JVM see.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.meltevo.stubs.SvsServerStub;
import com.meltevo.svs.client.Svs2ClientHelper.Cipher;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;
import com.meltevo.svs.client.test.CdbPkcs7SignTest;
import com.meltevo.svs.client.test.CdbPkcs7VerifyAndOriDataTest;
import com.meltevo.svs.client.test.CdbPkcs7VerifyOfHistoryTest;
import com.meltevo.svs.client.test.CdbPkcs7VerifyTest;
import com.meltevo.svs.client.test.TestSvs2Client;
import com.meltevo.svs.client.util.RibbonTemplate;
import com.meltevo.tailong.LineInput;
import com.meltevo.util.FileUtil;
import com.meltevo.util.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Svs2ClientHelper's server calls, through Ribbon and HTTP, against the signature server stand-in. */
public class Svs2ClientServerTest {
    /**
     * Shared by every test; its port is read back with getPort rather than fixed here, and
     * lastHeaders records what the latest request carried.
     */
    private static SvsServerStub stub;
    private static String addr;
    /**
     * Singleton, so the servers, headers and settings set by one test carry into the others.
     */
    private static final Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
    private static final byte[] DATA = "server data".getBytes();

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new SvsServerStub(0, "");
        addr = "127.0.0.1:" + stub.getPort();
        // Must be set before init, because init appends these configured addresses to the server
        // list (initAppendsTheConfiguredServersAndSendsHeaders shows the extra entry).
        SysUtil.getSysProperties().setProperty("svs.service.addrs", addr);
        // the first server stops once the client has found both alive: every call that meets it
        // must go on to the live one
        SvsServerStub dead = new SvsServerStub(0, "");
        // The trailing 3 ends up as a 3000 ms ReadTimeout, the same value
        // settingsAreWrittenIntoTheConfig reads after its own init with 3.
        assertTrue(helper.init("127.0.0.1", dead.getPort(), 3));
        dead.stop();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /**
     * Returns the whole subject DN, for example "CN=test", of a Base64 DER certificate parsed by
     * BouncyCastle.
     */
    private static String cn(String b64Cert) throws Exception {
        return new X509CertificateHolder(Base64.decode(b64Cert)).getSubject().toString();
    }

    @Test
    public void errorRepliesFreeTheirConnections() {
        // more error replies than the 50 connections a host may hold: each gives its own back
        RibbonTemplate template = RibbonTemplate.getInstance();
        // Sixty rounds against a limit of 50: if an error reply kept its connection, round 50
        // would be the first with none left and would fail or hang instead of getting 1211.
        for (int i = 0; i < 60; i++) {
            assertEquals("round " + i, 1211, template.postForJSONObject("/no/such/path", new JSONObject(), null).getIntValue("errorCode"));
        }
    }

    @Test
    public void initAppendsTheConfiguredServersAndSendsHeaders() throws Exception {
        // Both calls give false, one with no server arguments and one with an empty host.
        assertFalse(helper.initServers());
        assertFalse(helper.init("", "5000", "3"));
        assertTrue(helper.initServers(addr, addr));
        // Two addresses passed plus the one from svs.service.addrs: three comma-joined entries,
        // all equal here.
        assertEquals(addr + "," + addr + "," + addr, SysUtil.getSysProperties().getProperty("meltevo-client.ribbon.listOfServers"));
        helper.setHttpHeader("X-Svs-Test", "42");
        // Any call will do; it only has to succeed so that the stub records the headers of this
        // request.
        assertEquals(0, helper.cdbGetSignCert("test").m_errno);
        assertEquals("42", stub.lastHeaders.getFirst("X-Svs-Test"));
        assertEquals("42", helper.getHttpHeaders().get("X-Svs-Test"));
    }

    @Test
    public void rawSignaturesVerifyByAliasDnAndCertificate() throws Exception {
        // No digest argument, so the helper's default digest is used; the result is reused by the
        // verify checks below.
        SvsResultData signed = helper.cdbSignData(DATA, "test");
        assertEquals(signed.m_message, 0, signed.m_errno);
        assertEquals(0, helper.cdbVerifySign(DATA, signed.m_b64SignedData, "test").m_errno);
        // The signer can be named by alias or by DN, and both resolve to the same certificate.
        assertEquals(0, helper.cdbVerifySign(DATA, signed.m_b64SignedData, "CN=test").m_errno);
        String cert = helper.cdbGetVerifyCert("test").m_b64Cert;
        assertEquals(0, helper.cdbVerifySignByCert(DATA, signed.m_b64SignedData, cert).m_errno);
        // Changed data and the wrong key (sm2) give the same 2003.
        assertEquals(2003, helper.cdbVerifySign("changed".getBytes(), signed.m_b64SignedData, "test").m_errno);
        assertEquals(2003, helper.cdbVerifySign(DATA, signed.m_b64SignedData, "sm2").m_errno);

        SvsResultData sm2 = helper.cdbSignData(DATA, Svs2ClientHelper.DIGEST_ALGO_SM3, "sm2");
        assertEquals(0, helper.cdbVerifySign(DATA, Svs2ClientHelper.DIGEST_ALGO_SM3, sm2.m_b64SignedData, "sm2").m_errno);
        // This form takes no alias, yet its signature verifies under "test" on the next line.
        SvsResultData sha512 = helper.cdbSignData(DATA, Svs2ClientHelper.DIGEST_ALGO_SHA512);
        assertEquals(0, helper.cdbVerifySign(DATA, Svs2ClientHelper.DIGEST_ALGO_SHA512, sha512.m_b64SignedData, "test").m_errno);
        // The digest named at verify time must match the one used to sign, otherwise 2003.
        assertEquals(2003, helper.cdbVerifySign(DATA, Svs2ClientHelper.DIGEST_ALGO_SHA1, sha512.m_b64SignedData, "test").m_errno);

        // Each case below fails before any signature exists: an MD5 request on the sm2 key (2006),
        // an unknown alias (2002), a non-Base64 signature (2001), empty data (1208), and an empty
        // signature or null alias (1209).
        assertEquals(2006, helper.cdbSignData(DATA, Svs2ClientHelper.DIGEST_ALGO_MD5, "sm2").m_errno);
        assertEquals(2002, helper.cdbSignData(DATA, "nobody").m_errno);
        assertEquals(2001, helper.cdbVerifySign(DATA, "@@@@", "test").m_errno);
        assertEquals(1208, helper.cdbSignData(new byte[0], "test").m_errno);
        assertEquals(1209, helper.cdbVerifySign(DATA, "", "test").m_errno);
        assertEquals(1209, helper.cdbVerifySign(DATA, signed.m_b64SignedData, null).m_errno);
    }

    @Test
    public void attachedSignaturesVerifyAndHistoryIgnoresAllowListAndDate() throws Exception {
        SvsResultData signed = helper.cdbPkcs7Sign(DATA, "test");
        assertEquals(0, signed.m_errno);
        // The one-argument form returns the embedded data and the signer's certificate as well as
        // errno.
        SvsResultData verified = helper.cdbPkcs7Verify(signed.m_b64SignedData);
        assertEquals(0, verified.m_errno);
        assertArrayEquals(DATA, verified.m_originData);
        assertEquals("CN=test", cn(verified.m_b64Cert));
        assertEquals(0, helper.cdbPkcs7Verify(signed.m_b64SignedData, DATA).m_errno);
        // Supplying data that differs from the embedded data gives 1109; a Base64 string that is
        // not a PKCS#7 gives 1106.
        assertEquals(1109, helper.cdbPkcs7Verify(signed.m_b64SignedData, "changed".getBytes()).m_errno);
        assertEquals(1106, helper.cdbPkcs7Verify("bm90IGEgcDc=", DATA).m_errno);
        assertEquals(0, helper.cdbPkcs7VerifyOfHistory(signed.m_b64SignedData).m_errno);

        // The alias is given as a DN here; the same key is reached as "old" in the other tests.
        SvsResultData old = helper.cdbPkcs7Sign(DATA, "CN=old");
        assertEquals(0, old.m_errno);
        // The plain verify refuses this signer with 2004, while the history verify on the next
        // line accepts it.
        assertEquals(2004, helper.cdbPkcs7Verify(old.m_b64SignedData).m_errno);
        assertEquals(0, helper.cdbPkcs7VerifyOfHistory(old.m_b64SignedData).m_errno);
        assertEquals(1208, helper.cdbPkcs7Sign(DATA, "").m_errno);
        assertEquals(1209, helper.cdbPkcs7Verify("").m_errno);
    }

    @Test
    public void detachedSignaturesAndTheDeprecatedCalls() throws Exception {
        SvsResultData signed = helper.cdbPkcs7DetachSignEx(DATA, Svs2ClientHelper.DIGEST_ALGO_SHA1, "test");
        assertEquals(0, signed.m_errno);
        assertEquals(0, helper.cdbPkcs7DetachVerifyEx(signed.m_b64SignedData, Svs2ClientHelper.DIGEST_ALGO_SHA1, DATA).m_errno);
        // The verify call without a digest still detects changed data (2003).
        assertEquals(2003, helper.cdbPkcs7DetachVerifyEx(signed.m_b64SignedData, "changed".getBytes()).m_errno);
        SvsResultData old = helper.cdbPkcs7DetachSignEx(DATA, "old");
        assertEquals(2004, helper.cdbPkcs7DetachVerifyEx(old.m_b64SignedData, DATA).m_errno);
        assertEquals(0, helper.cdbPkcs7DetachVerifyOfHistory(old.m_b64SignedData, DATA).m_errno);
        // Null data for a detached verify gives 1209.
        assertEquals(1209, helper.cdbPkcs7DetachVerifyEx(signed.m_b64SignedData, null).m_errno);

        // The live system properties, so a removal or set here changes what the deprecated calls
        // read at once.
        Properties conf = SysUtil.getSysProperties();
        conf.remove("svs.service.cert.alias");
        // With svs.service.cert.alias absent, pkcs7DetachSign has no key to use and returns 1208.
        assertEquals(1208, helper.pkcs7DetachSign(DATA).m_errno);
        conf.setProperty("svs.service.cert.alias", "sm2");
        // The finally block removes the alias again so that sm2 does not stay the default for
        // other tests.
        try {
            SvsResultData sm2 = helper.pkcs7DetachSign(DATA);
            assertEquals(0, sm2.m_errno);
            assertEquals(0, helper.pkcs7DetachVerify(sm2.m_b64SignedData, DATA).m_errno);
            File file = File.createTempFile("detach", ".txt");
            Files.write(file.toPath(), DATA);
            SvsResultData fromFile = helper.pkcs7DetachSignFile(file.getPath());
            assertEquals(0, helper.pkcs7DetachVerify(fromFile.m_b64SignedData, DATA).m_errno);
            // A path that does not exist gives 1103 rather than an exception.
            assertEquals(1103, helper.pkcs7DetachSignFile(file.getPath() + ".missing").m_errno);
            // Also takes its key from svs.service.cert.alias, so the signature verifies under
            // "sm2".
            SvsResultData raw = helper.signDataBySM2(DATA);
            assertEquals(0, helper.cdbVerifySign(DATA, raw.m_b64SignedData, "sm2").m_errno);
        } finally {
            conf.remove("svs.service.cert.alias");
        }
    }

    @Test
    public void envelopesOpenBackToTheData() throws Exception {
        // A null algorithm takes the helper's default; each of the three must round-trip to DATA.
        String[] algs = {null, "3DES_CBC", "SM4_CBC"};
        for (String alg : algs) {
            SvsResultData env = helper.cdbPkcs7EvpEncrypt(DATA, "test", alg);
            assertEquals(env.m_message, 0, env.m_errno);
            SvsResultData opened = helper.cdbPkcs7EvpDecrypt(env.m_b64EvpData);
            assertEquals(0, opened.m_errno);
            assertArrayEquals(DATA, opened.m_originData);
        }
        // Encrypts to a certificate passed in directly rather than to an alias on the server.
        String sm2Cert = helper.cdbGetSignCert("sm2").m_b64Cert;
        SvsResultData env = helper.cdbPkcs7EvpEncryptByB64Cert(DATA, sm2Cert, "SM4_CBC");
        assertArrayEquals(DATA, helper.cdbPkcs7EvpDecrypt(env.m_b64EvpData).m_originData);

        // An unsupported algorithm (2006), an unknown alias (2002), a non-envelope input (2007),
        // and empty data or a null envelope (1101).
        assertEquals(2006, helper.cdbPkcs7EvpEncrypt(DATA, "test", "AES_CBC").m_errno);
        assertEquals(2002, helper.cdbPkcs7EvpEncrypt(DATA, "nobody").m_errno);
        assertEquals(2007, helper.cdbPkcs7EvpDecrypt("bm90IGFuIGVudmVsb3Bl").m_errno);
        assertEquals(1101, helper.cdbPkcs7EvpEncrypt(new byte[0], "test").m_errno);
        assertEquals(1101, helper.cdbPkcs7EvpDecrypt(null).m_errno);
    }

    @Test
    public void publicKeyEncryptionComesBackWithThePrivateKey() throws Exception {
        // Only the cipher's key is encrypted; privateKeyDecrypt rebuilds a Cipher, while
        // privateKeyDecryptEx returns the raw key bytes.
        Cipher cipher = helper.newCipher(Svs2ClientHelper.SM4_CBC);
        SvsResultData enc = helper.publicKeyEncrypt(cipher, "test");
        assertEquals(0, enc.m_errno);
        assertArrayEquals(cipher.key, helper.privateKeyDecrypt(enc.m_b64EvpData, "test").key);
        assertArrayEquals(cipher.key, helper.privateKeyDecryptEx(enc.m_b64EvpData, "CN=test"));

        // Encrypts DATA itself rather than a cipher key.
        SvsResultData sm2 = helper.publicKeyEncryptEx(DATA, "sm2");
        assertEquals(0, helper.privateKeyDecryptEx1(sm2.m_b64EvpData, "sm2").m_errno);
        assertArrayEquals(DATA, helper.privateKeyDecryptEx(sm2.m_b64EvpData, "sm2"));
        // the RSA ciphertext under the SM2 key: its C1 is a curve point only by a chance of about 2^-256
        assertEquals(2007, helper.privateKeyDecryptEx1(enc.m_b64EvpData, "sm2").m_errno);
        // A null cipher gives 1204 and a null alias gives 1101, but an empty ciphertext makes
        // privateKeyDecrypt return null instead of a result.
        assertEquals(1204, helper.publicKeyEncrypt(null, "test").m_errno);
        assertEquals(1101, helper.publicKeyEncryptEx(DATA, null).m_errno);
        assertNull(helper.privateKeyDecrypt("", "test"));
    }

    @Test
    public void certificatesExportFromMyCertsAndTheAllowList() throws Exception {
        // Export by alias or by DN works through both calls.
        assertEquals("CN=test", cn(helper.cdbGetSignCert("test").m_b64Cert));
        assertEquals("CN=sm2", cn(helper.cdbGetVerifyCert("CN=sm2").m_b64Cert));
        assertEquals("CN=old", cn(helper.cdbGetSignCert("old").m_b64Cert));
        // "old" is exported as a signing certificate but not as a verify certificate (2002).
        assertEquals(2002, helper.cdbGetVerifyCert("old").m_errno);
        // An empty or null alias gives 1210.
        assertEquals(1210, helper.cdbGetVerifyCert("").m_errno);
        assertEquals(1210, helper.cdbGetSignCert(null).m_errno);
    }

    @Test
    public void settingsAreWrittenIntoTheConfig() throws Exception {
        // Each setter rewrites this file, so it is read again after every change.
        File file = new File(SysUtil.getSysPath(), "conf/svsclient.properties");
        // Retries 2 with the value 3 give MaxAutoRetries 2 and ReadTimeout 6000.
        helper.setRetry(2, 3);
        assertEquals("2", read(file).getProperty("meltevo-client.ribbon.MaxAutoRetries"));
        assertEquals("6000", read(file).getProperty("meltevo-client.ribbon.ReadTimeout"));
        helper.setRetry(0, 3);
        // Seconds become milliseconds: 4 and 5 give 4000 and 5000.
        helper.setTimeout(4, 5);
        assertEquals("2", read(file).getProperty("meltevo-client.ribbon.MaxAutoRetries"));
        assertEquals("4000", read(file).getProperty("meltevo-client.ribbon.ConnectTimeout"));
        assertEquals("5000", read(file).getProperty("meltevo-client.ribbon.ReadTimeout"));
        // The 7 becomes MaxTotalConnections and the 3 becomes a 3000 ms ReadTimeout.
        assertTrue(helper.init("127.0.0.1", stub.getPort(), 3, 7, 9));
        assertEquals("7", read(file).getProperty("meltevo-client.ribbon.MaxTotalConnections"));
        assertEquals("3000", read(file).getProperty("meltevo-client.ribbon.ReadTimeout"));
        assertTrue(helper.initNoPool("127.0.0.1", stub.getPort(), 3));
        assertEquals("FALSE", read(file).getProperty("meltevo-client.ribbon.EnableConnectionPool"));
        // With the pool turned off, calls still reach the stub.
        assertEquals(0, helper.cdbGetSignCert("test").m_errno);
    }

    /**
     * Loads a fresh copy each time, so every assertion sees the file as last written.
     */
    private static Properties read(File file) throws Exception {
        Properties props = new Properties();
        InputStream in = new FileInputStream(file);
        props.load(in);
        in.close();
        return props;
    }

    @Test
    public void consoleRunsEveryTestClassAndTheMainsReachTheStandIn() throws Exception {
        // Real outputs made here are fed to the console cases that verify, decrypt or open them.
        String attached = helper.cdbPkcs7Sign("hello".getBytes(), "test").m_b64SignedData;
        String oldAttached = helper.cdbPkcs7Sign("hello".getBytes(), "old").m_b64SignedData;
        String detached = helper.cdbPkcs7DetachSignEx("hello".getBytes(), "test").m_b64SignedData;
        String oldDetached = helper.cdbPkcs7DetachSignEx("hello".getBytes(), "old").m_b64SignedData;
        String sig = helper.cdbSignData("hello".getBytes(), Svs2ClientHelper.DIGEST_ALGO_SHA256, "test").m_b64SignedData;
        String evp = helper.cdbPkcs7EvpEncrypt("hello".getBytes(), "test").m_b64EvpData;
        String raw = helper.publicKeyEncryptEx("hello".getBytes(), "test").m_b64EvpData;
        Cipher cipher = helper.newCipher(Svs2ClientHelper.DES3_CBC, Svs2ClientHelper.PADDING_PKCS7);
        String enc = helper.cipherEncrypt(cipher, "hello".getBytes()).m_b64EncData;
        String sm2Cert = Base64.toBase64String(FileUtil.readFileToByteArray(Svs2ClientLocalTest.SM2_CERT_FILE));

        // Supplies scripted lines as standard input to the code run inside it.
        LineInput in = new LineInput();
        // Row i holds the answers for menu entry i+1, in the order that entry asks for them.
        String[][] cases = {
            {"0", "aGVsbG8="}, {"0", "hello"}, {"0", "test"}, {"0", "test"}, {"0", "test", "0", "hello"},
            {"0", "hello", "0", detached}, {"0", "hello", "0", oldDetached}, {"0", evp}, {"0", "test", "0", "hello"},
            {"0", "test", "0", "hello"}, {"0", "hello", "0", attached}, {"0", oldAttached}, {"0", attached},
            {"0", "test", "0", "hello", "3"}, {"0", "test", "0", "hello", "3", "0", sig},
            {"0", new String(cipher.encode()), "0", "0", enc}, {"0", "hello", "2", "1", "2"}, {"0", "hello", "5"},
            {"1", "1", "1", "0"}, {"0", attached}, {"0", sm2Cert}, {"0", sm2Cert, "0", "1.2.86.21.1.3"},
            {"0", "test", "0", raw}, {"0", "test", "0", "hello"},
        };
        // For each entry: its menu number, then its answers, then Y to go on to the next.
        for (int i = 0; i < cases.length; i++) {
            in.add(String.valueOf(i + 1));
            in.add(cases[i]);
            in.add("Y");
        }
        // 99 produces the "Invalid Selection" line checked below, followed by 0.
        in.add("99", "0");
        // Element 0 of the returned array is the captured output that the assertions search.
        String out = in.run(() -> {
            TestSvs2Client.main(new String[0]);
        })[0];
        // A split with limit -1 keeps trailing pieces, so the piece count minus one is the match
        // count: 24, one per row of cases.
        assertEquals(24, out.split("======Start \\[", -1).length - 1);
        assertTrue(out.contains("result:hello"));
        assertTrue(out.contains("Invalid Selection"));
        // A fixed result string that one of the cases must print.
        assertTrue(out.contains("result:vsu/quZUi4vwz8rVonGDzRvmCTsczszDA9nGHQpkUmg="));
        assertTrue(out.contains("\"keyAlg\":\"SM2\""));
        // ParsePkcs7SignTest prints the signer's certificate
        assertTrue(out.contains("---cert------------------------\n{\"cn\":\"test\",\"dn\":\"CN=test\""));
        // 18 cases print an errno and every one is 0; 9 of them give back "hello"
        assertEquals(18, out.split("errno:", -1).length - 1);
        // The same count of 18 for "errno:" and "errno:0" means every printed errno is zero.
        assertEquals(18, out.split("errno:0", -1).length - 1);
        assertEquals(9, out.split("originData:hello", -1).length - 1);

        // No input lines are added, so these four mains run in order with no answers.
        out = new LineInput().run(() -> {
            CdbPkcs7SignTest.main(new String[0]);
            CdbPkcs7VerifyTest.main(new String[0]);
            CdbPkcs7VerifyAndOriDataTest.main(new String[0]);
            CdbPkcs7VerifyOfHistoryTest.main(new String[0]);
        })[0];
        // the GM/T sample is signed by a key the stand-in does not hold
        assertTrue(out.startsWith("errno:0"));
        // Exactly two 2004 results and one 2003 result appear across the four mains' output.
        assertEquals(2, out.split("errno:2004", -1).length - 1);
        assertEquals(1, out.split("errno:2003", -1).length - 1);
    }
}
