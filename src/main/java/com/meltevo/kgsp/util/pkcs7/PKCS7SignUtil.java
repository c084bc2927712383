/*
 * Builds and reads PKCS#7 SignedData structures with Bouncy Castle's ASN.1 classes. The two
 * instance signing methods follow the same steps: check the input and the signer store, map the
 * key algorithm to an OID, and embed the signer certificate. They then sign the data through the
 * store and wrap one SignerInfo in a SignedData inside an outer ContentInfo, which is DER-encoded.
 * createSign embeds the original bytes and createDetachSign leaves them out. The static readers
 * parse the same layout back: verifySign checks the first signer against the first certificate,
 * and getSignCerts and getOriData extract parts of it.
 */
package com.meltevo.kgsp.util.pkcs7;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.cert.SecretStore;
import com.meltevo.kgsp.cert.X509CertParser;
import com.meltevo.kgsp.cert.X509NameUtil;
import com.meltevo.kgsp.crypto.SignUtil;
import com.meltevo.kgsp.util.AlgorithmUtil;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * PKCS7 签名。<br>
 * <br>
 * <br>
 */
public class PKCS7SignUtil {

    /** 签名者的证书和密钥 */
    private SecretStore signerStore;

    /**
     * 构造函数
     * 
     * @param signer 签名者的证书和密钥
     */
    public PKCS7SignUtil(SecretStore signer) {
        // No null check is done here; a null store is reported only when a signing method runs, as
        // a PKCS7Exception.
        this.signerStore = signer;
    }

