/*
 * Wraps a parsed X.509 certificate and turns its subject public key algorithm into a short name.
 * The constructor is package-private, so callers outside the package get instances from the
 * factory in this package.
 */
package com.meltevo.kgsp.core.cert;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;

/**
 * 证书及其公钥算法
 */
public class KcCertStore {

    /** SM2 曲线 OID */
    private static final ASN1ObjectIdentifier SM2_CURVE = new ASN1ObjectIdentifier("1.2.156.10197.1.301");

    private final X509CertificateHolder cert;

    KcCertStore(X509CertificateHolder cert) {
        this.cert = cert;
    }

    public X509CertificateHolder getCert() {
        return cert;
    }

    /**
     * 公钥算法: "RSA", SM2曲线的EC公钥为"SM2", 其他EC公钥为"ECC", 其他算法为其OID
     */
    public String getKeyAlgName() {
        AlgorithmIdentifier alg = cert.getSubjectPublicKeyInfo().getAlgorithm();
        if (PKCSObjectIdentifiers.rsaEncryption.equals(alg.getAlgorithm())) {
            return "RSA";
        }
        if (X9ObjectIdentifiers.id_ecPublicKey.equals(alg.getAlgorithm())) {
            // An EC key is named SM2 only when its algorithm parameters equal the SM2 curve OID;
            // other parameters, such as a different named curve or no parameters at all, give ECC.
            return SM2_CURVE.equals(alg.getParameters()) ? "SM2" : "ECC";
        }
        // Any other algorithm falls back to its dotted OID string rather than a name.
        return alg.getAlgorithm().getId();
    }
}
