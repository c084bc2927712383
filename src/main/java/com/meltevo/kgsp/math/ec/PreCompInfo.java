/*
 * Empty marker type for the precomputed data passed to ECMultiplier implementations.
 */
package com.meltevo.kgsp.math.ec;

interface PreCompInfo
{
}
