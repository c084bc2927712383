/*
 * Public-key encryption request holding Base64 plain data and an optional Base64 certificate, next
 * to the alias or DN inherited from CertReqModel.
 */
package com.meltevo.svs.bss.model;

/**
 * 公钥加密请求: 原文和加密证书(别名、DN或证书本身)
 */
public class RawEncryptReqModel extends CertReqModel {

    private String b64OriginData;

    private String b64Cert;

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getB64Cert() {
        return b64Cert;
    }

    public void setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
    }
}
