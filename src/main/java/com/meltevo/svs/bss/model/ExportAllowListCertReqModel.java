package com.meltevo.svs.bss.model;

/**
 * 获取允许列表中证书的请求
 */
public class ExportAllowListCertReqModel extends CertReqModel {
}
