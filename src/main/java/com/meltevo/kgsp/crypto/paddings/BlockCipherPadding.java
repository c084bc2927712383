package com.meltevo.kgsp.crypto.paddings;

import org.bouncycastle.crypto.InvalidCipherTextException;

import java.security.SecureRandom;

/**
 * block cipher padding的统一接口
 */
public interface BlockCipherPadding
{
    /**
     * 初始化随机数生成器
     * @param random 随机数
     * @throws IllegalArgumentException
     */
    public void init(SecureRandom random) throws IllegalArgumentException;
    /**
     * 返回当前的block cipher padding's name
     * @return 当前的block cipher padding's name
     */
    public String getPaddingName();
    /**
     * add the pad bytes to the passed in block, returning the
     * number of bytes added.
     */
    public int addPadding(byte[] in, int inOff);
    /**
     * return the number of pad bytes present in the block.
     */
    public int padCount(byte[] in) throws InvalidCipherTextException;
}
