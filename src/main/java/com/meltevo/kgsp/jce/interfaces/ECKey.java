/*
 * Exposes the curve parameters shared by the key types that extend it.
 */
package com.meltevo.kgsp.jce.interfaces;

import org.bouncycastle.jce.spec.ECParameterSpec;

public interface ECKey
{
	/**
     * 返回椭圆曲线密钥的参数
     * @return 椭圆曲线密钥的参数
     */
    public ECParameterSpec getParameters();
}
