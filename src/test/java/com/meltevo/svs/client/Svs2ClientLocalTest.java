/*
 * Tests the Svs2ClientHelper jobs that need no server. These cover 3DES and SM4 CBC ciphers in
 * byte and stream form with zero and PKCS#7 padding, plus their error codes, and numbered digests
 * against JDK and DigestUtlis results. They also check the SM3-with-SM2 digest against a real SM2
 * signature, PKCS#7 and certificate parsing including a GM/T signature and an SM2 certificate
 * file, base64 formatting, and reading and updating the properties file under SVS_CLIENT along
 * with the log file it writes.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.*;

import com.meltevo.kgsp.cert.TestPki;
import com.meltevo.kgsp.pkcs7.PKCS7SignUtil;
import com.meltevo.svs.client.Svs2ClientHelper.Cipher;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;
import com.meltevo.svs.client.conf.Svs2ClientConfig;
import com.meltevo.svs.client.test.DigestTest;
import com.meltevo.svs.client.test.ParseX509CertTest;
import com.meltevo.svs.client.test.parseX509CertExtensionByOidTest;
import com.meltevo.tailong.LineInput;
import com.meltevo.util.DigestUtlis;
import com.meltevo.util.FileUtil;
import com.meltevo.util.SysUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/** The local jobs of Svs2ClientHelper: ciphers, digests, PKCS#7 and certificate parsing, base64, config. */
public class Svs2ClientLocalTest {
    /** The GM/T 0010 attached signature of "123" from CdbPkcs7VerifyTest. */
    static final String GMT_P7 = "MIICqAYKKoEcz1UGAQQCAqCCApgwggKUAgEBMQ4wDAYIKoEcz1UBgxEFADATBgoqgRzPVQYBBAIBoAUEAzEyM6CCAcMwggG/MIIBYqADAgECAgx/2QAAAAABrcwitHswDAYIKoEcz1UBg3UFADArMQswCQYDVQQGEwJDTjEcMBoGA1UEAwwTS09BTCBURVNUIFNVQkNBX1NNMjAeFw0yMTA0MTExNjAwMDBaFw0yMjA0MTIxNTU5NTlaMA8xDTALBgNVBAMMBHRlc3QwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQ30/8+ydXXIkzLtQcZ/s99n9kulWL1WYedY387v1hO5E3/mtcO2LB8f93EmAqwzKp1lwVqqOgArfZYyN5RDJfgo4GFMIGCMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDAOBgNVHQ8BAf8EBAMCAMAwEQYJYIZIAYb4QgEBBAQDAgCAMB8GA1UdIwQYMBaAFPgbgE9SzYOXlEQefP1JvYuvLe9QMB0GA1UdDgQWBBSyfxGff2DC0LAQM/xETFg4WTnfdDAMBggqgRzPVQGDdQUAA0kAMEYCIQD/q+7rvNSABB9s2A0cobSmcSjRFquxvKPI7bIdNwQjpwIhAMBPSuQyNUtCAQVXvLqisixRmVc78fgpeLXCVGcIpucEMYGiMIGfAgEBMDswKzELMAkGA1UEBhMCQ04xHDAaBgNVBAMME0tPQUwgVEVTVCBTVUJDQV9TTTICDH/ZAAAAAAGtzCK0ezAMBggqgRzPVQGDEQUAMA0GCSqBHM9VAYItAQUABEAUMARMdhhic74OGf5SmvHubuTjXXI4aDk0FS6D58wgUuS0B9LzZ+6lpcbxCIHycJ1MSF+3mJemdss8K7Su7gx/";
    /**
     * The SM2 certificate is read from the test-data folder, relative to the working directory.
     */
    static final String SM2_CERT_FILE = "./test-data/\u89e3\u6790\u8bc1\u4e66\u6269\u5c55\u9879-SM2.cer";

    /**
     * One shared helper from getInstance serves every test.
     */
    private final Svs2ClientHelper helper = Svs2ClientHelper.getInstance();

