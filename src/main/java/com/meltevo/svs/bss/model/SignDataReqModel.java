/*
 * Signing request holding Base64 original data, a hash type name and the key PIN. The signing
 * certificate is chosen through the inherited alias or DN, and no value is validated in this bean.
 */
package com.meltevo.svs.bss.model;

/**
 * 签名请求: 原文、摘要算法和私钥的keyPin
 */
public class SignDataReqModel extends CertReqModel {

    private String b64OriginData;

    private String hashType;

    private String keyPin;

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getHashType() {
        return hashType;
    }

    public void setHashType(String hashType) {
        this.hashType = hashType;
    }

    public String getKeyPin() {
        return keyPin;
    }

    public void setKeyPin(String keyPin) {
        this.keyPin = keyPin;
    }
}
