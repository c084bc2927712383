/*
 * Envelope encryption request that reuses the raw encryption fields and adds the name of the
 * symmetric algorithm.
 */
package com.meltevo.svs.bss.model;

/**
 * 数字信封加密请求: 公钥加密请求的原文和加密证书, 加上对称算法
 */
public class EncryptDataReqModel extends RawEncryptReqModel {

    private String encryptAlg;

    public String getEncryptAlg() {
        return encryptAlg;
    }

    public void setEncryptAlg(String encryptAlg) {
        this.encryptAlg = encryptAlg;
    }
}
