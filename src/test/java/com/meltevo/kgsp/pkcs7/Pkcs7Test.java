/*
 * Checks both PKCS7SignUtil and PKCS7EnvelopUtil classes, the same-package one (part 001) and the
 * util.pkcs7 one (part 002), against a shared TestPki user. Attached and detached signatures must
 * verify, reject other data, and read back content and signer. Signatures and envelopes made by
 * one part open with the other. A DSA signer verifies in both parts. Envelopes open either in one
 * step or through the key, content and IV returned separately.
 */
package com.meltevo.kgsp.pkcs7;

import static org.junit.Assert.*;

import com.meltevo.kgsp.cert.PfxStore;
import com.meltevo.kgsp.cert.TestPki;
import com.meltevo.kgsp.cert.X509CertGentor;
import com.meltevo.kgsp.util.pkcs7.PKCS7EnvelopUtil.EnvelopResult;
import com.meltevo.kgsp.crypto.RSAUtil;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.security.auth.x500.X500Principal;

import org.junit.BeforeClass;
import org.junit.Test;

/** Both parts' PKCS7SignUtil and PKCS7EnvelopUtil. */
public class Pkcs7Test {
    private static TestPki pki;
    private static PfxStore store;
    /**
     * The same bytes are signed and sealed in every test.
     */
    private static final byte[] DATA = "pkcs7 data".getBytes();

    @BeforeClass
    public static void makePki() throws Exception {
        pki = new TestPki("CN=carol, O=meltevo, C=CN");
        // userStore holds the user certificate with its private key, used both to sign and to open
        // envelopes.
        store = pki.userStore();
    }

    @Test
    public void part001SignsVerifiesAndReadsBack() throws Exception {
        byte[] attached = PKCS7SignUtil.createSign(store, DATA);
        // A null data argument verifies against the content carried inside the attached signature.
        assertTrue(PKCS7SignUtil.verifySign(attached, null));
        assertTrue(PKCS7SignUtil.verifySign(attached, DATA));
        assertFalse(PKCS7SignUtil.verifySign(attached, "other".getBytes()));
        assertArrayEquals(DATA, PKCS7SignUtil.getOriData(attached));
        assertEquals(pki.userCert, PKCS7SignUtil.getSignCerts(attached)[0]);

        // A detached signature carries no content, so verifying it needs the data passed in.
        byte[] detached = PKCS7SignUtil.createDetachSign(store, DATA);
        assertTrue(PKCS7SignUtil.verifySign(detached, DATA));
        assertFalse(PKCS7SignUtil.verifySign(detached, "other".getBytes()));
        try {
            PKCS7SignUtil.verifySign("junk".getBytes(), DATA);
            fail();
        } catch (PKCS7Exception e) {
            // not DER
        }
        try {
            // An instance built with a null store fails on signing with a fixed message.
            new PKCS7SignUtil(null).createSign(DATA);
            fail();
        } catch (PKCS7Exception e) {
            assertEquals("Not find signer store", e.getMessage());
        }
    }

    @Test
    public void part002SignsVerifiesAndReadsBack() throws Exception {
        byte[] attached = com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.createSign(store, DATA);
        assertTrue(com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.verifySign(attached, DATA));
        assertFalse(com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.verifySign(attached, "other".getBytes()));
        assertArrayEquals(DATA, com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.getOriData(attached));
        assertEquals(pki.userCert, com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.getSignCerts(attached)[0]);

        byte[] detached = com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.createDetachSign(store, DATA);
        assertTrue(com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.verifySign(detached, DATA));
        assertFalse(com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.verifySign(detached, "other".getBytes()));
        // the other part's verifier reads this part's signature
        assertTrue(PKCS7SignUtil.verifySign(detached, DATA));
    }

    @Test
    public void bothPartsVerifyADsaSigner() throws Exception {
        // A DSA user key, certified by the shared RSA root, checks that signing and verifying in
        // both parts are not tied to RSA keys.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
        gen.initialize(1024);
        KeyPair dsa = gen.generateKeyPair();
        PfxStore issuer = new PfxStore();
        issuer.setCert(pki.rootCert);
        issuer.setKey(pki.rootPair.getPrivate());
        // The generator signs as the root because it is given a store holding the root certificate
        // and key.
        X509CertGentor gentor = new X509CertGentor(issuer);
        gentor.setSubjectDN("CN=dave, O=meltevo, C=CN");
        gentor.setSerialNumber(BigInteger.valueOf(1002));
        gentor.setValidPeriod(12);
        gentor.setPublicKey(dsa.getPublic());
        PfxStore dsaStore = new PfxStore();
        dsaStore.setCert(gentor.createX509Cert());
        dsaStore.setKey(dsa.getPrivate());

        assertTrue(PKCS7SignUtil.verifySign(PKCS7SignUtil.createSign(dsaStore, DATA), DATA));
        assertTrue(com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.verifySign(
                com.meltevo.kgsp.util.pkcs7.PKCS7SignUtil.createDetachSign(dsaStore, DATA), DATA));
    }

