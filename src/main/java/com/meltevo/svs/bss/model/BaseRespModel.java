/*
 * Bean for a server reply, holding an integer error code and a message, with plain getters and
 * setters.
 */
package com.meltevo.svs.bss.model;

/**
 * 服务器应答: 错误码(0为成功)和错误信息
 */
public class BaseRespModel {

    /**
     * Defaults to 0 when never set, which by the class contract reads as success.
     */
    private int errorCode;

    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
