/*
 * Exercises the certificate layer against one shared TestPki. Both PfxStore classes load, sign,
 * decrypt and re-save a user PFX, and refuse empty or wrong passwords. X509CertGentor and
 * X509CertParser round-trip a certificate through DER, Base64 and PEM files. X509CertVerifier's
 * chain, trust, validity, signature and usage checks must return the expected codes.
 */
package com.meltevo.kgsp.cert;

import static org.junit.Assert.*;

import com.meltevo.kgsp.crypto.RSAUtil;
import com.meltevo.kgsp.crypto.SignUtil;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertTest {
    /**
     * One temporary folder serves the whole class and is removed after the last test; userPfx
     * writes user.pfx there on each call, overwriting the previous file.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static TestPki pki;

    /**
     * The PKI is built once before any test, so every test sees the same root and user
     * certificates.
     */
    @BeforeClass
    public static void makePki() throws Exception {
        pki = new TestPki("CN=alice, OU=dev, O=meltevo, C=CN");
    }

    @Test
    public void pfxStoresLoadSignEncryptAndSave() throws Exception {
        String path = pki.userPfx(tmp.getRoot(), "secret");
        byte[] data = "hello pfx".getBytes();

        PfxStore kgsp = new PfxStore(path, "secret");
        assertEquals("RSA", kgsp.getAlgorithm());
        assertTrue(kgsp.isMatched());
        // The store's signature must verify as SHA1withRSA under the user certificate's public
        // key.
        assertTrue(SignUtil.sha1WithRsaVerify(data, kgsp.signData(data), pki.userCert.getPublicKey()));
        // Encrypting with the certificate's public key checks that the store holds the matching
        // private key.
        byte[] secret = RSAUtil.pubKeyEncrypt(pki.userCert.getPublicKey(), data);
        assertArrayEquals(data, kgsp.decryptData(secret));
        assertNotNull(kgsp.encryptData(data));

        // The second PfxStore class reads the same file and must agree on both signature and
        // decryption.
        com.meltevo.svs.PfxStore svs = new com.meltevo.svs.PfxStore(path, "secret");
        assertTrue(SignUtil.verify(data, svs.signData(data), pki.userCert.getPublicKey()));
        assertArrayEquals(data, svs.decryptData(secret));

        String copy = new File(tmp.getRoot(), "copy.pfx").getPath();
        // Re-saving under a new password must keep the certificate readable by the other store
        // class.
        svs.toPfxFile(copy, "other");
        assertEquals(pki.userCert, new PfxStore(copy, "other").getCert());
    }

    @Test
    public void pfxStoresRefuseEmptyOrWrongPassword() throws Exception {
        String path = pki.userPfx(tmp.getRoot(), "secret");
        // Empty and null passwords give the same message from the two store classes; a wrong
        // password fails while the file is loaded.
        try {
            new PfxStore(path, "");
            fail();
        } catch (SecretStoreException e) {
            assertEquals("Password cannot be empty", e.getMessage());
        }
        try {
            new com.meltevo.svs.PfxStore(path, null);
            fail();
        } catch (com.meltevo.svs.SecretStoreException e) {
            assertEquals("Password cannot be empty", e.getMessage());
        }
        try {
            new PfxStore(path, "wrong");
            fail();
        } catch (SecretStoreException e) {
            assertTrue(e.getMessage().startsWith("load pfx file"));
        }
    }

    @Test
    public void certFilesRoundTripInEveryFormat() throws Exception {
        String base = new File(tmp.getRoot(), "alice").getPath();
        X509CertGentor.saveX509CertToFile(pki.userCert, X509CertGentor.CertFile_Der, base);
        X509CertGentor.saveX509CertToFile(pki.userCert, X509CertGentor.CertFile_Base64, base);
        X509CertGentor.saveX509CertToFile(pki.userCert, X509CertGentor.CertFile_Pem, base);
        // Each saved format lands at base plus its own extension, so the three files do not
        // overwrite each other.
        for (String ext : new String[] {".cer", ".b64.cer", ".pem"}) {
            X509Certificate[] certs = X509CertParser.parseCertFile(base + ext);
            assertEquals(ext, pki.userCert, certs[0]);
        }
        assertEquals(pki.userCert, X509CertParser.parseCert(pki.userCert.getEncoded())[0]);
        try {
            // Bytes that are not a certificate surface as IllegalArgumentException, not as a
            // checked exception.
            X509CertParser.parseCert("not a cert".getBytes());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("parse cert error.", e.getMessage());
        }
    }

    @Test
    public void verifierChecksChainTrustValiditySignatureAndUsage() throws Exception {
        X509Certificate[] chain = {pki.userCert, pki.rootCert};
        // Leaf first and then root gives 0; the reversed order gives 600, and an empty chain gives
        // -1.
        assertEquals(0, X509CertVerifier.checkCertChain(chain));
        assertEquals(600, X509CertVerifier.checkCertChain(new X509Certificate[] {pki.rootCert, pki.userCert}));
        assertEquals(-1, X509CertVerifier.checkCertChain(new X509Certificate[0]));

        X509CertVerifier verifier = new X509CertVerifier();
        // With no chain loaded, trust gives 6. Loading root, user, root gives a count of 2, so the
        // repeated root is kept once. A certificate from another TestPki root then gives 1.
        assertEquals(6, verifier.verifyCertTrust(pki.userCert));
        verifier.generateCertChain(new X509Certificate[] {pki.rootCert, pki.userCert, pki.rootCert});
        assertEquals(2, verifier.getCertChainNum());
        assertEquals(0, verifier.verifyCertTrust(pki.userCert));
        assertEquals(1, verifier.verifyCertTrust(new TestPki("CN=bob").userCert));

        assertEquals(0, X509CertVerifier.verifyCertValidity(pki.userCert));
        // 400 days from now lies past the 12-month validity and gives 1; the epoch precedes
        // notBefore and gives 2.
        assertEquals(1, X509CertVerifier.verifyCertValidity(pki.userCert, new Date(System.currentTimeMillis() + 400L * 86400000)));
        assertEquals(2, X509CertVerifier.verifyCertValidity(pki.userCert, new Date(0)));
        assertEquals(0, X509CertVerifier.verifyCertSignature(pki.userCert, pki.rootCert.getPublicKey()));
        // Checking against the user's own key instead of the issuer's fails with 1.
        assertEquals(1, X509CertVerifier.verifyCertSignature(pki.userCert, pki.userCert.getPublicKey()));

        assertEquals("SHA256withRSA", pki.rootCert.getSigAlgName());
        assertEquals("SHA256withRSA", pki.userCert.getSigAlgName());

        assertEquals(0, X509CertVerifier.verifyCertUsage(pki.userCert, X509CertVerifier.CertUsage_Sign));
        // The user certificate carries only user-sign usage, so a CA check gives -2, while the
        // root passes it.
        assertEquals(-2, X509CertVerifier.verifyCertUsage(pki.userCert, X509CertVerifier.CertUsage_CA));
        assertEquals(0, X509CertVerifier.verifyCertUsage(pki.rootCert, X509CertVerifier.CertUsage_CA));
    }
}
