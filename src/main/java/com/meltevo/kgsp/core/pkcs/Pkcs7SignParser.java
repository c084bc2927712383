/*
 * Parses a DER PKCS#7 ContentInfo, accepts only the standard or the GM/T 0010 signedData content
 * type, and pulls out the embedded original content. parse must run before getOriData. The result
 * lives in instance state, so each successful parse replaces the previous value, while a failed
 * parse leaves the last stored value untouched.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.core.exception.KcException;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;

/**
 * PKCS#7 签名数据解析, 支持 RSA (1.2.840.113549.1.7.2) 和国密 GM/T 0010 (1.2.156.10197.6.1.4.2.2) 的 signedData
 */
public class Pkcs7SignParser {

    /** GM/T 0010 signedData */
    private static final ASN1ObjectIdentifier GM_SIGNED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");

    /**
     * Encapsulated content from the last successful parse; it stays null before any parse or when
     * the signature carries no original data.
     */
    private byte[] oriData = null;

    /**
     * 解析签名数据
     *
     * @param der DER编码的PKCS#7签名数据
     * @throws KcException 不是PKCS#7签名数据
     */
    public void parse(byte[] der) throws KcException {
        try {
            ContentInfo cinfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der));
            // The content type is checked before SignedData decoding, so an unrelated ContentInfo
            // fails with a message that names its type.
            if (!PKCSObjectIdentifiers.signedData.equals(cinfo.getContentType())
                    && !GM_SIGNED_DATA.equals(cinfo.getContentType())) {
                throw new KcException("not a pkcs7 signed data: " + cinfo.getContentType());
            }
            SignedData sdata = SignedData.getInstance(cinfo.getContent());
            // getInstance returns null for absent content, which marks a signature without
            // embedded original data.
            ASN1OctetString content = ASN1OctetString.getInstance(sdata.getContentInfo().getContent());
            oriData = (null == content) ? null : content.getOctets();
        } catch (KcException e) {
            throw e;
        } catch (Exception e) {
            throw new KcException("parse pkcs7 signed data error: " + e.getMessage(), e);
        }
    }

    /**
     * @return 签名数据中的原文, 不带原文的签名为null
     */
    public byte[] getOriData() {
        return oriData;
    }
}
