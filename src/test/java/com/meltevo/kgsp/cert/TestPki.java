package com.meltevo.kgsp.cert;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

/**
 * Test helper: a self-signed root and a user certificate issued by it, made with X509CertGentor,
 * and PFX files holding them.
 */
public class TestPki {
    public final KeyPair rootPair;
    public final X509Certificate rootCert;
    public final KeyPair userPair;
    public final X509Certificate userCert;

    public TestPki(String userDn) throws Exception {
        rootPair = X509CertGentor.generateRsaKeyPair(1024);
        X509CertGentor gentor = new X509CertGentor();
        gentor.setSubjectDN("CN=root, O=meltevo, C=CN");
        gentor.setSerialNumber(X509CertGentor.generateDefaultSN());
        gentor.setValidPeriod(12);
        gentor.addKeyUsageExt(X509CertGentor.KeyUsage_CA);
        // CA key usage and basic constraints let the root pass CertTest's CA usage check.
        gentor.addBasicConstraints(true);
        rootCert = gentor.createRootCert(rootPair);

        // This store holds the root certificate and key, which X509CertGentor uses to sign the
        // user certificate.
        PfxStore issuer = new PfxStore();
        issuer.setCert(rootCert);
        issuer.setKey(rootPair.getPrivate());
        userPair = X509CertGentor.generateRsaKeyPair(1024);
        gentor = new X509CertGentor(issuer);
        gentor.setSubjectDN(userDn);
        // A fixed serial, which Pkcs7Test checks as recipient serial 1001 and as hex 03E9.
        gentor.setSerialNumber(BigInteger.valueOf(1001));
        gentor.setValidPeriod(12);
        gentor.setPublicKey(userPair.getPublic());
        gentor.addKeyUsageExt(X509CertGentor.KeyUsage_UserSign);
        userCert = gentor.createX509Cert();
    }

    /** The user's key and certificate as a PfxStore. */
    public PfxStore userStore() {
        PfxStore store = new PfxStore();
        store.setCert(userCert);
        store.setKey(userPair.getPrivate());
        return store;
    }

    /**
     * Writes the user's key and certificate to a PFX file and returns its path. The file uses the
     * legacy PKCS#12 encryption, the one BouncyCastle 1.66 (svs.PfxStore) can read.
     */
    public String userPfx(File dir, String passwd) throws Exception {
        // The property is JVM-wide. It is set before the file is written and stays set for later
        // tests.
        System.setProperty("keystore.pkcs12.legacy", "true");
        String path = new File(dir, "user.pfx").getPath();
        // The path is fixed, so each call overwrites the previous file.
        userStore().toPfxFile(path, passwd);
        return path;
    }
}
