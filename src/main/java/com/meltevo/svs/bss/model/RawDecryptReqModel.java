/*
 * Private-key decryption request: Base64 ciphertext plus the certificate selection inherited from
 * CertReqModel.
 */
package com.meltevo.svs.bss.model;

/**
 * 私钥解密请求: 密文和解密证书
 */
public class RawDecryptReqModel extends CertReqModel {

    private String b64EncData;

    public String getB64EncData() {
        return b64EncData;
    }

    public void setB64EncData(String b64EncData) {
        this.b64EncData = b64EncData;
    }
}
