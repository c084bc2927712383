/*
 * Verifies raw and PKCS#7 signatures against a certificate kept in inherited state, and returns 0
 * or an error code instead of throwing. initSignCertFile must run first. Each verify method
 * decodes its input and hands off to verifyRaw, which builds the algorithm name from the inherited
 * digestAlg and cryptAlg, SHA1withRSA by default. Any exception along the way, including a missing
 * certificate, becomes ERROR_FORMAT.
 */
package com.meltevo.tailong;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import com.meltevo.kgsp.cert.X509CertParser;

import java.security.Signature;
import java.util.Arrays;

/**
 * 验签,与SvsSign的各签名方法对应。<br>
 * 返回值: 0 验签成功, 其他为错误码<br>
 * <br>
 */
public class SvsVerify extends SvsBase {

    /** 签名值与数据不符 */
    public static final int ERROR_VERIFY = 1;

    /** PKCS7中的原文与给出的原文不同 */
    public static final int ERROR_ORIDATA = 2;

    /** 签名数据格式错误,文件不能读取,或验签证书未设置、不能用于验签 */
    public static final int ERROR_FORMAT = 3;

    /**
     * 设置验签用的证书, 证书文件不能读取时不设置证书, 验签返回 ERROR_FORMAT
     * 
     * @param certFile 证书文件(DER, BASE64或PEM)
     * @exception Exception
     */
    public void initSignCertFile(String certFile) throws Exception {
        try {
            // Only the first certificate in the parsed file is used.
            this.signCert = X509CertParser.parseCertFile(certFile)[0];
        } catch (Exception e) {
            // With the field cleared, a later verifyRaw fails in initVerify, and that failure is
            // reported as ERROR_FORMAT.
            this.signCert = null;
        }
    }

    /**
     * 验证signData的签名
     * 
     * @param originData 原文
     * @param b64Sign 签名值,Base64编码
     * @return 0 成功, 其他为错误码
     */
    public int verifySign(byte[] originData, String b64Sign) {
        try {
            // Base64 errors are reported as ERROR_FORMAT; verifyRaw already returns codes rather
            // than throwing.
            return verifyRaw(originData, base64Decode(b64Sign));
        } catch (Exception e) {
            return ERROR_FORMAT;
        }
    }

    /**
     * 验证signFile的签名
     * 
     * @param fileName 文件全路径名
     * @param b64Sign 签名值,Base64编码
     * @return 0 成功, 其他为错误码
     */
    public int verifyFileSign(String fileName, String b64Sign) {
        try {
            // The signature is checked over the digest bytes of the file, not its content, so it
            // only matches a signature made over that same digest with the same digestAlg.
            return verifySign(digestFile(fileName, this.digestAlg), b64Sign);
        } catch (Exception e) {
            return ERROR_FORMAT;
        }
    }

    /**
     * 验证PKCS7签名(带原文或不带原文)
     * 
     * @param originData 原文
     * @param b64P7 PKCS7签名,Base64编码
     * @return 0 成功, 其他为错误码
     */
    public int verifyPkcs7Sign(byte[] originData, String b64P7) {
        byte[] content;
        byte[] signValue;
        try {
            // Decoding failures here, including input that is not SignedData, end in ERROR_FORMAT.
            ContentInfo p7 = ContentInfo.getInstance(new ASN1InputStream(base64Decode(b64P7)).readObject());
            SignedData sdata = SignedData.getInstance(p7.getContent());
            ASN1OctetString octets = ASN1OctetString.getInstance(sdata.getEncapContentInfo().getContent());
            // A detached signature has no encapsulated content, so the caller's originData is
            // used; if that is null too, verifyRaw fails on update and returns ERROR_FORMAT.
            content = (octets == null) ? originData : octets.getOctets();
            // Only the first SignerInfo is read, and its signature value is checked by verifyRaw
            // directly over content.
            signValue = SignerInfo.getInstance(sdata.getSignerInfos().getObjectAt(0)).getEncryptedDigest().getOctets();
        } catch (Exception e) {
            return ERROR_FORMAT;
        }
        // The comparison runs only when the caller supplied data; with embedded content and a null
        // originData, only the embedded content is verified.
        if (originData != null && !Arrays.equals(content, originData)) {
            return ERROR_ORIDATA;
        }
        return verifyRaw(content, signValue);
    }

    /**
     * 验证pkcs7SignFile的签名
     * 
     * @param fileName 文件全路径名
     * @param b64P7 PKCS7签名,Base64编码
     * @return 0 成功, 其他为错误码
     */
    public int verifyPkcs7SignFile(String fileName, String b64P7) {
        try {
            // The digest is Base64-encoded and its ASCII bytes are passed as the original data, so
            // the PKCS#7 must have been made over that text, e.g. a 20-byte SHA1 digest becomes a
            // 28-character string.
            return verifyPkcs7Sign(base64Encode(digestFile(fileName, this.digestAlg)).getBytes(), b64P7);
        } catch (Exception e) {
            return ERROR_FORMAT;
        }
    }

    /**
     * 验签
     * 
     * @param originData 原文
     * @param b64Sign 签名值,Base64编码
     * @param certFile 证书文件
     * @return 0 成功, 其他为错误码
     * @exception Exception
     */
    public static int verify(byte[] originData, String b64Sign, String certFile) throws Exception {
        SvsVerify verify = new SvsVerify();
        // Uses a fresh instance on each call, so the SHA1 and RSA defaults apply, and an
        // unreadable certificate gives ERROR_FORMAT rather than an exception.
        verify.initSignCertFile(certFile);
        return verify.verifySign(originData, b64Sign);
    }

    private int verifyRaw(byte[] originData, byte[] signValue) {
        try {
            // The algorithm name is joined from the fields, e.g. SHA1 and RSA give SHA1withRSA.
            Signature sign = Signature.getInstance(this.digestAlg + "with" + this.cryptAlg);
            sign.initVerify(this.signCert);
            sign.update(originData);
            // A mismatch gives ERROR_VERIFY, while malformed signature bytes can throw and so give
            // ERROR_FORMAT.
            return sign.verify(signValue) ? 0 : ERROR_VERIFY;
        } catch (Exception e) {
            return ERROR_FORMAT;
        }
    }
}
