/*
 * Request bean for signature verification, carrying the original data, a raw signature value or a
 * PKCS#7 message, the hash type, the certificate, and a nested options object. The options start
 * with both the allow-list and the validity check turned on. They are reachable only through the
 * getter, so callers change them in place rather than swapping the object.
 */
package com.meltevo.svs.bss.model;

/**
 * 验签请求: 原文、签名值或PKCS7签名、摘要算法、验签证书(别名、DN或证书本身)和证书验证选项
 */
public class VerifySignedDataReqModel extends CertReqModel {

    /**
     * 证书验证选项, 默认验证允许列表和有效期
     */
    public static class VerifyCertOpt {

        /**
         * Defaults to true, so a new request asks for the allow-list check unless it is turned
         * off.
         */
        private boolean allowListFlag = true;

        /**
         * Defaults to true, so the certificate validity period is checked unless turned off.
         */
        private boolean certValidFlag = true;

        public boolean isAllowListFlag() {
            return allowListFlag;
        }

        public void setAllowListFlag(boolean allowListFlag) {
            this.allowListFlag = allowListFlag;
        }

        public boolean isCertValidFlag() {
            return certValidFlag;
        }

        public void setCertValidFlag(boolean certValidFlag) {
            this.certValidFlag = certValidFlag;
        }
    }

    private String b64OriginData;

    private String b64SignedData;

    private String b64SignedMessage;

    private String hashType;

    private String b64Cert;

    /**
     * Created up front, so getVerifyCertOpt never returns null and always starts with the
     * defaults.
     */
    private VerifyCertOpt verifyCertOpt = new VerifyCertOpt();

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getB64SignedData() {
        return b64SignedData;
    }

    public void setB64SignedData(String b64SignedData) {
        this.b64SignedData = b64SignedData;
    }

    public String getB64SignedMessage() {
        return b64SignedMessage;
    }

    public void setB64SignedMessage(String b64SignedMessage) {
        this.b64SignedMessage = b64SignedMessage;
    }

    public String getHashType() {
        return hashType;
    }

    public void setHashType(String hashType) {
        this.hashType = hashType;
    }

    public String getB64Cert() {
        return b64Cert;
    }

    public void setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
    }

    public VerifyCertOpt getVerifyCertOpt() {
        return verifyCertOpt;
    }
}