    @Test
    public void ciphersRoundTripInBothFormsAndPaddings() throws Exception {
        // 25 bytes is a multiple of neither the 8-byte 3DES block nor the 16-byte SM4 block, so
        // every case pads a partial block.
        byte[] data = "cipher text of 25 bytes!!".getBytes();
        for (String alg : new String[] {Svs2ClientHelper.DES3_CBC, Svs2ClientHelper.SM4_CBC}) {
            for (String pad : new String[] {Svs2ClientHelper.PADDING_ZERO, Svs2ClientHelper.PADDING_PKCS7}) {
                Cipher cipher = helper.newCipher(alg, pad);
                SvsResultData enc = helper.cipherEncrypt(cipher, data);
                // The cipher calls report failure through m_errno; 0 means success.
                assertEquals(0, enc.m_errno);
                ByteArrayOutputStream sealed = new ByteArrayOutputStream();
                assertEquals(0, helper.cipherEncrypt(cipher, new ByteArrayInputStream(data), sealed).m_errno);
                // With either padding, the sealed stream comes out as a whole number of blocks.
                assertEquals(0, sealed.size() % cipher.blockLen);

                // each form opens the other's output
                Cipher copy = cipher.decode(cipher.encode());
                assertArrayEquals(cipher.key, copy.key);
                // The byte-array decrypt takes base64 text, made here from the stream output, plus
                // the algorithm name.
                SvsResultData dec = helper.cipherDecrypt(copy, Base64.toBase64String(sealed.toByteArray()), alg);
                assertEquals(alg + pad, 0, dec.m_errno);
                assertArrayEquals(alg + pad, data, dec.m_originData);
                ByteArrayOutputStream opened = new ByteArrayOutputStream();
                // The stream decrypt takes raw bytes instead, so the byte-array result's base64 is
                // decoded first.
                assertEquals(0, helper.cipherDecrypt(cipher, new ByteArrayInputStream(Base64.decode(enc.m_b64EncData)), opened).m_errno);
                assertArrayEquals(alg + pad, data, opened.toByteArray());
            }
        }
        // SM4 with a whole block: the byte[] and stream forms give the same ciphertext
        Cipher sm4 = helper.newCipher(Svs2ClientHelper.SM4_CBC, Svs2ClientHelper.PADDING_PKCS7);
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        helper.cipherEncrypt(sm4, new ByteArrayInputStream(new byte[16]), sealed);
        // With 16 input bytes, PKCS#7 adds a whole 16-byte block, so each form gives 32 bytes of
        // ciphertext and both must match.
        assertEquals(helper.cipherEncrypt(sm4, new byte[16]).m_b64EncData, new String(Base64.encode(sealed.toByteArray())));
        // 3DES with a fixed key, as openssl enc -des-ede3-cbc -iv 0 gives it
        Cipher des = helper.newCipher(Hex.decode("0102030405060708090a0b0c0d0e0f101112131415161718"), Svs2ClientHelper.DES3_CBC, Svs2ClientHelper.PADDING_PKCS7);
        // 15 bytes plus one byte of padding make two 8-byte blocks, 16 bytes in all, which base64
        // renders as these 24 characters.
        assertEquals("5CrupX1Awap8JD7g+0bw2g==", helper.cipherEncrypt(des, "helloworld15byt".getBytes()).m_b64EncData);
    }

    @Test
    public void cipherErrorCodes() throws Exception {
        Cipher cipher = helper.newCipher(Svs2ClientHelper.DES3_CBC, "PADDING_NONE");
        // An unknown padding name still builds a cipher, but encrypting one byte then fails with
        // 1206 in both forms.
        assertEquals(1206, helper.cipherEncrypt(cipher, "x".getBytes()).m_errno);
        assertEquals(1206, helper.cipherEncrypt(cipher, new ByteArrayInputStream(new byte[1]), new ByteArrayOutputStream()).m_errno);
        // An empty key or an unknown algorithm name gives no cipher at all.
        assertNull(helper.newCipher(new byte[0], Svs2ClientHelper.DES3_CBC, Svs2ClientHelper.PADDING_ZERO));
        assertNull(helper.newCipher("AES_CBC", Svs2ClientHelper.PADDING_ZERO));
        // A null cipher, or a cipher whose key was cleared, gives 1204.
        assertEquals(1204, helper.cipherEncrypt(null, "x".getBytes()).m_errno);
        cipher.key = null;
        assertEquals(1204, helper.cipherDecrypt(cipher, "AAAA", Svs2ClientHelper.DES3_CBC).m_errno);
        Cipher good = helper.newCipher(Hex.decode("0102030405060708090a0b0c0d0e0f101112131415161718"), Svs2ClientHelper.DES3_CBC, Svs2ClientHelper.PADDING_PKCS7);
        // Text that is not base64 gives 1112; null is passed for the algorithm name here.
        assertEquals(1112, helper.cipherDecrypt(good, "not*base64", null).m_errno);
        // fixed keys: "x" under good opens under other to a last byte of 0x41, outside the pad range
        Cipher other = helper.newCipher(Hex.decode("1112131415161718191a1b1c1d1e1f202122232425262728"), Svs2ClientHelper.DES3_CBC, Svs2ClientHelper.PADDING_PKCS7);
        assertEquals(1203, helper.cipherDecrypt(other, helper.cipherEncrypt(good, "x".getBytes()).m_b64EncData, null).m_errno);
    }

