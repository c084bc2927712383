/*
 * Produces the SM2 signing digest SM3(Z || M). The constructor uses a separate Sm3MessageDigest to
 * hash Z from the id's bit length, the id, curve coefficients a and b, the base point and the
 * public point. After that, each reset of this instance writes Z back into the empty state,
 * including the reset inside engineDigest. So each digest covers Z plus the bytes updated since
 * the last digest or reset.
 */
package com.meltevo.util.digest;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

import java.security.NoSuchAlgorithmException;

/**
 * SM2签名用的摘要: SM3(Z || M), Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) (GB/T 32918)
 */
public class Sm3WithSm2 extends Sm3MessageDigest {

    /** 默认的用户标识 */
    public static final String DEFAULT_USER_ID = "1234567812345678";

    private final byte[] z;

    public Sm3WithSm2(ECPublicKeyParameters pubKey) throws NoSuchAlgorithmException {
        this(DEFAULT_USER_ID, pubKey);
    }

    /**
     * @param userId 用户标识
     * @param pubKey SM2公钥
     * @throws NoSuchAlgorithmException 用户标识过长
     */
    public Sm3WithSm2(String userId, ECPublicKeyParameters pubKey) throws NoSuchAlgorithmException {
        byte[] id = userId.getBytes();
        // ENTL must fit in two bytes: an 8191-byte id gives 65528 bits and passes, while 8192
        // bytes gives 65536 and is rejected.
        int entl = id.length * 8;
        if (entl > 0xFFFF) {
            throw new NoSuchAlgorithmException("sm2 user id too long");
        }
        ECDomainParameters params = pubKey.getParameters();
        ECPoint g = params.getG().normalize();
        ECPoint q = pubKey.getQ().normalize();
        Sm3MessageDigest sm3 = new Sm3MessageDigest();
        // ENTL goes in high byte first: for the 16-byte default id, 128 bits go in as 0x00 then
        // 0x80.
        sm3.update((byte) (entl >> 8));
        sm3.update((byte) entl);
        sm3.update(id);
        sm3.update(params.getCurve().getA().getEncoded());
        sm3.update(params.getCurve().getB().getEncoded());
        sm3.update(g.getAffineXCoord().getEncoded());
        sm3.update(g.getAffineYCoord().getEncoded());
        sm3.update(q.getAffineXCoord().getEncoded());
        sm3.update(q.getAffineYCoord().getEncoded());
        z = sm3.digest();
        // Now that z is set, this reset feeds Z into the empty state; without it the first digest
        // would leave Z out.
        engineReset();
    }

    @Override
    protected void engineReset() {
        super.engineReset();
        // z 为 null 时正在构造, 构造完成后再写入
        if (null != z) {
            engineUpdate(z, 0, z.length);
        }
    }
}
