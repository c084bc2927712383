/*
 * Builds and reads CMS (PKCS#7) EnvelopedData holding one key-transport recipient. createEnvelop
 * encrypts the data under a 3DES key through DESUtil, stores the IV as the content-algorithm
 * parameters, RSA-encrypts the key to the certificate's public key, names the recipient by issuer
 * and serial number, and DER-encodes the ContentInfo. parseEnvelop, getIssuerDnAndSN and
 * parseEnvelopKey each decode the bytes and require content type envelopedData and version 0
 * before reading the first recipient. parseEnvelop decrypts in one step with the SecretStore
 * private key; parseEnvelopKey instead returns the raw pieces so the key can be decrypted
 * elsewhere and passed to parseEnvelopData.
 */
package com.meltevo.kgsp.util.pkcs7;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x509.X509NameTokenizer;
import com.meltevo.kgsp.cert.SecretStore;
import com.meltevo.kgsp.crypto.DESUtil;
import com.meltevo.kgsp.crypto.RSAUtil;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Static methods need no instance; of the instance methods, only parseEnvelop uses the store given
 * to the constructor.
 */
public class PKCS7EnvelopUtil {
	/**
	 * Source of the RSA private key for parseEnvelop; it stays null with the no-argument
	 * constructor, and parseEnvelop then throws PKCS7Exception.
	 */
	private SecretStore decryptStore;

	public PKCS7EnvelopUtil(SecretStore decrypt) {
		this.decryptStore = decrypt;
	}

	public PKCS7EnvelopUtil() {
	}
	/**
	 * Raw parts of an envelope filled in by parseEnvelopKey: the still RSA-encrypted key, the
	 * recipient serial as uppercase hex, the 3DES ciphertext and its IV. Being a non-static inner
	 * class, each instance belongs to an enclosing PKCS7EnvelopUtil.
	 */
	public class EnvelopResult {
		public byte[] envelop_key = null;
		public String cert_sn = null; 
		public byte[] envelop_content = null;
		public byte[] envelop_ivparam = null;
	}

	/**
	 * Convert a directory string such as "CN=..., O=..., C=..." into an
	 * X509Name, always built with the RDN sequence reversed.
	 * 
	 * @param dirName
	 * @return the X509Name for dirName
	 * @exception IllegalArgumentException
	 *                if the dirName is empty or its first token has no '='.
	 */
	public static X509Name toX509Name(String dirName) {
        // The tokenizer only validates the first token; the X509Name itself is parsed from the
        // whole string.
        X509NameTokenizer nTok = new X509NameTokenizer(dirName);
        boolean isCnFirst = true;

        if (!nTok.hasMoreTokens()) {
            throw new IllegalArgumentException("badly formated directory string");
        }

        String token = nTok.nextToken();
        int index = token.indexOf('=');
        if (index == -1) {
            throw new IllegalArgumentException("badly formated directory string");
        }
        String name = token.substring(0, index);
        isCnFirst = ((name.equalsIgnoreCase("CN")));
        return new X509Name(true, dirName);
    }