    @Test
    public void digestsMatchTheReferenceAlgorithms() throws Exception {
        byte[] data = "abc".getBytes();
        // Codes 1 to 4 select MD5, SHA-1, SHA-256 and SHA-512; DigestUtlis takes the name without
        // the hyphen, such as SHA1.
        String[][] algs = {{"1", "MD5"}, {"2", "SHA-1"}, {"3", "SHA-256"}, {"4", "SHA-512"}};
        for (String[] a : algs) {
            byte[] expected = MessageDigest.getInstance(a[1]).digest(data);
            assertArrayEquals(a[1], expected, Svs2ClientHelper.digest(data, Integer.parseInt(a[0])));
            assertArrayEquals(a[1], expected, DigestUtlis.digest(data, a[1].replace("-", "")));
        }
        // This is the standard SM3 test vector for abc.
        byte[] sm3 = Hex.decode("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0");
        assertArrayEquals(sm3, Svs2ClientHelper.digest(data, Svs2ClientHelper.DIGEST_ALGO_SM3));
        assertArrayEquals(sm3, DigestUtlis.digest(data, "SM3"));
        // The one-argument digest gives the same result as SHA-1.
        assertArrayEquals(Svs2ClientHelper.digest(data, Svs2ClientHelper.DIGEST_ALGO_SHA1), Svs2ClientHelper.digest(data));
        File f = File.createTempFile("digest", ".txt");
        Files.write(f.toPath(), data);
        assertArrayEquals(sm3, DigestUtlis.digest(f.getPath(), "SM3"));
        // A missing file gives null, not an exception.
        assertNull(DigestUtlis.digest(f.getPath() + ".missing", "SM3"));
        // a stream that fails part way gives no digest; one that fails to close still gives it
        InputStream cut = new InputStream() {
            private int n;
            public int read() throws IOException {
                // Two bytes come back before the third read throws.
                if (n++ < 2) {
                    return 'a';
                }
                throw new IOException("cut");
            }
        };
        assertNull(DigestUtlis.digest(cut, new SM3Digest()));
        assertArrayEquals(sm3, DigestUtlis.digest(new ByteArrayInputStream(data) {
            public void close() throws IOException {
                throw new IOException("close");
            }
        }, new SM3Digest()));
        try {
            // Null data throws with code 1101.
            Svs2ClientHelper.digest(null, 1);
            fail();
        } catch (Svs2ClientException e) {
            assertEquals(1101, e.getErrorNo());
        }
        String out = new LineInput().run(() -> {
            DigestTest.main(new String[0]);
        })[0];
        // The main prints its result line ten times; the count is the number of split pieces minus
        // one.
        assertEquals(10, out.split("result:JJS1AYdHgaEXUM\\+/tAq\\+s1ORVinbrJhAEtuAD\\+uD0xU=", -1).length - 1);
        // a binary file is digested as its bytes
        byte[] binary = {0, (byte) 0xff, 'A'};
        File bin = File.createTempFile("digest", ".bin");
        Files.write(bin.toPath(), binary);
        LineInput in = new LineInput();
        // The queued lines are the answers DigestTest.input reads in turn.
        in.add("1", bin.getPath(), "5");
        out = in.run(() -> {
            DigestTest test = new DigestTest();
            test.input();
            test.done();
            test.output();
        })[0];
        // The expected value is the SM3 of the three raw bytes, the 0x00 and 0xFF included.
        assertTrue(out, out.contains("result:" + Base64.toBase64String(DigestUtlis.digest(binary, "SM3"))));
    }

