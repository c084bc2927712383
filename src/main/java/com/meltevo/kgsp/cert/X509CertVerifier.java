/*
 * Keeps a set of trusted certificate chains and checks certificates against them, reporting
 * results as integer codes instead of exceptions. Each stored chain is a list ordered so that
 * every entry is issued by the next one, which addChain enforces through checkCertChain before
 * copying the array in. generateCertChain rebuilds the whole set from an unordered pile of
 * certificates. verifyCertTrust then matches a certificate's issuer name against the first entry
 * of each chain and checks the signature with that entry's key. The static helpers check validity,
 * signatures and key usage one certificate at a time.
 */
package com.meltevo.kgsp.cert;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

public class X509CertVerifier {

    /**
     * Bit masks over KeyUsage flags for verifyCertUsage, which requires every bit in the mask;
     * CertUsage_CA, for example, passes only if both keyCertSign and cRLSign are set.
     */
    public static final int CertUsage_CA = KeyUsage.keyCertSign | KeyUsage.cRLSign;
    public static final int CertUsage_Sign = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
    public static final int CertUsage_Ency = KeyUsage.dataEncipherment;

    /**
     * Shared by all instance methods; each element is an ArrayList of X509Certificate, with entry
     * 0 the most subordinate certificate and the last entry its top issuer.
     */
    private ArrayList certChains = new ArrayList();

    public void reset() {
        certChains.clear();
    }

    public void addChain(X509Certificate[] certs) throws X509CertException {
        // The code goes into the message, so 601 means the second certificate's issuer name does
        // not match the third's subject, and -1 means a null or empty array.
        int nret = checkCertChain(certs);
        if (nret != 0) {
            throw new X509CertException("Illegal trsut cert chain " + nret);
        }
        // Elements are copied into a new list, so later changes to the caller's array do not reach
        // the stored chain.
        ArrayList certList = new ArrayList();
        for (int i = 0; i < certs.length; i++) {
            certList.add(certs[i]);
        }
        certChains.add(certList);
    }

