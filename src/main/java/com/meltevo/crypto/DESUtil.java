package com.meltevo.crypto;

import javax.crypto.Cipher;

/**
 * 3DES(DESede) CBC 加解密, 初始向量全零, 不填充: 数据长度必须是8的倍数, 由调用者填充和去除填充.
 * 密钥生成和流加解密同 com.meltevo.kgsp.crypto.DESUtil
 */
public class DESUtil extends com.meltevo.kgsp.crypto.DESUtil {

    /**
     * 加密, 不填充, 向量在结果的m_ivp中返回
     */
    public static DESResulte encrypt(byte[] key, byte[] data) throws Exception {
        // The NoPadding transformation makes the cipher throw when the data length is not a
        // multiple of 8 bytes.
        return encrypt("NoPadding", key, data);
    }

    /**
     * 解密, 不去除填充
     */
    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        // With the fixed ZERO_IV, data encrypted under another IV decrypts wrongly only in its
        // first 8-byte block.
        return doCipher("NoPadding", Cipher.DECRYPT_MODE, key, data, ZERO_IV);
    }
}
