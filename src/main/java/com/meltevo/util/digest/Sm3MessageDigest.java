/*
 * Wraps one BouncyCastle SM3Digest in the JCA MessageDigest interface: each engine method forwards
 * to that instance, and engineDigest finishes into a buffer of getDigestSize bytes.
 */
package com.meltevo.util.digest;

import org.bouncycastle.crypto.digests.SM3Digest;

import java.security.MessageDigest;

/**
 * SM3 摘要算法的 MessageDigest
 */
public class Sm3MessageDigest extends MessageDigest {

    private final SM3Digest sm3 = new SM3Digest();

    public Sm3MessageDigest() {
        super("SM3");
    }

    @Override
    protected void engineUpdate(byte input) {
        sm3.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        sm3.update(input, offset, len);
    }

    @Override
    protected byte[] engineDigest() {
        byte[] out = new byte[sm3.getDigestSize()];
        sm3.doFinal(out, 0);
        // The reset goes through the overridable engineReset, so a subclass can put its own state
        // back after each digest.
        engineReset();
        return out;
    }

    @Override
    protected void engineReset() {
        sm3.reset();
    }

    @Override
    protected int engineGetDigestLength() {
        return sm3.getDigestSize();
    }
}
