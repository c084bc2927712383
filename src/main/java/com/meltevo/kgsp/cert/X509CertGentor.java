/*
 * Builds X.509 v3 certificates by filling a BouncyCastle TBS generator through setters for
 * subject, serial number, public key, validity and extensions, then DER-encoding the TBS, signing
 * it, and wrapping TBS, algorithm identifier and signature into a sequence that the JDK
 * CertificateFactory parses. createX509Cert signs with the private key of the SecretStore given to
 * the constructor and copies that store's certificate subject as issuer. createRootCert instead
 * uses the subject as issuer and signs with the supplied key pair, replacing the stored issuer.
 * The setters must run before a create call, since the generator reads its fields only then.
 * Static helpers save a certificate as DER, Base64 or PEM, make serial numbers and generate RSA
 * key pairs.
 */
package com.meltevo.kgsp.cert;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.crypto.SignUtil;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.openssl.PEMWriter;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * 证书生成类。
 */
public class X509CertGentor
{
    // keyUsage extension constants

    public static final int KeyUsage_CA = KeyUsage.keyCertSign | KeyUsage.cRLSign;

    /**
     * Bits are ORed into one KeyUsage mask; with the library values digitalSignature 128,
     * nonRepudiation 64, keyEncipherment 32 and keyAgreement 8 this is 232.
     */
    public static final int KeyUsage_UserSign = KeyUsage.digitalSignature
            | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment
            | KeyUsage.keyAgreement;

    public static final int KeyUsage_UserEncy = KeyUsage.keyEncipherment
            | KeyUsage.dataEncipherment;

    /**
     * KeyUsage_UserSign plus dataEncipherment (16), giving 248 with the same bit values.
     */
    public static final int KeyUsage_User = KeyUsage.digitalSignature
            | KeyUsage.nonRepudiation | KeyUsage.dataEncipherment
            | KeyUsage.keyEncipherment | KeyUsage.keyAgreement;

    /** use DER()编码 */
    public static final int CertFile_Der = 0;

    /** use Base64()编码 */
    public static final int CertFile_Base64 = 1;

    /** use Pem()编码 */
    public static final int CertFile_Pem = 2;

    /**
     * Accumulates TBS fields across setter calls; neither create method clears it, so a second
     * certificate from one instance inherits earlier values unless they are set again.
     */
    private V3TBSCertificateGenerator tbsGen;

    /**
     * Kept apart from the generator because createRootCert reuses it as the issuer name; stays
     * null until setSubjectDN runs.
     */
    private X509Name subjectDn = null;

    /**
     * Keyed by OID object, so adding the same OID again replaces the earlier extension; Hashtable
     * rejects null keys and values.
     */
    private Hashtable extensions = new Hashtable();

    /**
     * Supplies the signing key and issuer certificate for createX509Cert; createRootCert
     * overwrites it.
     */
    private SecretStore issuerStore;

    /**
     * Constructor
     */
    public X509CertGentor()
    {
        tbsGen = new V3TBSCertificateGenerator();
        subjectDn = null;
        extensions = new Hashtable();
        // With no issuer store only createRootCert can sign, because createX509Cert dereferences
        // this field.
        issuerStore = null;
    }

    /**
     * 构造函数，用于生成非自签名的证书,即两级cert链。
     *
     * @param issuer
     *            签发者impl of SecretStore interface
     */
    public X509CertGentor(SecretStore issuer)
    {
        tbsGen = new V3TBSCertificateGenerator();
        subjectDn = null;
        extensions = new Hashtable();
        issuerStore = issuer;
    }

    /**
     * 复位数据。
     */
    public void reset()
    {
        tbsGen = new V3TBSCertificateGenerator();
        subjectDn = null;
        extensions.clear();
        // The issuer store is cleared as well, and no setter restores it, so after reset
        // createX509Cert has no store to read the issuer from.
        this.issuerStore = null;
    }

    /**
     * @param dn
     *            sets the subject dn.
     */
    public void setSubjectDN(String dn)
    {
        // Stored as well as set on the generator, since createRootCert needs the same name as
        // issuer.
        subjectDn = X509NameUtil.toX509Name(dn);
        tbsGen.setSubject(subjectDn);
    }

    /**
     * @param serialNumber
     *            the certificate serial number
     */
    public void setSerialNumber(
        BigInteger serialNumber)
    {
        tbsGen.setSerialNumber(new DERInteger(serialNumber));
    }

