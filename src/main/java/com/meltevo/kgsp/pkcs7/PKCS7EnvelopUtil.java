/*
 * Builds and reads PKCS#7/CMS enveloped data for a single key-transport recipient. createEnvelop
 * makes a fresh symmetric key with DESUtil, encrypts that key to the certificate's RSA public key,
 * encrypts the payload under the symmetric key, and DER-encodes the result as a ContentInfo.
 * parseEnvelop walks the same structure back. It checks the content type, version and algorithm
 * identifiers, recovers the key with the private key of the SecretStore given to the constructor,
 * and then decrypts the content. The recipient lookup helpers parse only as far as the first
 * RecipientInfo and need no key store.
 */
package com.meltevo.kgsp.pkcs7;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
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
import com.meltevo.kgsp.cert.SecretStore;
import com.meltevo.kgsp.cert.X509NameUtil;
import com.meltevo.kgsp.crypto.DESUtil;
import com.meltevo.kgsp.crypto.RSAUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

/**
 * 数字信封生成与解析类
 * 
 * <pre>
 * 生成数字信封使用静态方法,只需要加密证书.
 * 本类解析数字信封时需要解密私钥的接口设备(SecretStore).
 * </pre>
 */
public class PKCS7EnvelopUtil {
	/**
	 * Supplies the private key for parseEnvelop and is only read after construction. It may be
	 * null, in which case parseEnvelop throws PKCS7Exception after its input null check.
	 */
	private SecretStore decryptStore;
	
	/**
	 * 构造器,设置解析使用的证书的私钥设备.
	 * @param decrypt	解析数字信封的证书的私钥设备.
	 */
	public PKCS7EnvelopUtil(SecretStore decrypt){
	    this.decryptStore=decrypt;
	}
	
	/**
	 * 生成数字信封
	 * @param encryptcert	对信封进行加密的证书
	 * @param oridata		要加密的原文
	 * @return				一个PKCS7的数字信封
	 * @throws PKCS7Exception
	 */
	public static byte[] createEnvelop(X509Certificate encryptcert,byte[] oridata) throws PKCS7Exception{
		//检查参数
		if(encryptcert==null || oridata==null) throw new IllegalArgumentException();
				
		//生成收件人信息中的标识信息:IssuerAndSerialNumber
		IssuerAndSerialNumber isn=new IssuerAndSerialNumber(X509NameUtil.toX509Name(encryptcert.getIssuerDN()), 
				encryptcert.getSerialNumber());
		
		//产生一个随机密钥,用于加密原文
		byte[] key=DESUtil.generateKey(null);
		
		//加密密钥
		byte[] encryptkey=null;
		// Any exception from the key encryption step is wrapped, so callers handle a single
		// checked type.
		try {
			encryptkey=RSAUtil.pubKeyEncrypt(encryptcert.getPublicKey(), key);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		// The recipient is identified by the certificate's issuer and serial number. The
		// key-encryption algorithm is declared as rsaEncryption, the only value parseEnvelop
		// accepts.
		KeyTransRecipientInfo recinfo=new KeyTransRecipientInfo(new RecipientIdentifier(isn), 
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption),new DEROctetString(encryptkey));
		// Exactly one RecipientInfo is added, and both parseEnvelop and getIssuerDnAndSN read only
		// index 0 of this set.
		ASN1EncodableVector recinfos=new ASN1EncodableVector();
		recinfos.add(new RecipientInfo(recinfo));
		
		//用随机密钥加密原文
		byte[] encdata=null;
		try {
			// Only the m_encrypt field of DESUtil's result is stored as the encrypted content.
			encdata=DESUtil.encrypt(key, oridata).m_encrypt;
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		// The inner content type is plain data, and the algorithm is declared as des_EDE3_CBC, the
		// only content algorithm parseEnvelop accepts.
		EncryptedContentInfo enccont=new EncryptedContentInfo(CMSObjectIdentifiers.data, 
				new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC), new DEROctetString(encdata));
		
		// No originator info and no unprotected attributes are passed. With a single
		// issuer-and-serial key-transport recipient, CMS then gives version 0, the only version
		// the parsers accept.
		EnvelopedData evpdata=new EnvelopedData(null,new DERSet(recinfos),enccont,(ASN1Set)null);
				
		ContentInfo p7=new ContentInfo(CMSObjectIdentifiers.envelopedData,evpdata);
		// DER is requested so the envelope has a single definite-length encoding.
		try { return p7.getEncoded(ASN1Encoding.DER); } catch (IOException exp) { throw new PKCS7Exception(exp); }
	}
	
	/**
	 * 解析数字信封,使用构造器中设置的私钥设备解密数字信封
	 * @param evpdata	一个数字信封
	 * @return			信封中的原文
	 * @throws PKCS7Exception
	 */
	public byte[] parseEnvelop(byte[] evpdata) throws PKCS7Exception{
		//检查参数
		if(evpdata==null) throw new IllegalArgumentException();
				
		// This check runs after the input null check, so a null envelope is reported as
		// IllegalArgumentException even when no store is set.
		if(decryptStore==null) throw new PKCS7Exception("not find decrypt store");
		
		ContentInfo cinfo=null;
		try {
			// Only the first ASN.1 object in the buffer is read, and any decoding failure is
			// wrapped in PKCS7Exception.
			cinfo=ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		} 
		
		if(!cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData)) throw new PKCS7Exception(
				"illegal content type "+cinfo.getContentType().getId());
		
