/*
 * Maps a digest name to a new Bouncy Castle digest and hashes data with it in one call. findDigest
 * returns a fresh instance on each call, so callers share no state, and digest runs update then
 * doFinal, which leaves the instance reset for reuse.
 */
package com.meltevo.kgsp.core.crypto;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * 摘要算法工具
 */
public class KcDigestUtil {

    /**
     * @param name 摘要算法名: MD5, SHA1, SHA256, SHA512, SM3 (不区分大小写)
     * @return 摘要算法
     * @throws IllegalArgumentException 不支持的算法
     */
    public static Digest findDigest(String name) {
        // Upper-casing makes the match case-insensitive, so "sha256" works; null becomes an empty
        // string and falls through to the exception.
        String alg = (null == name) ? "" : name.toUpperCase();
        if (alg.equals("MD5")) {
            return new MD5Digest();
        } else if (alg.equals("SHA1")) {
            return new SHA1Digest();
        } else if (alg.equals("SHA256")) {
            return new SHA256Digest();
        } else if (alg.equals("SHA512")) {
            return new SHA512Digest();
        } else if (alg.equals("SM3")) {
            return new SM3Digest();
        }
        throw new IllegalArgumentException("unsupported digest algorithm " + name);
    }

    public static byte[] digest(Digest digest, byte[] data) {
        // The output buffer is sized by the digest itself, e.g. 32 bytes for SHA256 or SM3 and 20
        // for SHA1.
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }
}
