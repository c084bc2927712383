/*
 * Request bean for opening a digital envelope; it carries the Base64 envelope text and the private
 * key PIN, with no checks on either value.
 */
package com.meltevo.svs.bss.model;

/**
 * 数字信封解密请求
 */
public class DecryptDataReqModel {

    private String b64EvpData;

    private String keyPin;

    public String getB64EvpData() {
        return b64EvpData;
    }

    public void setB64EvpData(String b64EvpData) {
        this.b64EvpData = b64EvpData;
    }

    public String getKeyPin() {
        return keyPin;
    }

    public void setKeyPin(String keyPin) {
        this.keyPin = keyPin;
    }
}