	/**
	 * 创建数字信封字节数据
	 * 
	 * @param encryptcert
	 *            加密的证书
	 * @param oridata
	 *            原始信息
	 * @return 数字信封字节数据
	 * @throws PKCS7Exception
	 */
	public static byte[] createEnvelop(X509Certificate encryptcert,
			byte[] oridata) throws PKCS7Exception {
		// Both arguments are required; a null certificate or null data fails before any key is
		// generated.
		if (encryptcert == null || oridata == null)
			throw new IllegalArgumentException();
		// The recipient is named by the certificate's issuer DN string, reparsed through
		// toX509Name, plus its serial number, which is what getIssuerDnAndSN and parseEnvelopKey
		// read back.
		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(toX509Name(encryptcert.getIssuerDN().getName()), encryptcert.getSerialNumber());
		/*
		 * 生成3Des加密密钥，利用rsa进行加密
		 */
		byte[] key = DESUtil.generateKey(null);		
		byte[] encryptkey = null;
		try {
			// Any exception from the RSA step is rethrown as PKCS7Exception.
			encryptkey = RSAUtil.pubKeyEncrypt(encryptcert.getPublicKey(), key);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		// The key-encryption algorithm is recorded as rsaEncryption, the only one the parse
		// methods accept.
		KeyTransRecipientInfo recinfo = new KeyTransRecipientInfo(
				new RecipientIdentifier(isn), new AlgorithmIdentifier(
						PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(
						encryptkey));
		ASN1EncodableVector recinfos = new ASN1EncodableVector();
		recinfos.add(new RecipientInfo(recinfo));
		/*
		 * 生成数字信封
		 */
		DESUtil.DESResulte encdata = null;
		try {
			encdata = DESUtil.encrypt(key, oridata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The IV goes into the algorithm parameters as an octet string, where parseEnvelopKey
		// casts it back to DEROctetString; the ciphertext becomes the encrypted content.
		EncryptedContentInfo enccont = new EncryptedContentInfo(
				CMSObjectIdentifiers.data, new AlgorithmIdentifier(
						PKCSObjectIdentifiers.des_EDE3_CBC, 
						new DEROctetString(encdata.m_ivp)),
				new DEROctetString(encdata.m_encrypt));
		// With no originator info, no unprotected attributes and one issuer-and-serial recipient,
		// Bouncy Castle sets the version to 0, the only version the parse methods accept.
		EnvelopedData evpdata = new EnvelopedData(null, new DERSet(recinfos),
				enccont, (ASN1Set) null);
		ContentInfo p7 = new ContentInfo(CMSObjectIdentifiers.envelopedData,
				evpdata);
		// DER gives a single deterministic byte form for the whole ContentInfo.
		try { return p7.getEncoded(ASN1Encoding.DER); } catch (IOException exp) { throw new PKCS7Exception(exp); }
	}
	
	/**
	 * 创建数字信封字节数据
	 * 
	 * @param encryptcert
	 *            加密的证书
	 * @param oridata
	 *            原始信息
	 * @return 数字信封字节数据
	 * @throws PKCS7Exception
	 */
	public static byte[] createEnvelop(X509Certificate encryptcert,
			byte[] oridata, byte[] encryptkey, byte[] key) throws PKCS7Exception {
		// The caller supplies both the plain 3DES key used for the content and encryptkey, that
		// key already encrypted for the certificate; nothing here checks that the two belong
		// together, so a mismatch only shows when the recipient decrypts.
		if (encryptcert == null || oridata == null)
			throw new IllegalArgumentException();
		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(toX509Name(encryptcert.getIssuerDN().getName()), encryptcert.getSerialNumber());
		KeyTransRecipientInfo recinfo = new KeyTransRecipientInfo(
				new RecipientIdentifier(isn), new AlgorithmIdentifier(
						PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(
						encryptkey));
		ASN1EncodableVector recinfos = new ASN1EncodableVector();
		recinfos.add(new RecipientInfo(recinfo));
		/*
		 * 生成数字信封
		 */
		DESUtil.DESResulte encdata = null;
		try {
			encdata = DESUtil.encrypt(key, oridata);
		} catch (Exception e) {
			throw new PKCS7Exception(e);
		}
		EncryptedContentInfo enccont = new EncryptedContentInfo(
				CMSObjectIdentifiers.data, new AlgorithmIdentifier(
						PKCSObjectIdentifiers.des_EDE3_CBC, 
						new DEROctetString(encdata.m_ivp)),
				new DEROctetString(encdata.m_encrypt));
		EnvelopedData evpdata = new EnvelopedData(null, new DERSet(recinfos),
				enccont, (ASN1Set) null);
		ContentInfo p7 = new ContentInfo(CMSObjectIdentifiers.envelopedData,
				evpdata);
		try { return p7.getEncoded(ASN1Encoding.DER); } catch (IOException exp) { throw new PKCS7Exception(exp); }
	}

	/**
	 * 解析数字信封字节数据
	 * 
	 * @param evpdata
	 *            数字信封字节数据
	 * @return 解密后的原始信息
	 * @throws PKCS7Exception
	 */
	public byte[] parseEnvelop(byte[] evpdata)
			throws PKCS7Exception {
		if (evpdata == null)
			throw new IllegalArgumentException();
		// Checked before any parsing, so an instance built without a store fails at once.
		if (decryptStore==null)
			throw new PKCS7Exception("not find decrypt store");
		ContentInfo cinfo = null;
		try {
			// Only the first ASN.1 object in the bytes is read; anything after it is ignored.
			cinfo = ContentInfo.getInstance( new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		if ( !cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData))
			throw new PKCS7Exception("illegal content type "
					+ cinfo.getContentType().getId());
		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (edata == null)
			throw new PKCS7Exception("parse envelopedData error");
		// Only version 0 is accepted, which matches what createEnvelop produces.
		if (edata.getVersion().getValue().intValue() != 0)
			throw new PKCS7Exception("unsupported envelopedData version "
					+ edata.getVersion().getValue().intValue());
		// Only the first recipient is used, even if the set holds more.
		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo
				.getInstance(edata.getRecipientInfos().getObjectAt(0));		
		if ( !recinfo.getKeyEncryptionAlgorithm().getAlgorithm().equals(
				PKCSObjectIdentifiers.rsaEncryption))
			throw new PKCS7Exception("unsupported encrypt key alg "
					+ recinfo.getKeyEncryptionAlgorithm().getAlgorithm());
		byte[] encryptkey = recinfo.getEncryptedKey().getOctets();
		byte[] key = null;
		try {
			// The store's private key recovers the 3DES key; any exception here is rethrown as
			// PKCS7Exception.
			key = RSAUtil.privKeyDecrypt(decryptStore.getPrivKey(), encryptkey);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		EncryptedContentInfo enccont = edata.getEncryptedContentInfo();
		// Checked after the key is decrypted, so an unsupported content algorithm is reported only
		// once the RSA step has succeeded.
		if ( !enccont.getContentEncryptionAlgorithm().getAlgorithm().equals(
				PKCSObjectIdentifiers.des_EDE3_CBC))
			throw new PKCS7Exception("unsupported encrypt content alg "
					+ enccont.getContentEncryptionAlgorithm().getAlgorithm());
		byte[] oridata = null;
		try {
			oridata = DESUtil.decrypt(key, enccont.getEncryptedContent().getOctets());
			return oridata;
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
	}

	/**
	 * 解析数字信封字节数据
	 * 
	 * @param store 证书库
	 * @param evpdata
	 *            数字信封字节数据
	 * @return 解密后的原始信息
	 * @throws PKCS7Exception
	 */
	public static byte[] parseEnvelop(SecretStore store, byte[] evpdata) throws PKCS7Exception {
		// Wraps store in a throwaway instance, so a null store surfaces as PKCS7Exception from the
		// instance method.
		PKCS7EnvelopUtil envutil = new PKCS7EnvelopUtil(store);
		return envutil.parseEnvelop(evpdata);
	}
	
	/**
	 * 从数字信封中获取收信人证书颁发者DN
	 * 
	 * @param evpdata
	 *            数字信封字节数据
	 * @return X509Name 证书颁发者DN
	 * @throws PKCS7Exception
	 */
	public static X509Name getRecipientIssuerDN(byte[] evpdata)
			throws PKCS7Exception {
		// The issuer name from IssuerAndSerialNumber is rebuilt as an X509Name from its ASN.1
		// form.
		return X509Name.getInstance(getIssuerDnAndSN(evpdata).getName());
	}

	/**
	 * 从数字信封中获取收信人证书序列号
	 * 
	 * @param evpdata
	 *            数字信封字节数据
	 * @return BigInteger 证书序列号
	 * @throws PKCS7Exception
	 */
	public static BigInteger getRecipientSN(byte[] evpdata)
			throws PKCS7Exception {
		// getPositiveValue reads the serial bytes as unsigned, so a single encoded byte 0xFF
		// yields 255 rather than -1.
		return getIssuerDnAndSN(evpdata).getSerialNumber().getPositiveValue();
	}

	/**
	 * 根据数字信封字节数据获取加密证书识别信息
	 * 
	 * @param evpdata
	 *            数字信封字节数据
	 * @return IssuerAndSerialNumber 加密证书识别信息
	 */
	protected static IssuerAndSerialNumber getIssuerDnAndSN(byte[] evpdata)
			throws PKCS7Exception {
		if (evpdata == null)
			throw new IllegalArgumentException();
		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance( new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		if ( !cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData))
			throw new PKCS7Exception("illegal content type "
					+ cinfo.getContentType().getId());
		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (edata == null)
			throw new PKCS7Exception("parse envelopedData error");
		if (edata.getVersion().getValue().intValue() != 0)
			throw new PKCS7Exception("unsupported envelopedData version "
					+ edata.getVersion().getValue().intValue());
		// Only the first recipient is examined.
		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo
				.getInstance(edata.getRecipientInfos().getObjectAt(0));
		IssuerAndSerialNumber ias = null;
		try {
			// The recipient identifier is re-encoded and parsed as IssuerAndSerialNumber; an
			// identifier in another form fails that parse and is rethrown as PKCS7Exception.
			ias = IssuerAndSerialNumber.getInstance(
					new ASN1InputStream(recinfo.getRecipientIdentifier()
							.getEncoded()).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		return ias;
	}

	/**
	 * 解析base64编码的x509证书
	 * 
	 * @param b64Cert
	 *            base64编码的x509证书
	 * @return 证书数组
	 */
	public static X509Certificate[] parseB64Cert(String b64Cert) {
		// Base64 decoding errors propagate unwrapped; only certificate parsing errors become
		// IllegalArgumentException.
		return parseDerCert(Base64.decode(b64Cert.getBytes()));
	}

	/**
	 * 解析der编码的x509证书
	 * 
	 * @param derCert
	 *            der编码的x509证书
	 * @return 证书数组
	 */
	public static X509Certificate[] parseDerCert(byte[] derCert) {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// generateCertificates can return several certificates from one input, hence the
			// array; any parse failure becomes IllegalArgumentException carrying the cause text.
			Collection col = cf.generateCertificates(new ByteArrayInputStream(
					derCert));
			int clen = col.size();
			X509Certificate[] x509s = new X509Certificate[clen];
			// toArray fills the presized array in the collection's iteration order.
			col.toArray(x509s);
			return x509s;
		} catch (Exception exp) {
			throw new IllegalArgumentException("parse der cert  - " + exp);
		}
	}
	/**
	 * Runs the same structure checks as parseEnvelop but decrypts nothing and needs no store;
	 * decrypt the returned key with an RSA private key elsewhere, then pass it with
	 * envelop_content and envelop_ivparam to parseEnvelopData.
	 */
	public EnvelopResult parseEnvelopKey(byte[] evpdata)
			throws PKCS7Exception {
		EnvelopResult result = new EnvelopResult();
		if (evpdata == null)
			throw new IllegalArgumentException();

		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance( new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		if ( !cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData))
			throw new PKCS7Exception("illegal content type "
					+ cinfo.getContentType().getId());
		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (edata == null)
			throw new PKCS7Exception("parse envelopedData error");
		if (edata.getVersion().getValue().intValue() != 0)
			throw new PKCS7Exception("unsupported envelopedData version "
					+ edata.getVersion().getValue().intValue());
		// 从收信人信息的IssuerAndSerialNumber中取证书序列号
		ASN1Sequence reci = (ASN1Sequence) edata.getRecipientInfos().getObjectAt(0).toASN1Primitive();
		ASN1Sequence certinfo = (ASN1Sequence) reci.getObjectAt(1);
		ASN1Integer certsn = (ASN1Integer) certinfo.getObjectAt(1);
		// toByteArray keeps a leading zero byte when the top bit is set, so serial 0x80 becomes
		// "0080" while 0x7F becomes "7F".
		result.cert_sn = printHexString(certsn.getPositiveValue().toByteArray());
		
		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo
				.getInstance(edata.getRecipientInfos().getObjectAt(0));		
		if ( !recinfo.getKeyEncryptionAlgorithm().getAlgorithm().equals(
				PKCSObjectIdentifiers.rsaEncryption))
			throw new PKCS7Exception("unsupported encrypt key alg "
					+ recinfo.getKeyEncryptionAlgorithm().getAlgorithm());
		byte[] encryptkey = recinfo.getEncryptedKey().getOctets();
		result.envelop_key = encryptkey;
		EncryptedContentInfo enccont = edata.getEncryptedContentInfo();
		if ( !enccont.getContentEncryptionAlgorithm().getAlgorithm().equals(
				PKCSObjectIdentifiers.des_EDE3_CBC))
			throw new PKCS7Exception("unsupported encrypt content alg "
					+ enccont.getContentEncryptionAlgorithm().getAlgorithm());
				
		// The IV must be stored as an octet string, as createEnvelop writes it; other parameter
		// encodings throw ClassCastException.
		DEROctetString ivparameters = (DEROctetString) enccont.getContentEncryptionAlgorithm().getParameters();
		byte[] ivparam = ivparameters.getOctets();

        result.envelop_content = enccont.getEncryptedContent().getOctets();
        result.envelop_ivparam = ivparam;
		return result;
	}
	/**
	 * Each byte becomes two uppercase hex digits, zero-padded, so {0x0A, 0xFF} gives "0AFF".
	 */
	public String printHexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
			// "ffffffff".
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
	/**
	 * Final step after parseEnvelopKey: deskey is the already decrypted 3DES key and the IV is
	 * passed explicitly; any DESUtil failure is wrapped in PKCS7Exception.
	 */
	public static byte[] parseEnvelopData(byte[] deskey, byte[] enccont, byte[] ivparam)
	throws PKCS7Exception {

		byte[] oridata = null;
		try {
			oridata = DESUtil.decrypt(deskey, enccont, ivparam);
			return oridata;
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}

	}	
	/**
	 * 3DES in CBC mode; PaddedBufferedBlockCipher built without a padding argument strips PKCS#7
	 * padding in doFinal, and the key is given without an IV as the comment below explains.
	 */
	public static byte[] decrypt(byte[] key, byte[] secretdata, byte[] ivparam) throws Exception {
		if (key == null || secretdata == null)
			throw new IllegalArgumentException();
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
				new CBCBlockCipher(new DESedeEngine()));
		cipher.init(false, new KeyParameter(key));
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// getOutputSize bounds what both calls write; the buffer is reused from offset 0 for
		// doFinal because the first part has already been copied into bout.
		byte[] outblock = new byte[cipher.getOutputSize(secretdata.length)];
		int outlen = cipher.processBytes(secretdata, 0, secretdata.length,
				outblock, 0);
		if (outlen > 0)
			bout.write(outblock, 0, outlen);
		// doFinal processes the last block and strips the padding; bad padding throws and
		// propagates to the caller.
		outlen = cipher.doFinal(outblock, 0);
		if (outlen > 0)
			bout.write(outblock, 0, outlen);

		byte[] oridata = bout.toByteArray();
        // 解密时使用全零IV，首块需再与实际IV异或还原
        byte[] head = new byte[8];
        // This works because in CBC the IV enters only the first plaintext block, which is the
        // decrypted first ciphertext block XORed with the IV, while later blocks use the preceding
        // ciphertext; ivparam must be at most 8 bytes and the plaintext at least 8 bytes long.
        for (int i = 0; i < ivparam.length; i++)
            head[i] = (byte) (ivparam[i] ^ oridata[i]);
        System.arraycopy(head, 0, oridata, 0, head.length);
        return oridata;

	}		

}
