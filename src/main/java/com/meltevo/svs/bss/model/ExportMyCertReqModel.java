package com.meltevo.svs.bss.model;

/**
 * 获取签名证书(我的证书)的请求
 */
public class ExportMyCertReqModel extends CertReqModel {
}