    /**
     * @param pubkey
     *            the public key for the certificate subject.
     */
    public void setPublicKey(PublicKey pubkey)
    {
        try
        {
            // getEncoded yields the DER SubjectPublicKeyInfo; reading it back as an ASN.1 sequence
            // lets the generator embed it unchanged.
            tbsGen.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(
                    (ASN1Sequence) new ASN1InputStream(
                            new ByteArrayInputStream(pubkey.getEncoded()))
                            .readObject()));
        }
        catch (Exception e)
        {
            // Any failure, including a null key or an encoding that is not a sequence, surfaces as
            // an unchecked IllegalArgumentException.
            throw new IllegalArgumentException("unable to process key - "
                    + e.toString());
        }
    }

    /**
     * @param date
     *            start date for the certificates validity period.
     */
    public void setNotBefore(Date date)
    {
        tbsGen.setStartDate(new DERUTCTime(date));
    }

    /**
     * 设置cert起始时间。
     *
     * <p>默认时间是上一个小时开始,这样可以解决跨服务器连接时可能带来的时间差而引起的cert认证失败。</p>
     */
    public void setNotBefore()
    {
        // 减去一个小时
        Calendar cd = Calendar.getInstance();
        // Backdates by one hour: called at 10:00, the certificate is valid from 09:00.
        cd.add(Calendar.HOUR, -1);

        tbsGen.setStartDate(new DERUTCTime(cd.getTime()));
    }

    /**
     * @param date
     *            finaldate for the certificates validity period.
     */
    public void setNotAfter(Date date)
    {
        // Time lets the library choose the encoding, whereas the start dates here and both dates
        // in setValidPeriod are always UTCTime.
        tbsGen.setEndDate(new Time(date));
    }

    /**
     * 设置证书的有效期,从当前时刻起的指定的月数.
     *
     * <p>例如 3,代表3个月.</p>
     *
     * @param validMonth 有效期月数
     */
    public void setValidPeriod(int validMonth)
    {
        // 减去一个小时
        Calendar cd = Calendar.getInstance();
        cd.add(Calendar.HOUR, -1);

        // Overrides any start date set earlier; the same backdated calendar then anchors the end
        // date.
        tbsGen.setStartDate(new DERUTCTime(cd.getTime()));

        // 从当前时间起增加n个月,即为有效期时间
        cd.add(Calendar.MONTH, validMonth);

        // The end is the backdated start plus validMonth months: called at 10:00 on day 15 with 3,
        // validity runs from 09:00 that day to 09:00 on day 15 three months later; day 31 moved
        // into a shorter month lands on its last day, and 0 gives an empty range.
        tbsGen.setEndDate(new DERUTCTime(cd.getTime()));
    }

    /**
     * 增加一个扩展。
     *
     * @param oid
     *            对象标识符字符串
     * @param critical
     *            是否为关键信息
     * @param value
     *            值
     */
    public void addExtension(String oid, boolean critical, ASN1Encodable value) throws IOException
    {
        DERObjectIdentifier derOid = new DERObjectIdentifier(oid);

        // The value is DER-encoded into an octet string here, which is where the declared
        // IOException can arise.
        extensions.put(derOid, new X509Extension(critical, new DEROctetString(value)));
    }

    /**
     * 增加KeyUsage扩展。
     *
     * @param usage 使用范围
     */
    public void addKeyUsageExt(int usage) throws IOException
    {
        KeyUsage keyusage = new KeyUsage(usage);

        // Always marked critical; calling this twice keeps only the last usage mask.
        extensions.put(X509Extensions.KeyUsage,
                new X509Extension(true, new DEROctetString(keyusage)));
    }

    /**
     * 增加约束扩展。
     *
     * @param isCA
     *            是否ca
     */
    public void addBasicConstraints(boolean isCA) throws IOException
    {
        BasicConstraints basicConstraints = new BasicConstraints(isCA);

        // Also critical; the boolean form sets only the CA flag, with no path length limit.
        extensions.put(X509Extensions.BasicConstraints,
                new X509Extension(true, new DEROctetString(basicConstraints)));
    }

    /**
     * 数字证书生成。
     *
     * @return X509Certificate
     * @exception X509CertException
     *                if the certificate cannot be signed.
     */
    public X509Certificate createX509Cert()
            throws X509CertException
    {
        // add issuer
        X509Name issuerDn = X509NameUtil.toX509Name(this.issuerStore
                .getCert().getSubjectDN());
        // Taking the issuer name from the issuer certificate's subject makes the new certificate
        // chain to it; this needs a non-null issuer store that holds a certificate.
        tbsGen.setIssuer(issuerDn);

        // add extension
        if (extensions != null)
        {
            // The extensions object is rebuilt from the current table on every call, so extensions
            // added between calls are picked up.
            tbsGen.setExtensions(new X509Extensions(extensions));
        }

        // set sign algorithm OID
        DERObjectIdentifier sigOID = new DERObjectIdentifier(
                "1.2.840.113549.1.1.11");
        // The same identifier object goes into the TBS and the outer sequence; both must agree
        // with the algorithm SignUtil.sha256WithRsaSign applies, or verifiers reject the
        // signature.
        AlgorithmIdentifier sigAlgId = new AlgorithmIdentifier(sigOID,
                new DERNull());
        // Must be set before generateTBSCertificate, because the signature algorithm is part of
        // the signed bytes.
        tbsGen.setSignature(sigAlgId);

        // get tbs
        TBSCertificate tbsCert = tbsGen.generateTBSCertificate();

        try
        {
            // der ed to buffer
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DEROutputStream dOut = new DEROutputStream(bOut);
            // The signature covers exactly these DER bytes of the TBS structure.
            dOut.writeObject(tbsCert);

            // sign
            byte[] signData = SignUtil.sha256WithRsaSign(bOut.toByteArray(),
                    issuerStore.getPrivKey());

            // encode to cert structure
            ASN1EncodableVector v = new ASN1EncodableVector();

            v.add(tbsCert);
            v.add(sigAlgId);
            // The order TBS, algorithm, signature matches the three fields of an X.509 Certificate
            // sequence.
            v.add(new DERBitString(signData));

            X509CertificateStructure x509struct = new X509CertificateStructure(
                    new DERSequence(v));

            // get x509 cert
            ByteArrayInputStream bIn = new ByteArrayInputStream(x509struct
                    .getEncoded());

            CertificateFactory certFact = CertificateFactory
                    .getInstance("X.509");

            // Parsing the DER through CertificateFactory returns a JDK X509Certificate instead of
            // a BouncyCastle structure.
            return (X509Certificate) certFact.generateCertificate(bIn);
        }
        catch (Exception e)
        {
            // Only the cause's text is kept; failures in the issuer lookup or
            // generateTBSCertificate happen before this try and are not wrapped.
            throw new X509CertException(
                    "exception encoding and sign TBS cert - " + e);
        }
    }

    /**
     * 生成自签名证书。
     *
     * <p>例如根证书是自签名的</p>
     * @param pair 根证书密钥对
     * @return X509Certificate 数字证书
     * @exception X509CertException
     *                if the certificate cannot be signed.
     */
    public X509Certificate createRootCert(KeyPair pair)
            throws X509CertException
    {
        // 当前主体相当于签名者
        tbsGen.setIssuer(this.subjectDn);

        // The issuer was just set to subjectDn, so it is null if setSubjectDN was never called.
        try
        {
            // The subject key comes from the pair, overriding any value given to setPublicKey.
            tbsGen.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(
                    (ASN1Sequence) new ASN1InputStream(
                            new ByteArrayInputStream(pair.getPublic()
                                    .getEncoded())).readObject()));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("unable to process key - "
                    + e.toString());
        }

        // add extension
        if (extensions != null)
        {
            tbsGen.setExtensions(new X509Extensions(extensions));
        }
        // set sign algorithm OID
        DERObjectIdentifier sigOID = new DERObjectIdentifier(
                "1.2.840.113549.1.1.11");
        AlgorithmIdentifier sigAlgId = new AlgorithmIdentifier(sigOID,
                new DERNull());
        tbsGen.setSignature(sigAlgId);

        // get tbs
        TBSCertificate tbsCert = tbsGen.generateTBSCertificate();

        // secret key
        issuerStore = new PfxStore();
        // A fresh PfxStore holds only the private key, replacing any issuer passed to the
        // constructor; its certificate stays null, so getIssuerCert returns null afterwards.
        issuerStore.setKey(pair.getPrivate());

        try
        {
            // der ed to buffer
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DEROutputStream dOut = new DEROutputStream(bOut);
            dOut.writeObject(tbsCert);

            // sign
            byte[] signData = SignUtil.sha256WithRsaSign(bOut.toByteArray(),
                    issuerStore.getPrivKey());

            // encode to cert structure
            ASN1EncodableVector v = new ASN1EncodableVector();

            v.add(tbsCert);
            v.add(sigAlgId);
            v.add(new DERBitString(signData));

            X509CertificateStructure x509struct = new X509CertificateStructure(
                    new DERSequence(v));

            // get x509 cert
            ByteArrayInputStream bIn = new ByteArrayInputStream(x509struct
                    .getEncoded());

            CertificateFactory certFact = CertificateFactory
                    .getInstance("X.509");

            return (X509Certificate) certFact.generateCertificate(bIn);
        }
        catch (Exception e)
        {
            // Wrapped the same way as in createX509Cert.
            throw new X509CertException(
                    "exception encoding and sign TBS cert - " + e);
        }
    }

    /**
     * 获取签发者证书。
     *
     * @return 签发者证书
     */
    public X509Certificate getIssuerCert()
    {
        // Throws NullPointerException when no issuer store is set.
        return this.issuerStore.getCert();
    }

    /**
     * 保存证书到文件。
     *
     * <p>支持格式:</p>
     * <ul>
     * <li>DER编码, 后缀名为.cer</li>
     * <li>Base64编码, 后缀名为.b64.cer</li>
     * <li>PEM编码(Base64带头和尾行), 后缀名为.pem</li>
     * </ul>
     *
     * @param cert
     *            证书
     * @param fileType
     *            文件类型 <code>CertFile_Der,CertFile_Base64,CertFile_Pem</code>
     * @param baseFilename
     *            文件名,不包括扩展名.
     * @exception IOException
     *                if the given output file cannot be written
     */
    public static void saveX509CertToFile(X509Certificate cert, int fileType,
            String baseFilename) throws IOException
    {
        // Each format appends its own suffix to baseFilename; an unknown fileType throws before
        // any file is opened.
        switch (fileType)
        {
        // Der
        case X509CertGentor.CertFile_Der:
        {
            FileOutputStream fout = new FileOutputStream(baseFilename + ".cer");

            try
            {
                // der ed to buffer
                fout.write(cert.getEncoded());
            }
            catch (Exception e)
            {
            }

            fout.flush();
            fout.close();
        }
            break;

        // Base64
        case X509CertGentor.CertFile_Base64:
        {
            // The DER bytes are Base64-encoded with no header lines; the output is ASCII, so the
            // default charset leaves it unchanged.
            FileWriter fw = new FileWriter(baseFilename + ".b64.cer");

            try
            {
                // base64 ed to buffer
                fw.write(new String(Base64.encode(cert.getEncoded())));
            }
            catch (Exception e)
            {
            }

            fw.flush();
            fw.close();
        }
            break;

        case X509CertGentor.CertFile_Pem:
        {
            FileWriter fw = new FileWriter(baseFilename + ".pem");
            // PEMWriter adds BEGIN and END CERTIFICATE lines around the Base64 body.
            PEMWriter pw = new PEMWriter(new BufferedWriter(fw));

            pw.writeObject(cert);

            pw.flush();
            // Closing the PEM writer also closes the buffered and file writers beneath it.
            pw.close();
        }
            break;

        default:
            throw new IllegalArgumentException("save x509 cert to file "
                    + baseFilename + " error.");
        }
    }

    /**
     * 生成缺省的证书序号.
     *
     * <p>算法: 当前系统时间的秒数乘以10000, 再加上一个0-9999之间的随机数, 即为本次的序号。</p>
     *
     * @return BigInteger 证书的序号
     */
    public static BigInteger generateDefaultSN()
    {
        long ms = System.currentTimeMillis(); // unix time in ms
        // Truncating to whole seconds and scaling by 10000 leaves the last four decimal digits
        // free for the random part.
        BigInteger sn = BigInteger.valueOf(ms / 1000L); // unix time in s
        sn = sn.multiply(BigInteger.valueOf(10000L)); // 变大10000倍

        // 微调
        BigInteger random = BigInteger.valueOf((new SecureRandom()).nextLong());
        // abs on a BigInteger cannot overflow, even for Long.MIN_VALUE.
        random = random.abs();

        // mod always yields 0 to 9999; for example ms 5,000,250 gives 5000 s, then 50,000,000, and
        // a remainder of 4321 gives serial 50,004,321, so two serials in one second clash only
        // when their remainders match.
        sn = sn.add(random.mod(BigInteger.valueOf(10000L)));

        return sn;
    }

    /**
     * strength is the modulus size in bits handed to initialize.
     */
    public static KeyPair generateRsaKeyPair(int strength)
            throws X509CertException
    {
        KeyPairGenerator pairgen = null;

        try
        {
            pairgen = KeyPairGenerator.getInstance("RSA");
        }
        catch (Exception exp)
        {
            // Only provider lookup failure is wrapped; an unsupported strength makes initialize
            // throw its own unchecked exception.
            throw new X509CertException(exp);
        }

        // Gererate
        pairgen.initialize(strength, new SecureRandom());

        KeyPair keyPair = pairgen.generateKeyPair();

        return keyPair;
    }
}
