/*
 * Runs SM4 in CBC mode with an all-zero IV. generateKey draws 16 random bytes. encryptCbc and
 * decryptCbc push whole blocks through a fresh BouncyCastle buffered CBC cipher without padding.
 * The stream method hands an SM4 engine to DESUtil's padded stream routine.
 */
package com.meltevo.util.symmetric;

import com.meltevo.kgsp.crypto.DESUtil;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * SM4 CBC 加解密, 初始向量全零
 */
public class SM4Util {

    /**
     * SM4 uses 16 bytes for the block, the key and the IV alike.
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * @return 16字节的随机密钥
     */
    public byte[] generateKey() {
        byte[] key = new byte[BLOCK_SIZE];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * 加密, 数据长度必须是16的倍数(不填充)
     */
    public byte[] encryptCbc(byte[] key, byte[] data) throws Exception {
        return cbc(true, key, data);
    }

    /**
     * 解密, 数据长度必须是16的倍数(不去除填充)
     */
    public byte[] decryptCbc(byte[] key, byte[] data) throws Exception {
        return cbc(false, key, data);
    }

    /**
     * 流加解密, 按 paddingType (PADDING_ZERO 或 PADDING_PKCS7) 填充和去除填充
     */
    public void encAndDec(byte[] key, InputStream in, OutputStream out, String paddingType, boolean isEnc) throws Exception {
        DESUtil.encAndDec(new SM4Engine(), key, in, out, paddingType, isEnc);
    }

    private byte[] cbc(boolean isEnc, byte[] key, byte[] data) throws Exception {
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new SM4Engine()));
        cipher.init(isEnc, new ParametersWithIV(new KeyParameter(key), new byte[BLOCK_SIZE]));
        // Without padding, the buffered cipher's output size equals the input length, so 32 bytes
        // in gives a 32-byte array.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        // doFinal writes any block still held in the buffer after the len bytes already written.
        // It throws DataLengthException when the input is not a multiple of 16.
        cipher.doFinal(out, len);
        return out;
    }
}