		EnvelopedData edata=EnvelopedData.getInstance(cinfo.getContent());
		
		//解析EnvelopedData失败
		if(edata==null) throw new PKCS7Exception("parse envelopedData error");
		
		// The version must be exactly 0, which is the shape createEnvelop produces.
		if(edata.getVersion().getValue().intValue()!=0) throw new PKCS7Exception(
				"unsupported envelopedData version "+edata.getVersion().getValue().intValue());
		
		// Only the first recipient is used, and it is read as key transport, so the store's key
		// must belong to that first recipient.
		KeyTransRecipientInfo recinfo=KeyTransRecipientInfo.getInstance(edata.getRecipientInfos().
				getObjectAt(0));
		
		if(!recinfo.getKeyEncryptionAlgorithm().getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption))
			throw new PKCS7Exception("unsupported encrypt key alg "+
				recinfo.getKeyEncryptionAlgorithm().getAlgorithm());
		
		//读取加密密钥
		byte[] encryptkey=recinfo.getEncryptedKey().getOctets();
		
		byte[] key=null;
		try {
			// The store's private key unwraps the symmetric key, and any exception from the store
			// or RSAUtil becomes PKCS7Exception.
			key=RSAUtil.privKeyDecrypt(decryptStore.getPrivKey(), encryptkey);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}		
		
		//开始解密数据
		EncryptedContentInfo enccont=edata.getEncryptedContentInfo();
		
		if(!enccont.getContentEncryptionAlgorithm().getAlgorithm().equals(PKCSObjectIdentifiers.des_EDE3_CBC))
			throw new PKCS7Exception("unsupported encrypt content alg "+
				enccont.getContentEncryptionAlgorithm().getAlgorithm());
		
		byte[] oridata=null;
		try {
			// The recovered key goes straight to DESUtil.decrypt, and its output is returned
			// unchanged.
			oridata=DESUtil.decrypt(key, enccont.getEncryptedContent().getOctets());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		return oridata;
	}
	
	/**
	 * 解析数字信封,使用static方式提供。
	 * @param store		解密数字信封使用的设备
	 * @param evpdata	被解密的信封。
	 * @return			解密的原文。
	 * @throws PKCS7Exception
	 */
	public static byte[] parseEnvelop(SecretStore store,byte[] evpdata) throws PKCS7Exception{
        // A temporary instance carries the store, so this behaves exactly like the instance
        // method, including the PKCS7Exception for a null store.
        PKCS7EnvelopUtil envutil=new PKCS7EnvelopUtil(store);
        return envutil.parseEnvelop(evpdata);
	}
	
	/**
	 * 获取数字信封收件人的IssuerDN
	 * @param evpdata	一个数字信封
	 * @return	收件人IssuerDN(IssuerAndSerialNumber)
	 * @throws PKCS7Exception
	 */
    public static X509Name getRecipientIssuerDN(byte[] evpdata) throws PKCS7Exception{
    	// Converts the issuer name taken from the first recipient's identifier into an X509Name.
    	return X509Name.getInstance(getIssuerDnAndSN(evpdata).getName());
    }
    
    /**
     * 获取数字信封收件人的序列号
     * @param evpdata	一个数字信封
     * @return			收件人序列号
     * @throws PKCS7Exception
     */
    public static BigInteger getRecipientSN(byte[] evpdata) throws PKCS7Exception{
    	// getPositiveValue reads the encoded integer bytes as unsigned, so the returned serial is
    	// never negative.
    	return getIssuerDnAndSN(evpdata).getSerialNumber().getPositiveValue();
    }
    
    /*
     * 从一个数字信封中解析出收件人的证书IssuerDn
     * @param evpdata  一个数字信封.
     * @return	收件人证书的IssuerDn,用IssuerAndSerialNumber表示
     */
    protected static IssuerAndSerialNumber getIssuerDnAndSN(byte[] evpdata) throws PKCS7Exception{
		//检查参数
		if(evpdata==null) throw new IllegalArgumentException();
		
		ContentInfo cinfo=null;
		try {
			cinfo=ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		} 
		
		if(!cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData)) throw new PKCS7Exception(
				"illegal content type "+cinfo.getContentType().getId());
		
		EnvelopedData edata=EnvelopedData.getInstance(cinfo.getContent());
		
		//解析EnvelopedData失败
		if(edata==null) throw new PKCS7Exception("parse envelopedData error");
		
		if(edata.getVersion().getValue().intValue()!=0) throw new PKCS7Exception(
				"unsupported envelopedData version "+edata.getVersion().getValue().intValue());
		
		// The structural checks match parseEnvelop, after which only the first recipient is
		// examined.
		KeyTransRecipientInfo recinfo=KeyTransRecipientInfo.getInstance(edata.getRecipientInfos().
				getObjectAt(0));
		IssuerAndSerialNumber ias=null;
		try {
			// The recipient identifier is re-encoded and parsed again as IssuerAndSerialNumber,
			// and any failure is wrapped in PKCS7Exception.
			ias=IssuerAndSerialNumber.getInstance(new ASN1InputStream(recinfo.getRecipientIdentifier().
				getEncoded()).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		return ias;
    }
}
