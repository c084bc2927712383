/*
 * Signs data with a private key loaded from a PFX file, as raw Base64 signatures or as Base64
 * PKCS#7 SignedData. initSignCertAndKey must run first: it sets the private key here and the
 * certificate and store inherited from SvsBase. Every signing method builds a JCA Signature from
 * the inherited digestAlg and cryptAlg names. The PKCS#7 methods then pass the signature value to
 * creatPkcs7, which uses the same certificate and store to build the DER structure.
 */
package com.meltevo.tailong;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.cert.PfxStore;
import com.meltevo.kgsp.cert.X509NameUtil;
import com.meltevo.kgsp.util.AlgorithmUtil;

import java.security.PrivateKey;
import java.security.Signature;

/**
 * 签名。<br>
 * <br>
 * <br>
 */
public class SvsSign extends SvsBase {

    /**
     * Null until initSignCertAndKey has run.
     */
    private PrivateKey privKey;

    /**
     * 设置签名用的证书和私钥
     * 
     * @param pfxFileName 证书
     * @param passwd 保护口令
     * @exception Exception
     */
    public void initSignCertAndKey(String pfxFileName, String passwd) throws Exception {
        // An empty or null password is rejected before the PFX file is opened.
        if ((passwd == null) || (passwd.length() <= 0)) {
            throw new SvsException("Password cannot be empty");
        }

        PfxStore pfxStore = new PfxStore(pfxFileName, passwd);

        this.privKey = pfxStore.getPrivKey();
        this.signCert = pfxStore.getCert();
        this.signStore = pfxStore;
    }

    /**
     * 签名
     * 
     * @param originData 数据源
     * @param offset Offset
     * @param len 数据长度
     * @return 签名结果,Base64编码
     * @exception Exception
     */
    public String signData(byte[] originData, int offset, int len) throws Exception {
        // The JCA algorithm name is assembled from the two base-class fields. For example, a
        // digest name "SHA1" and a cipher name "RSA" give "SHA1withRSA".
        Signature sign = Signature.getInstance(this.digestAlg + "with" + this.cryptAlg);
        sign.initSign(this.privKey);
        sign.update(originData, offset, len);
        return base64Encode(sign.sign());
    }

    /**
     * 签名
     * 
     * @param originData 数据源byte数组
     * @return 签名结果
     * @exception Exception
     */
    public String signData(byte[] originData) throws Exception {
        return signData(originData, 0, originData.length);
    }

    /**
     * 签名
     * 
     * @param fileName 文件全路径名
     * @return 签名结果,Base64编码
     * @exception Exception
     */
    public String signFile(String fileName) throws Exception {
        // The file's digest bytes are what get signed, not the file content itself.
        byte[] digestData = digestFile(fileName, this.digestAlg);
        return signData(digestData, 0, digestData.length);
    }

    /**
     * PKCS7签名
     * 
     * @param originData 数据源
     * @return 签名结果,PKCS7格式(带原文),Base64编码
     * @exception Exception
     */
    public String pkcs7SignData(byte[] originData) throws Exception {
        Signature sign = Signature.getInstance(this.digestAlg + "with" + this.cryptAlg);
        sign.initSign(this.privKey);
        sign.update(originData);
        return base64Encode(creatPkcs7(originData, sign.sign()));
    }

    /**
     * PKCS7 Detach的签名
     * 
     * @param originData 数据源
     * @return 签名结果,PKCS7 Detach格式(不带原文),Base64编码
     * @exception Exception
     */
    public String pkcs7DetachSignData(byte[] originData) throws Exception {
        Signature sign = Signature.getInstance(this.digestAlg + "with" + this.cryptAlg);
        sign.initSign(this.privKey);
        sign.update(originData);
        // The signature covers the data, but null is passed so the PKCS#7 carries no content; the
        // verifier must supply the original bytes.
        return base64Encode(creatPkcs7(null, sign.sign()));
    }

