/*
 * Contract for multiplying a curve point by a scalar, with a precomputation object.
 */
package com.meltevo.kgsp.math.ec;

import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

interface ECMultiplier
{
	ECPoint multiply(ECPoint p, BigInteger k, PreCompInfo preCompInfo);
}