    @Test
    public void sm3WithSm2DigestIsTheSm2SignedValue() throws Exception {
        // an SM2 key pair and a certificate for its public key's algorithm check
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters dom = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN());
        // 255 random bits plus one gives a d between 1 and 2^255, which lies inside 1 to n-1 for
        // this curve.
        BigInteger d = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
        ECPublicKeyParameters pub = new ECPublicKeyParameters(dom.getG().multiply(d).normalize(), dom);
        byte[] msg = "sm2 message".getBytes();
        // SM2Signer hashes with the default id 1234567812345678, the same as Sm3WithSm2's default,
        // so both arrive at the same e.
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d, dom), new SecureRandom()));
        signer.update(msg, 0, msg.length);
        // generateSignature returns DER, which StandardDSAEncoding splits into r and s.
        BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(dom.getN(), signer.generateSignature());

        MessageDigest digest = new com.meltevo.util.digest.Sm3WithSm2(pub);
        digest.update(msg);
        BigInteger e = new BigInteger(1, digest.digest());
        // GB/T 32918 verification: R = (e + x1) mod n, (x1, y1) = sG + (r + s)P
        BigInteger t = rs[0].add(rs[1]).mod(dom.getN());
        ECPoint p = dom.getG().multiply(rs[1]).add(pub.getQ().multiply(t)).normalize();
        assertEquals(rs[0], e.add(p.getAffineXCoord().toBigInteger()).mod(dom.getN()));
        // digest() resets to Z again, so a second message gives the same value
        digest.update(msg);
        assertEquals(e, new BigInteger(1, digest.digest()));
    }

    @Test
    public void createDigestTakesOnlySm2Certificates() throws Exception {
        // The certificate goes to createDigest as base64 of its DER bytes.
        String sm2 = Base64.toBase64String(FileUtil.readFileToByteArray(SM2_CERT_FILE));
        MessageDigest digest = Svs2ClientHelper.createDigest("SM3WITHSM2", sm2);
        X509CertificateHolder holder = new X509CertificateHolder(Base64.decode(sm2));
        ECPublicKeyParameters pub = (ECPublicKeyParameters) PublicKeyFactory.createKey(holder.getSubjectPublicKeyInfo());
        // With the default id passed explicitly, the reference digest must equal the helper's.
        MessageDigest ref = new com.meltevo.util.digest.Sm3WithSm2("1234567812345678", pub);
        assertArrayEquals(ref.digest("m".getBytes()), digest.digest("m".getBytes()));
        // A different user id changes Z, and with it the digest of the same message.
        assertFalse(java.util.Arrays.equals(ref.digest("m".getBytes()), new com.meltevo.util.digest.Sm3WithSm2("other", pub).digest("m".getBytes())));

        String rsa = Base64.toBase64String(new TestPki("CN=rsa").userCert.getEncoded());
        // An RSA certificate gives 1113, text that is not a certificate gives 1107, and null gives
        // 1101.
        assertErrno(1113, rsa);
        assertErrno(1107, "bm90IGEgY2VydA==");
        assertErrno(1101, null);
    }

    /**
     * Fails the test unless createDigest throws with the given code.
     */
    private static void assertErrno(int errno, String cert) {
        try {
            Svs2ClientHelper.createDigest(Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2, cert);
            fail();
        } catch (Svs2ClientException e) {
            assertEquals(errno, e.getErrorNo());
        }
    }

    @Test
    public void parsePkcs7SignReadsBothPartsAndTheGmtForm() throws Exception {
        TestPki pki = new TestPki("CN=henry, O=meltevo");
        byte[] p7 = PKCS7SignUtil.createSign(pki.userStore(), "p7 data".getBytes());
        SvsResultData res = helper.parsePkcs7Sign(Base64.toBase64String(p7));
        // An attached part 001 signature yields its content, the signer certificate in base64, and
        // the algorithm name RSA1024 for TestPki's 1024-bit key.
        assertEquals(0, res.m_errno);
        assertArrayEquals("p7 data".getBytes(), res.m_originData);
        assertEquals(Base64.toBase64String(pki.userCert.getEncoded()), res.m_b64Cert);
        assertEquals("RSA1024", res.m_signAlg);

        byte[] detached = com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.createDetachSign(pki.userStore(), "p7 data".getBytes());
        res = helper.parsePkcs7Sign(Base64.toBase64String(detached));
        assertEquals(0, res.m_errno);
        // A detached signature parses without error but carries no original data.
        assertNull(res.m_originData);

        res = helper.parsePkcs7Sign(GMT_P7);
        // The GM/T attached form parses too, giving its content and certificate.
        assertEquals(0, res.m_errno);
        assertArrayEquals("123".getBytes(), res.m_originData);
        assertNotNull(res.m_b64Cert);

        // Bytes that are not PKCS#7 and text that is not base64 both give 1106, as does
        // cdbPkcs7Verify on bad text; null gives 1101.
        assertEquals(1106, helper.parsePkcs7Sign("bm90IGEgcDc=").m_errno);
        assertEquals(1106, helper.parsePkcs7Sign("***").m_errno);
        assertEquals(1106, helper.cdbPkcs7Verify("***", "123".getBytes()).m_errno);
        assertEquals(1101, helper.parsePkcs7Sign(null).m_errno);
    }

    @Test
    public void certificatesParseByTagOidAndExtension() throws Exception {
        TestPki pki = new TestPki("CN=ivy, O=meltevo, C=CN");
        String rsa = Base64.toBase64String(pki.userCert.getEncoded());
        Svs2ClientHelper.CertInfo info = helper.parseX509Cert(pki.userCert.getEncoded());
        assertEquals("ivy", info.cn);
        assertEquals("RSA", info.keyAlg);
        // The tag sn gives decimal 1001, and SN_HEX gives lower-case hex 03e9; 0x3E9 is 1001.
        assertEquals("1001", helper.parseX509Cert(rsa, "sn"));
        assertEquals("03e9", helper.parseX509Cert(rsa, "SN_HEX"));
        // Names come back comma-joined without spaces, country first, the reverse of the order
        // given to TestPki.
        assertEquals("C=CN,O=meltevo,CN=ivy", helper.parseX509Cert(rsa, "DN"));
        assertEquals("C=CN,O=meltevo,CN=root", helper.parseX509Cert(rsa, "ISSUER"));
        assertEquals("RSA", helper.parseX509Cert(rsa, "KEYALG"));
        // An unknown tag, or bytes that are not a certificate, give null.
        assertNull(helper.parseX509Cert(rsa, "NOPE"));
        assertNull(helper.parseX509Cert("bm90IGEgY2VydA==", "CN"));

        String sm2 = Base64.toBase64String(FileUtil.readFileToByteArray(SM2_CERT_FILE));
        assertEquals("SM2", helper.parseX509Cert(sm2, "KEYALG"));
        assertEquals("SM2 test", helper.parseX509Cert(sm2, "CN"));
        // Both extension lookups by OID return the same bytes, and an OID the certificate lacks
        // gives null from both.
        byte[] ext = helper.parseX509CertExtensionByOid(sm2, "1.2.86.21.1.3");
        assertArrayEquals(ext, helper.parseX509CertExt(sm2, "1.2.86.21.1.3"));
        // The assertion skips the first two bytes of the value and reads the rest as text.
        assertEquals("9112345678ABCDEF", new String(ext, 2, ext.length - 2));
        assertNull(helper.parseX509CertExtensionByOid(sm2, "1.2.3.4"));
        assertNull(helper.parseX509CertExt(sm2, "1.2.3.4"));

        // Both test mains run with their output captured, which must contain the keyAlg JSON field
        // and the extension text.
        String out = new LineInput().run(() -> {
                    ParseX509CertTest.main(new String[0]);
                    parseX509CertExtensionByOidTest.main(new String[0]);
        })[0];
        assertTrue(out, out.contains("\"keyAlg\":\"SM2\""));
        assertTrue(out, out.contains("9112345678ABCDEF"));
    }

    @Test
    public void base64FormatAddsPaddingAndRejectsBadCharacters() throws Exception {
        // Spaces around the text and a newline inside it are ignored when decoding.
        assertArrayEquals("hi".getBytes(), Svs2ClientHelper.base64Decode(" aG\nk= ".replace("\\n", "\n").getBytes()));
        assertEquals("aGk=", new String(Svs2ClientHelper.base64Encode("hi".getBytes())));
        // Missing padding is added: three characters get one '=', and a newline is kept without
        // counting toward the length.
        assertEquals("aGk=", Svs2ClientHelper.b64SignedDataFormat("aGk"));
        assertEquals("aG\nk=", Svs2ClientHelper.b64SignedDataFormat("aG\nk"));
        try {
            // A character outside the base64 alphabet gives 1112.
            Svs2ClientHelper.b64SignedDataFormat("aG*k");
            fail();
        } catch (Svs2ClientException e) {
            assertEquals(1112, e.getErrorNo());
        }
    }

    @Test
    public void configIsWrittenReadAndUpdatedWithItsComments() throws Exception {
        // SVS_CLIENT must name a directory under the build's target folder that holds
        // conf/svsclient.properties.
        File conf = new File(System.getenv("SVS_CLIENT"), "conf/svsclient.properties");
        assertTrue(conf.getPath().contains("target"));
        assertNotNull(SysUtil.getSysProperties());
        assertTrue(conf.exists());
        assertEquals("default", SysUtil.getSysConfig("svs.service.name"));
        // updateSysConfig returns 0 on success, and the new value is read back at once.
        assertEquals(0, SysUtil.updateSysConfig("svs.test.key", "first"));
        assertEquals("first", SysUtil.getSysConfig("svs.test.key"));
        // A value holding spaces and an equals sign survives a write and a read.
        assertEquals(0, SysUtil.updateSysConfig("svs.test.key", "value = 1"));
        assertEquals("value = 1", SysUtil.getSysConfig("svs.test.key"));
        // The file is ISO-8859-1 text; the comments above each key stay in place, and a new key is
        // appended at the end.
        String text = new String(Files.readAllBytes(conf.toPath()), "ISO-8859-1");
        assertTrue(text, text.contains("#Example:127.1.1.1:5000,svs.example:5000\nsvs.service.addrs="));
        assertTrue(text, text.contains("#Whether to verify crl\nsvs.service.crl.flag=true"));
        assertTrue(text, text.endsWith("svs.test.key=value = 1\n"));
        java.util.Properties fresh = new java.util.Properties();
        // A plain Properties load of the written text must also see the value, so the file stays
        // in standard form.
        fresh.load(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
        assertEquals("value = 1", fresh.getProperty("svs.test.key"));
        // Updating a file that does not exist gives -1.
        assertEquals(-1, SysUtil.updateProperties(conf.getPath() + ".missing", "k", "v"));
        // another file is read and written on its own
        File other = new File(conf.getParentFile(), "other.properties");
        Files.write(other.toPath(), "k=1\n".getBytes("ISO-8859-1"));
        assertEquals("1", SysUtil.getProperties(other.getPath(), "k"));
        // updateProperties1 adds k2 next to k, leaving two entries.
        assertEquals(0, SysUtil.updateProperties1(other.getPath(), "k2", "2"));
        java.util.Properties written = new java.util.Properties();
        written.load(new ByteArrayInputStream(Files.readAllBytes(other.toPath())));
        assertEquals(2, written.size());
        // Writing the other file leaves the system config unchanged.
        assertEquals("default", SysUtil.getSysConfig("svs.service.name"));

        // The client config supplies the load balancer's ping class name by default.
        assertEquals("com.meltevo.svs.client.util.loadbalancer.KoalPingUrl",
            new Svs2ClientConfig().getProperties().getProperty("meltevo-client.ribbon.NFLoadBalancerPingClassName"));

        File log = new File(System.getenv("SVS_CLIENT"), "logs/sub/svsclient.log");
        helper.setLogFile(log.getPath());
        helper.newCipher(Svs2ClientHelper.SM4_CBC);
        helper.setLogFile(null);
        // After setLogFile(null), the file is read under its name with a .0 suffix and must record
        // the algorithm name of the cipher created above.
        String logged = new String(Files.readAllBytes(new File(log.getPath() + ".0").toPath()), "UTF-8");
        assertTrue(logged, logged.contains("==>algName: SM4_CBC"));
    }
}