    /**
     * 文件的PKCS7签名,对文件摘要的Base64编码串签名
     * 
     * @param fileName 文件全路径名
     * @return 签名结果,PKCS7格式(带文件摘要的Base64编码串),Base64编码
     * @exception Exception
     */
    public String pkcs7SignFile(String fileName) throws Exception {
        byte[] digestData = digestFile(fileName, this.digestAlg);

        Signature sign = Signature.getInstance(this.digestAlg + "with" + this.cryptAlg);
        sign.initSign(this.privKey);
        // The Base64 text of the file digest is both the signed input and the embedded content. It
        // is turned into bytes with getBytes(), which uses the platform default charset.
        String strB64 = base64Encode(digestData);
        sign.update(strB64.getBytes());

        return base64Encode(creatPkcs7(strB64.getBytes(), sign.sign()));
    }

    /**
     * 签名
     * 
     * @param originData 数据源byte数组
     * @param pfxFileName 证书
     * @param passwd 保护口令
     * @return 签名结果,Base64编码
     * @exception SvsException
     * @exception Exception
     */
    public static String sign(byte[] originData, String pfxFileName, String passwd) throws Exception {
        // One-shot helper: a new instance is loaded from the PFX file for each call and then
        // discarded.
        SvsSign sign = new SvsSign();
        sign.initSignCertAndKey(pfxFileName, passwd);
        return sign.signData(originData);
    }

    /**
     * 生成PKCS7签名
     * 
     * @param originData 数据源byte数组,为null时不带原文
     * @param signedData 签名值
     * @return pkcs7格式数据
     * @exception Exception
     */
    protected byte[] creatPkcs7(byte[] originData, byte[] signedData) throws Exception {
        ASN1EncodableVector digestAlgorithmIds = new ASN1EncodableVector();
        // SHA-1
        digestAlgorithmIds.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1)));

        String algorithm = this.signStore.getAlgorithm();

        // Names are matched ignoring case. Any other name is kept unchanged and must already be a
        // dotted OID string, or the ASN1ObjectIdentifier constructor will reject it.
        if (algorithm.equalsIgnoreCase("RSA"))
            algorithm = AlgorithmUtil.ID_RSA;
        else if (algorithm.equalsIgnoreCase("DSA")) {
            algorithm = AlgorithmUtil.ID_DSA;
        }

        ContentInfo contentInfo = null;
        // A null originData leaves eContent absent, which gives the detached form.
        if (originData == null) {
            contentInfo = new ContentInfo(CMSObjectIdentifiers.data, null);
        } else {
            contentInfo = new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(originData));
        }

        IssuerAndSerialNumber isn = new IssuerAndSerialNumber(X509NameUtil.toX509Name(this.signCert.getIssuerDN()),
            this.signCert.getSerialNumber());

        // No signed or unsigned attributes are included, so the signature value from the caller is
        // stored as is.
        SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(isn),
            new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1)), (ASN1Set) null,
            new AlgorithmIdentifier(new ASN1ObjectIdentifier(algorithm)), new DEROctetString(signedData),
            (ASN1Set) null);

        ASN1EncodableVector signers = new ASN1EncodableVector();
        signers.add(signerInfo);

        ASN1EncodableVector certificates = new ASN1EncodableVector();
        try {
            // Only the signing certificate is embedded, decoded from its DER encoding into an
            // ASN.1 object.
            certificates.add(new ASN1InputStream(this.signCert.getEncoded()).readObject());
        } catch (Exception e) {
        }

        SignedData data = new SignedData(new DERSet(digestAlgorithmIds), contentInfo, new DERSet(certificates), null,
            new DERSet(signers));

        // The outer ContentInfo is typed signedData, the top-level layout that the PKCS#7 readers
        // expect.
        ContentInfo p7 = new ContentInfo(CMSObjectIdentifiers.signedData, data);

        return p7.getEncoded(ASN1Encoding.DER);

    }
}