    @Test
    public void part001EnvelopeOpensWithTheRecipientKey() throws Exception {
        // The envelope is addressed to the user certificate, so its recipient is named by the
        // root's issuer name and serial 1001.
        byte[] env = PKCS7EnvelopUtil.createEnvelop(pki.userCert, DATA);
        assertArrayEquals(DATA, PKCS7EnvelopUtil.parseEnvelop(store, env));
        // the issuer is encoded as the certificate holds it, country first
        assertEquals(new X500Principal("CN=root, O=meltevo, C=CN"),
                new X500Principal(PKCS7EnvelopUtil.getRecipientIssuerDN(env).getEncoded()));
        assertEquals(BigInteger.valueOf(1001), PKCS7EnvelopUtil.getRecipientSN(env));
        try {
            // With a null store the envelope cannot be opened, and the failure carries its own
            // message.
            new PKCS7EnvelopUtil(null).parseEnvelop(env);
            fail();
        } catch (PKCS7Exception e) {
            assertEquals("not find decrypt store", e.getMessage());
        }
        PfxStore stranger = new PfxStore();
        stranger.setKey(X509CertGentor.generateRsaKeyPair(512).getPrivate());
        try {
            PKCS7EnvelopUtil.parseEnvelop(stranger, env);
            fail();
        } catch (PKCS7Exception e) {
            // another key cannot unwrap the content key; a smaller one fails on every run, where a
            // 1024-bit one would pass the PKCS#1 and PKCS#5 padding checks now and then
        }
    }

    @Test
    public void part002EnvelopeOpensInOneOrTwoSteps() throws Exception {
        // This is the one-step path of the util.pkcs7 class, using the same store.
        byte[] env = com.meltevo.kgsp.util.pkcs7.PKCS7EnvelopUtil.createEnvelop(pki.userCert, DATA);
        assertArrayEquals(DATA, com.meltevo.kgsp.util.pkcs7.PKCS7EnvelopUtil.parseEnvelop(store, env));
        assertEquals(BigInteger.valueOf(1001), com.meltevo.kgsp.util.pkcs7.PKCS7EnvelopUtil.getRecipientSN(env));
        assertTrue(com.meltevo.kgsp.util.pkcs7.PKCS7EnvelopUtil.getRecipientIssuerDN(env).toString().contains("CN=root"));

        com.meltevo.kgsp.util.pkcs7.PKCS7EnvelopUtil util = new com.meltevo.kgsp.util.pkcs7.PKCS7EnvelopUtil();
        EnvelopResult res = util.parseEnvelopKey(env);
        // The serial comes back as upper-case hex: 1001 is 0x3E9, padded to 03E9.
        assertEquals("03E9", res.cert_sn);
        // The two-step path first RSA-decrypts the wrapped content key with the user's private
        // key, then decrypts the content with that key and the returned IV.
        byte[] key = RSAUtil.privKeyDecrypt(store.getPrivKey(), res.envelop_key);
        assertArrayEquals(DATA, com.meltevo.kgsp.util.pkcs7.PKCS7EnvelopUtil.parseEnvelopData(key, res.envelop_content, res.envelop_ivparam));
        // decrypt gives the same plain data as parseEnvelopData for these inputs.
        assertArrayEquals(DATA, com.meltevo.kgsp.util.pkcs7.PKCS7EnvelopUtil.decrypt(key, res.envelop_content, res.envelop_ivparam));

        // an envelope of part 001 carries no IV and opens with the zero IV
        byte[] env001 = PKCS7EnvelopUtil.createEnvelop(pki.userCert, DATA);
        assertArrayEquals(DATA, com.meltevo.kgsp.util.pkcs7.PKCS7EnvelopUtil.parseEnvelop(store, env001));
        try {
            // A signed-data message has the wrong content type for the envelope parser.
            util.parseEnvelopKey(PKCS7SignUtil.createSign(store, DATA));
            fail();
        } catch (com.meltevo.kgsp.util.pkcs7.PKCS7Exception e) {
            assertTrue(e.getMessage().startsWith("illegal content type"));
        }
    }
}
