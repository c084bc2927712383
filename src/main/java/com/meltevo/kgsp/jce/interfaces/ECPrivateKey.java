/*
 * Elliptic-curve private key that adds the secret scalar to the shared curve parameters.
 */
package com.meltevo.kgsp.jce.interfaces;

import java.math.BigInteger;
import java.security.PrivateKey;

public interface ECPrivateKey
	extends ECKey, PrivateKey
{
	/**
     * 返回椭圆曲线密钥的私钥数值（标量）
     * @return 椭圆曲线密钥的私钥数值（标量）
     */
    public BigInteger getD();
}
