/*
 * Console test of public-key encryption: input appends one certificate alias and reads the
 * plaintext, done passes m_oriData and the first alias to publicKeyEncryptEx and keeps the whole
 * result in m_result, and output prints every set result field.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

/**
 * 公钥加密
 *
 */
public class publicKeyEncryptTest extends TestObject{
    /**
     * 使用证书进行加密
     * @throws Exception 异常类
     */
    public String done() throws Exception {
        Svs2ClientHelper helper = new Svs2ClientHelper();
        // get(0) throws when no alias was entered, e.g. if done runs without input.
        m_result = helper.publicKeyEncryptEx(m_oriData, m_certalias.get(0));
        return m_result.m_b64EncData;
    }

    /**
     * 模拟输入
     * @throws Exception 异常类
     */
    public void input() throws Exception {
        inputCertAlias();
        inputOriData();
    }

    /**
     * 输出结果
     */
    public void output() throws Exception {
        outputResult();
    }
}
