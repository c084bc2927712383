/*
 * Base request bean that names a server-side certificate either by alias or by DN; subclasses add
 * the payload for each operation, and neither field is checked here.
 */
package com.meltevo.svs.bss.model;

/**
 * 按证书别名或证书DN指定服务器上证书的请求
 */
public class CertReqModel {

    private String certAlias;

    private String certDn;

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }
}
