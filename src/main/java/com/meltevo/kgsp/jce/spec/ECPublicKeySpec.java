/*
 * Holds a public point together with curve parameters, which the ECKeySpec superclass stores; the
 * point reference is kept exactly as passed in.
 */
package com.meltevo.kgsp.jce.spec;

import org.bouncycastle.jce.spec.ECKeySpec;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECPoint;

public class ECPublicKeySpec extends ECKeySpec
{
    private ECPoint q;

    public ECPublicKeySpec(ECPoint q, ECParameterSpec params)
    {
        super(params);
        this.q = q;
    }

    public ECPoint getQ()
    {
        return q;
    }
}
