/*
 * Turns raw certificate bytes, given either as DER or as Base64 text, into a KcCertStore, and
 * reports empty or unparsable input as KcException.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.core.exception.KcException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Base64;

/**
 * 由证书数据创建 KcCertStore
 */
public class KcCertStoreFactory {

    /**
     * @param cert DER编码的证书, 或BASE64编码的证书文本的字节
     * @return 证书
     * @throws KcException 不是证书
     */
    public static KcCertStore createCertStore(byte[] cert) throws KcException {
        if ((null == cert) || (cert.length == 0)) {
            throw new KcException("empty certificate data");
        }
        // Errors from Base64 decoding or from building the certificate holder are wrapped below
        // with their message and cause.
        try {
            // 0x30 为DER SEQUENCE的开始, 否则按BASE64文本处理
            byte[] der = (cert[0] == 0x30) ? cert : Base64.decode(new String(cert).replaceAll("\\s", ""));
            // X509CertificateHolder rejects bytes that are not a certificate encoding, and that
            // error lands in the catch below.
            return new KcCertStore(new X509CertificateHolder(der));
        } catch (Exception e) {
            throw new KcException("parse certificate error: " + e.getMessage(), e);
        }
    }
}