    public String listCertChains() {
        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < certChains.size(); i++) {
            ArrayList achain = (ArrayList) certChains.get(i);
            for (int j = 0; j < achain.size(); j++) {
                X509Certificate cert = (X509Certificate) achain.get(j);
                sbuf.append(cert.getSubjectDN());
                // Subjects print in stored order, subordinate first, one chain per line.
                sbuf.append( (j == achain.size() - 1) ? "" : " --> ");
            }
            sbuf.append("\n");
        }
        return sbuf.toString();
    }

    public void generateCertChain(X509Certificate[] certs) throws X509CertException {
        int i = 0;
        int j = 0;
        ArrayList oriList = new ArrayList();
        // Removes duplicates by equals: j only reaches oriList.size() when no earlier entry
        // matched.
        for (i = 0; i < certs.length; i++) {
            for (j = 0; j < oriList.size(); j++) {
                if (certs[i].equals((X509Certificate) oriList.get(j))) {
                    break;
                }
            }
            if (oriList.size() == j) {
                oriList.add(certs[i]);
            }
        }

        // Existing chains are discarded before rebuilding.
        certChains.clear();
        while (oriList.size() > 0) {
            ArrayList targetList = new ArrayList();
            X509Certificate first = (X509Certificate) oriList.get(0),
                    last = first;
            X509Certificate cert;
            targetList.add(first);

            // One pass over the remaining certs: a cert issued by first (checked by name and
            // signature) is prepended and becomes first, and the issuer of last is appended and
            // becomes last. Order matters. With seed B, then C issued by B, then A that issued B,
            // the chain becomes C, B, A. With seed A, then C, then B, C is scanned before B joins,
            // so C is left out of that chain.
            for (i = 1; i < oriList.size(); i++) {
                cert = (X509Certificate) oriList.get(i);
                if (cert.getIssuerDN().equals(first.getSubjectDN())) {
                    if (verifyCertSignature(cert, first.getPublicKey()) == 0) {
                        targetList.add(0, cert);
                        first = cert;
                    }
                } else if (cert.getSubjectDN().equals(last.getIssuerDN())) {
                    if (verifyCertSignature(last, cert.getPublicKey()) == 0) {
                        targetList.add(cert);
                        last = cert;
                    }
                }
            }
            X509Certificate[] rescerts = new X509Certificate[targetList.size()];
            targetList.toArray(rescerts);
            // An assembled chain that fails checkCertChain, such as one holding an expired cert,
            // throws here and leaves certChains only partly rebuilt.
            addChain(rescerts);

            // Only the current bottom cert is removed, so each pass consumes one entry and the
            // loop builds one chain per distinct certificate; the others stay available as seeds
            // for later chains.
            oriList.remove(first);
        }

    }

    public X509Certificate[] getCertChain(int index) {
        // An index outside 0 to getCertChainNum() - 1 throws IndexOutOfBoundsException; the stored
        // list is copied into a new array.
        ArrayList list = (ArrayList) certChains.get(index);
        X509Certificate[] certs = new X509Certificate[list.size()];
        list.toArray(certs);
        return certs;
    }

    public int getCertChainNum() {
        return certChains.size();
    }

    public int verifyCertTrust(X509Certificate cert) {
        if (cert == null) {
            throw new IllegalArgumentException("input cert is null");
        }
        if (this.certChains.size() == 0) {
            // 6 lies outside the -1 to 5 range returned by verifyCertSignature, so callers can
            // tell "no matching issuer" apart from a signature result.
            return 6;
        }

        for (int i = 0; i < certChains.size(); i++) {
            ArrayList chain = (ArrayList) certChains.get(i);
            X509Certificate issuerCert = (X509Certificate) chain.get(0);
            // Only the first chain whose bottom entry's subject matches the issuer name is tried,
            // and its signature result is returned as is; the validity dates of cert are not
            // checked here.
            if (cert.getIssuerDN().equals(issuerCert.getSubjectDN())) {
                return verifyCertSignature(cert, issuerCert.getPublicKey());
            }
        }
        return 6;
    }

    // Error codes: 300 + i validity, 600 + i issuer DN mismatch, 900 + i signature, for the i-th cert
    public static int checkCertChain(X509Certificate[] certs) {
        int nret = 0;
        if (certs != null && certs.length > 0) {
            int nCert = certs.length;
            // Each pass checks cert i's dates, that cert i+1 is named as its issuer, and that cert
            // i+1's key verifies it; the last cert is checked only for dates below. For three
            // certs with only the third expired, the result is 302.
            for (int i = 0; i < nCert - 1; i++) {
                nret = verifyCertValidity(certs[i]);
                if (nret != 0) {
                    return 300 + i;
                }
                if (!certs[i].getIssuerDN().equals(certs[i + 1].getSubjectDN())) {
                    return 600 + i;
                }
                nret = verifyCertSignature(certs[i], certs[i + 1].getPublicKey());
                if (nret != 0) {
                    return 900 + i;
                }
            }
            nret = verifyCertValidity(certs[nCert - 1]);
            if (nret != 0) {
                return 300 + nCert - 1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Returns 0 when d lies inside the validity period, 1 if the cert has expired by d, 2 if it is
     * not yet valid, and -1 for null; the overload below uses the current time.
     */
    public static int verifyCertValidity(X509Certificate cert, Date d) {
        if (cert == null) {
            return -1;
        }
        try {
            cert.checkValidity(d);
            return 0;
        } catch (CertificateExpiredException exp) {
            return 1;
        } catch (CertificateNotYetValidException exp) {
            return 2;
        }
    }

    public static int verifyCertValidity(X509Certificate cert) {
        if (cert == null) {
            return -1;
        }
        try {
            cert.checkValidity();
            return 0;
        } catch (CertificateExpiredException exp) {
            return 1;
        } catch (CertificateNotYetValidException exp) {
            return 2;
        }
    }

    /**
     * Codes: 0 verified, 1 bad signature, 2 encoding problem, 3 wrong key, 4 unknown algorithm, 5
     * missing provider, -1 null input.
     */
    public static int verifyCertSignature(X509Certificate cert, PublicKey pubKey) {
        if (cert == null || pubKey == null) {
            return -1;
        }

        try {
            cert.verify(pubKey);
            return 0;
        } catch (SignatureException exp) {
            return 1;
        } catch (CertificateException exp) {
            return 2;
        } catch (InvalidKeyException exp) {
            return 3;
        } catch (NoSuchAlgorithmException exp) {
            return 4;
        } catch (NoSuchProviderException exp) {
            return 5;
        }
    }

    public static int verifyCertUsage(X509Certificate cert, int targetUsage) {

        ASN1InputStream ain;
        X509CertificateStructure x509;
        TBSCertificateStructure tbs;
        X509Extensions exts;
        X509Extension keyUsage;
        byte[] bs;

        try {
            // Re-parses the encoded cert with Bouncy Castle to reach the KeyUsage extension.
            ain = new ASN1InputStream(cert.getEncoded());
            x509 = X509CertificateStructure.getInstance(ain.readObject());
            tbs = x509.getTBSCertificate();
            exts = tbs.getExtensions();
            keyUsage = exts.getExtension(X509Extensions.KeyUsage);
            // The extension value is an OCTET STRING wrapping a DER BIT STRING, hence the second
            // ASN1InputStream.
            bs = keyUsage.getValue().getOctets();
            ain = new ASN1InputStream(bs);
            DERBitString bits = DERBitString.getInstance(ain.readObject());
            // Every requested bit must be present: asking for CertUsage_Sign on a cert with only
            // digitalSignature set returns -2.
            if ( (bits.intValue() & targetUsage) != targetUsage) {
                return -2;
            }
            return 0;
        } catch (Exception exp) {
            return -1;
        }

    }
}