    /**
     * 签名
     * 
     * @param oriData 原文
     * @return PKCS7 格式的 attachment 签名
     * @exception PKCS7Exception
     */
    public byte[] createSign(byte[] oriData) throws PKCS7Exception {
        // Null data fails fast with an unchecked exception, not a PKCS7Exception, before the store
        // is touched.
        if (oriData == null) {
            throw new IllegalArgumentException();
        }
        // Both the store and its certificate are needed: the certificate supplies the embedded
        // cert and the issuer and serial that identify the signer.
        if ((this.signerStore == null) || (this.signerStore.getCert() == null)) {
            throw new PKCS7Exception("Not find signer store");
        }
        // The digestAlgorithms set holds a single SHA-1 identifier, matching the digest algorithm
        // written into the SignerInfo below.
        ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
        // SHA-1
        digestAlgorithms.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1)));
        String digestEncryptionAlgorithm = this.signerStore.getAlgorithm();
        // The store's key algorithm name must match exactly, so "rsa" in lower case ends in the
        // unknown-algorithm exception. Only RSA and DSA are mapped to OIDs.
        if (digestEncryptionAlgorithm.equals("RSA")) {
            digestEncryptionAlgorithm = AlgorithmUtil.ID_RSA;
        } else if (digestEncryptionAlgorithm.equals("DSA")) {
            digestEncryptionAlgorithm = AlgorithmUtil.ID_DSA;
        } else {
            throw new PKCS7Exception("Unknown Key Algorithm " + digestEncryptionAlgorithm);
        }
        // The certificate's DER bytes are read back as an ASN.1 object so it can go into the
        // certificates set. Only the single certificate from getCert is added, not a chain.
        ASN1EncodableVector certs = new ASN1EncodableVector();
        try {
            ASN1InputStream derIn = new ASN1InputStream(this.signerStore.getCert().getEncoded());
            certs.add(derIn.readObject());
        } catch (IOException ioe) {

        } catch (CertificateEncodingException cee) {

        }
        byte[] signedData = null;
        try {
            // The store produces the signature value. Any failure there is wrapped, so callers see
            // only PKCS7Exception.
            signedData = this.signerStore.signData(oriData);
        } catch (Exception exp) {
            throw new PKCS7Exception(exp);
        }

        // Content type "data" with the original bytes as an octet string is what makes this an
        // attached signature that getOriData can read back.
        ContentInfo cinfo = new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(oriData));
        // Issuer name plus serial number identifies the signer certificate inside the SignerInfo.
        IssuerAndSerialNumber isn = new IssuerAndSerialNumber(X509NameUtil.toX509Name(this.signerStore.getCert()
            .getIssuerDN()), this.signerStore.getCert().getSerialNumber());

        // With both attribute sets null, no signed attributes are encoded, so under CMS rules the
        // signature value relates directly to the content bytes.
        SignerInfo signer = new SignerInfo(new SignerIdentifier(isn),
            new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1)), (ASN1Set) null,
            new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestEncryptionAlgorithm)), new DEROctetString(signedData), (ASN1Set) null);
        ASN1EncodableVector signers = new ASN1EncodableVector();
        signers.add(signer);
        // The CRL field is null, so no revocation lists are included.
        SignedData sdata = new SignedData(new DERSet(digestAlgorithms), cinfo, new DERSet(certs), null, new DERSet(
            signers));

        // The SignedData is wrapped in an outer ContentInfo of type signedData, which is the
        // top-level object that the readers below expect.
        ContentInfo p7 = new ContentInfo(CMSObjectIdentifiers.signedData, sdata);
        try { return p7.getEncoded(ASN1Encoding.DER); } catch (IOException exp) { throw new PKCS7Exception(exp); }
    }

    /**
     * 获取一个PKCS7 attachment 格式签名实例并签名
     * <pre>
     * -    SecretStore signer = new PfxStore("c:\\signer.pfx", "PASSWORD");<br>
     *      byte[] oriData = "Hello World".getBytes();<br>
     *      byte[] p7data = PKCS7SignUtil.createSign(signer, oriData);<br>
     * </pre>
     * 
     * @param signer 签名者的证书和密钥，<br>
     *            如果有 CA 的证书链，请封装到一个普通格式证书集中，使 signer 支持 SecretStore.getCertArray()
     *            方法。（CertListStore）
     * @param oriData 原文
     * @return PKCS7 格式的 attachment 签名
     * @exception PKCS7Exception
     */
    public static byte[] createSign(SecretStore signer, byte[] oriData) throws PKCS7Exception {
        PKCS7SignUtil p7util = new PKCS7SignUtil(signer);
        return p7util.createSign(oriData);
    }

    /**
     * 分离式签名 .
     * 
     * @param oriData 原文，不能为 null
     * @return 签名数据，PKCS7 格式，detached attachment，ASN1 格式
     * @exception PKCS7Exception
     */
    public byte[] createDetachSign(byte[] oriData) throws PKCS7Exception {
        // Same checks and steps as createSign; only the encapsulated content differs.
        if (oriData == null) {
            throw new IllegalArgumentException();
        }
        if ((this.signerStore == null) || (this.signerStore.getCert() == null)) {
            throw new PKCS7Exception("Not find signer store");
        }
        ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
        // SHA-1
        digestAlgorithms.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1)));
        String digestEncryptionAlgorithm = this.signerStore.getAlgorithm();
        if (digestEncryptionAlgorithm.equals("RSA")) {
            digestEncryptionAlgorithm = AlgorithmUtil.ID_RSA;
        } else if (digestEncryptionAlgorithm.equals("DSA")) {
            digestEncryptionAlgorithm = AlgorithmUtil.ID_DSA;
        } else {
            throw new PKCS7Exception("Unknown Key Algorithm " + digestEncryptionAlgorithm);
        }
        ASN1EncodableVector certs = new ASN1EncodableVector();
        try {
            ASN1InputStream derIn = new ASN1InputStream(this.signerStore.getCert().getEncoded());
            certs.add(derIn.readObject());
        } catch (IOException ioe) {

        } catch (CertificateEncodingException cee) {

        }
        byte[] signedData = null;
        try {
            signedData = this.signerStore.signData(oriData);
        } catch (Exception exp) {
            throw new PKCS7Exception(exp);
        }

        // A ContentInfo with null content encodes no eContent, so the result is detached. A
        // verifier must then be given the original bytes separately.
        ContentInfo cinfo = new ContentInfo(CMSObjectIdentifiers.data, null);
        IssuerAndSerialNumber isn = new IssuerAndSerialNumber(X509NameUtil.toX509Name(this.signerStore.getCert()
            .getIssuerDN()), this.signerStore.getCert().getSerialNumber());

        SignerInfo signer = new SignerInfo(new SignerIdentifier(isn),
            new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1)), (ASN1Set) null,
            new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestEncryptionAlgorithm)), new DEROctetString(signedData), (ASN1Set) null);
        ASN1EncodableVector signers = new ASN1EncodableVector();
        signers.add(signer);
        SignedData sdata = new SignedData(new DERSet(digestAlgorithms), cinfo, new DERSet(certs), null, new DERSet(
            signers));

        ContentInfo p7 = new ContentInfo(CMSObjectIdentifiers.signedData, sdata);
        try { return p7.getEncoded(ASN1Encoding.DER); } catch (IOException exp) { throw new PKCS7Exception(exp); }
    }

    /**
     * 获取一个PKCS7 detached attachment 格式签名实例并签名
     * <pre>
     * -    SecretStore signer = new PfxStore("c:\\signer.pfx", "PASSWORD");<br>
     *      byte[] oriData = "Hello World".getBytes();<br>
     *      byte[] p7data = PKCS7SignUtil.createDetachSign(signer, oriData);<br>
     * </pre>
     * 
     * @param signer 签名者的证书和密钥，<br>
     *            如果有 CA 的证书链，请封装到一个普通格式证书集中，使 signer 支持 SecretStore.getCertArray()
     *            方法。（CertListStore）
     * @param oriData 原文
     * @return PKCS7 格式的 detached attachment 签名
     * @exception PKCS7Exception
     */
    public static byte[] createDetachSign(SecretStore signer, byte[] oriData) throws PKCS7Exception {
        PKCS7SignUtil p7util = new PKCS7SignUtil(signer);
        return p7util.createDetachSign(oriData);
    }

    /**
     * 验证签名 .
     * 
     * @param signdata 签名数据
     * @param oridata 原文，如果为 null，表示应当从签名结构中提取原文。如果不为空，校验其和 PKCS7 里面提取的
     *            原文是否相同，如果不同，返回false，相同，则校验签名值。
     * @return 验证结果
     * @exception PKCS7Exception
     */
    public static boolean verifySign(byte[] signdata, byte[] oridata) throws PKCS7Exception {
        // Works for attached and detached input. The original data comes from the structure, from
        // the caller, or from both, and in that last case the two must match.
        if (signdata == null) {
            throw new IllegalArgumentException();
        }
        ContentInfo cinfo = null;
        try {
            // Only the first ASN.1 object in the input is read. Any parse failure, including a
            // structure that is not a ContentInfo, becomes a PKCS7Exception.
            ASN1InputStream aIn = new ASN1InputStream(signdata);
            cinfo = ContentInfo.getInstance(aIn.readObject());
        } catch (Exception exp) {
            throw new PKCS7Exception(exp);
        }
        // Outer type must be signedData; other PKCS#7 types such as enveloped data are rejected
        // here.
        if (!cinfo.getContentType().equals(CMSObjectIdentifiers.signedData)) {
            throw new PKCS7Exception("illegal content type " + cinfo.getContentType().getId());
        }
        SignedData sdata = SignedData.getInstance(cinfo.getContent());
        if (sdata == null) {
            throw new PKCS7Exception("parse signeddata error");
        }
        ContentInfo encapContent = sdata.getEncapContentInfo();
        // Only plain "data" content is accepted, the same type both signing methods write.
        if (!encapContent.getContentType().equals(CMSObjectIdentifiers.data)) {
            throw new PKCS7Exception("illegal encapture content type " + encapContent.getContentType().getId());
        }
        byte[] oriToSign = null;
        // A detached structure has no eContent, so the octet string is null and the caller's bytes
        // are the only source of the original.
        ASN1OctetString octets = ASN1OctetString.getInstance(encapContent.getContent());
        if (octets == null) {
            // Detached input without supplied data cannot be verified, and this is reported as an
            // argument error, not as false.
            if (oridata == null) {
                throw new IllegalArgumentException("no oridata");
            }
            oriToSign = oridata;
        } else {
            // When both copies exist they are compared byte by byte before any signature check.
            // For example, embedded "abc" and supplied "abd" have the same length, differ at index
            // 2, and return false.
            if (oridata != null) {
                oriToSign = octets.getOctets();
                if (oriToSign.length != oridata.length) {
                    return false;
                }
                for (int i = 0; i < oriToSign.length; i++) {
                    if (oriToSign[i] != oridata[i]) {
                        return false;
                    }
                }
            } else {
                oriToSign = octets.getOctets();
            }
        }
        // Only the first SignerInfo is checked, even if the set holds more.
        SignerInfo signer = SignerInfo.getInstance(sdata.getSignerInfos().getObjectAt(0));
        X509Certificate scerts[] = null;
        // The certificate must be embedded; no outside source of the signer's public key is used.
        if ((sdata.getCertificates() == null) || (sdata.getCertificates().size() <= 0)) {
            throw new PKCS7Exception("not find sign cert");
        } else {
            try {
                // The first certificate is used as the signer's; the issuer and serial in the
                // SignerInfo are not matched against it.
                scerts = X509CertParser.parseDerCert(sdata.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded());
                // Only the raw signature value and the public key are passed on. The digest and
                // algorithm identifiers in the SignerInfo are not read here.
                return SignUtil.verify(oriToSign, signer.getEncryptedDigest().getOctets(),
                    scerts[0].getPublicKey());
            } catch (Exception exp) {
                throw new PKCS7Exception(exp);
            }
        }

    }

    /**
     * 从签名结构中获取签名证书
     * 
     * @param signdata 签名结构
     * @return 签名证书
     */
    public static X509Certificate[] getSignCerts(byte[] signdata) throws PKCS7Exception {
        if (signdata == null) {
            throw new IllegalArgumentException();
        }
        ContentInfo cinfo = null;
        try {
            ASN1InputStream aIn = new ASN1InputStream(signdata);
            cinfo = ContentInfo.getInstance(aIn.readObject());
        } catch (Exception exp) {
            throw new PKCS7Exception(exp);
        }
        // Unlike verifySign, the outer content type is not checked before the SignedData is read.
        SignedData sdata = SignedData.getInstance(cinfo.getContent());
        if (sdata == null) {
            throw new PKCS7Exception("parse signeddata error");
        }
        // Only the first entry of the certificates set is re-encoded and parsed, so the returned
        // array comes from that one entry.
        try { return X509CertParser.parseDerCert(sdata.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded()); } catch (IOException exp) { throw new PKCS7Exception(exp); }
    }

    /**
     * 从签名结构中获取原文
     * 
     * @param signdata 签名结构
     * @return 原文
     */
    public static byte[] getOriData(byte[] signdata) throws PKCS7Exception {
        if (signdata == null) {
            throw new IllegalArgumentException();
        }
        ContentInfo cinfo = null;
        try {
            ASN1InputStream aIn = new ASN1InputStream(signdata);
            cinfo = ContentInfo.getInstance(aIn.readObject());
        } catch (Exception exp) {
            throw new PKCS7Exception(exp);
        }
        SignedData sdata = SignedData.getInstance(cinfo.getContent());
        if (sdata == null) {
            throw new PKCS7Exception("parse signeddata error");
        }
        // Same content-type rule as verifySign: only "data" content is read.
        ContentInfo encapContent = sdata.getEncapContentInfo();
        if (!encapContent.getContentType().equals(CMSObjectIdentifiers.data)) {
            throw new PKCS7Exception("illegal encapture content type " + encapContent.getContentType().getId());
        }
        ASN1OctetString octets = ASN1OctetString.getInstance(encapContent.getContent());
        // A detached structure carries no original data, so this is an error here rather than a
        // null or empty result.
        if (octets == null) {
            throw new PKCS7Exception("not find original data");
        }
        return octets.getOctets();
    }

}
