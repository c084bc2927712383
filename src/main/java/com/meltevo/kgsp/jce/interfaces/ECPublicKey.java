/*
 * Elliptic-curve public key that adds the curve point to the shared curve parameters.
 */
package com.meltevo.kgsp.jce.interfaces;

import org.bouncycastle.math.ec.ECPoint;

import java.security.PublicKey;

public interface ECPublicKey
    extends ECKey, PublicKey
{
    /**
     * 返回椭圆曲线密钥的公钥数值（曲线上的点）
     * @return 椭圆曲线密钥的公钥数值（曲线上的点）
     */
    public ECPoint getQ();
}
