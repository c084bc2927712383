/*
 * Creates and checks PKCS#7/CMS SignedData with one signer and no signed attributes. Both create
 * methods share one path: map the store's key algorithm name to an OID, embed the signer
 * certificate, sign the raw content through SecretStore.signData, and wrap a SignerInfo that
 * declares SHA-1. createSign embeds the content as a data octet string, while createDetachSign
 * leaves it out. verifySign, getSignCerts and getOriData are static readers that decode the DER
 * ContentInfo and use only the first certificate and the first SignerInfo. verifySign takes the
 * content either from the structure or from the caller.
 */
package com.meltevo.kgsp.pkcs7;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.cert.SecretStore;
import com.meltevo.kgsp.cert.X509CertParser;
import com.meltevo.kgsp.cert.X509NameUtil;
import com.meltevo.kgsp.crypto.SignUtil;
import com.meltevo.kgsp.util.AlgorithmUtil;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * PKCS7签名和验证的类。
 */
public class PKCS7SignUtil {
	/**
	 * Supplies the signing key, the certificate and the key algorithm name. A null store makes
	 * both instance create methods throw PKCS7Exception.
	 */
	private SecretStore signerStore;

	/**
	 * 构造函数，设置签名的私钥证书设备，用于签名时提供私钥和签名算法。
	 * @param signer	签名证书和私钥。
	 */
	public PKCS7SignUtil(SecretStore signer) {
		this.signerStore = signer;
	}
	
	/**
	 * 对给出的原文生成P7签名。
	 * @param oriData 原文数据。
	 * @return 给出的数据的P7格式签名数据。
	 */
	public byte[] createSign(byte[] oriData) throws PKCS7Exception {
		if(oriData==null) throw new IllegalArgumentException();
		// The certificate is required because its issuer and serial number identify the signer.
		if((signerStore==null)||(signerStore.getCert()==null)) throw new PKCS7Exception("Not find signer store");
		
		//AlgorithmIdentifier (SHA1)
		ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
		// SHA-1 is the only digest algorithm declared, and verifySign rejects any other.
		digestAlgorithms.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1)));
		
		// The store's algorithm name must be exactly "RSA" or "DSA" (case-sensitive). It is
		// replaced by the matching OID string, for example "RSA" becomes AlgorithmUtil.ID_RSA.
		String digestEncryptionAlgorithm =signerStore.getAlgorithm();
		if (digestEncryptionAlgorithm.equals("RSA")) digestEncryptionAlgorithm = AlgorithmUtil.ID_RSA;
		else if(digestEncryptionAlgorithm.equals("DSA")) digestEncryptionAlgorithm=AlgorithmUtil.ID_DSA;
		else throw new PKCS7Exception("Unknown Key Algorithm "+digestEncryptionAlgorithm);
		
		//添加签名证书	
		ASN1EncodableVector certs = new ASN1EncodableVector();
		try {
			// The certificate's DER is parsed back into an ASN.1 object so it can go into the
			// certificates set, whose first entry verifySign and getSignCerts read later.
			certs.add(new ASN1InputStream(signerStore.getCert().getEncoded()).readObject());
		}catch(IOException e){
		}catch(CertificateEncodingException e){
		}
		
		byte[] signedData=null;
		
		try {
			// The store signs the raw content rather than signed attributes, because the
			// SignerInfo carries none. verifySign checks the value against the same content bytes.
			signedData=signerStore.signData(oriData);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		//加入原文
		ContentInfo cinfo=new ContentInfo(CMSObjectIdentifiers.data,new DEROctetString(oriData));
		
		//加入签名值
		IssuerAndSerialNumber isn=new IssuerAndSerialNumber(X509NameUtil.toX509Name(signerStore.getCert().getIssuerDN()), 
				signerStore.getCert().getSerialNumber());
		
		// SignerInfo fields in order are signer id, digest algorithm, no signed attributes,
		// signature algorithm, signature value, and no unsigned attributes.
		SignerInfo signer=new SignerInfo(new SignerIdentifier(isn),
				new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1)),
				(ASN1Set)null,
				new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestEncryptionAlgorithm)),
				new DEROctetString(signedData),
				(ASN1Set)null);
		ASN1EncodableVector signers=new ASN1EncodableVector();
		signers.add(signer);
		
		// The set holding the signer certificate is passed as the certificates, and CRLs are null.
		SignedData sdata=new SignedData(new DERSet(digestAlgorithms),cinfo,new DERSet(certs),
				 null,new DERSet(signers));
		ContentInfo p7=new ContentInfo(CMSObjectIdentifiers.signedData, sdata);
	
		try { return p7.getEncoded(ASN1Encoding.DER); } catch (IOException exp) { throw new PKCS7Exception(exp); }
	}
	
	/**
	 * 对给出的原文生成P7签名。
	 * @param signer	签名使用的私钥和证书。
	 * @param oriData	待签名原文。
	 * @return 给出的数据的P7格式签名数据。
	 */
	public static byte[] createSign(SecretStore signer,byte[] oriData) throws PKCS7Exception {
		// The temporary instance means the static form has the same checks and errors as the
		// instance method.
		PKCS7SignUtil p7util=new PKCS7SignUtil(signer);
		return p7util.createSign(oriData);
	}
	
	/**
	 * 对给出的原文生成分离的P7签名。
	 * @param oriData 原文数据。
	 * @return 给出的数据的P7格式签名数据,不包含原文。
	 */
	public byte[] createDetachSign(byte[] oriData) throws PKCS7Exception {
		if(oriData==null) throw new IllegalArgumentException();
		if((signerStore==null)||(signerStore.getCert()==null)) throw new PKCS7Exception("Not find signer store");
		
		//AlgorithmIdentifier (SHA1)
		ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
		digestAlgorithms.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1)));
		
		String digestEncryptionAlgorithm =signerStore.getAlgorithm();
		if (digestEncryptionAlgorithm.equals("RSA")) digestEncryptionAlgorithm = AlgorithmUtil.ID_RSA;
		else if(digestEncryptionAlgorithm.equals("DSA")) digestEncryptionAlgorithm=AlgorithmUtil.ID_DSA;
		else throw new PKCS7Exception("Unknown Key Algorithm "+digestEncryptionAlgorithm);
		
		//添加签名证书		
		ASN1EncodableVector certs = new ASN1EncodableVector();
		
		try {
			certs.add(new ASN1InputStream(signerStore.getCert().getEncoded()).readObject());
		}catch(IOException e){
		}catch(CertificateEncodingException e){
		}
		
		byte[] signedData=null;
		
		try {
			// The full content is signed even though it is not stored, so verification must be
			// given the same bytes.
			signedData=signerStore.signData(oriData);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		//加入签名值
		IssuerAndSerialNumber isn=new IssuerAndSerialNumber(X509NameUtil.toX509Name(signerStore.getCert().getIssuerDN()), 
				signerStore.getCert().getSerialNumber());
		// A data type with no content makes the signature detached. verifySign then needs the
		// caller's content, and getOriData throws for such a signature.
		ContentInfo cinfo=new ContentInfo(CMSObjectIdentifiers.data,null);
		
		SignerInfo signer=new SignerInfo(new SignerIdentifier(isn),
				new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1)),
				(ASN1Set)null,
				new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestEncryptionAlgorithm)),
				new DEROctetString(signedData),
				(ASN1Set)null);
		ASN1EncodableVector signers=new ASN1EncodableVector();
		signers.add(signer);
		
		SignedData sdata=new SignedData(new DERSet(digestAlgorithms),cinfo,new DERSet(certs),
				 null,new DERSet(signers));
		ContentInfo p7=new ContentInfo(CMSObjectIdentifiers.signedData, sdata);

		try { return p7.getEncoded(ASN1Encoding.DER); } catch (IOException exp) { throw new PKCS7Exception(exp); }
	}
	
	/**
	 * 对给出的原文生成分离的P7签名。
	 * @param signer	签名使用的私钥和证书。
	 * @param oriData	待签名原文。
	 * @return 给出的数据的P7格式签名数据,不包含原文。
	 */
	public static byte[] createDetachSign(SecretStore signer,byte[] oriData) throws PKCS7Exception{
		PKCS7SignUtil p7util=new PKCS7SignUtil(signer);
		return p7util.createDetachSign(oriData);
	}
	
	/**
	 * 验证p7签名信息。
	 * @param signdata	 P7格式的签名信息。
	 * @param oridata  原文。如果p7签名信息中没有包含原文，必须使用oriData来提供原文。如果p7签名信息中包含有原文，不使用或设为null
	 * @return	验证成功或失败。
	 * @throws PKCS7Exception
	 */
	public static boolean verifySign(byte[] signdata, byte[] oridata)
			throws PKCS7Exception {
		if(signdata==null) throw new IllegalArgumentException();
		
		ContentInfo cinfo=null;
		
		try {
			cinfo=ContentInfo.getInstance(new ASN1InputStream(signdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		// Only a ContentInfo of type signedData is accepted.
		if(!cinfo.getContentType().equals(CMSObjectIdentifiers.signedData)) throw new PKCS7Exception(
				"illegal content type "+cinfo.getContentType().getId());
		
		SignedData sdata=SignedData.getInstance(cinfo.getContent());
		if(sdata==null) throw new PKCS7Exception("parse signeddata error");
		
		ContentInfo encapContent=sdata.getEncapContentInfo();
		// The encapsulated content must be of type data, as both create methods produce.
		if(!encapContent.getContentType().equals(CMSObjectIdentifiers.data)) throw new PKCS7Exception(
				"illegal encapture content type "+encapContent.getContentType().getId());
		
		byte[] oriToSign = null;
		// Absent encapsulated content yields null here, which marks a detached signature.
		ASN1OctetString octets = ASN1OctetString.getInstance(encapContent.getContent());
		if (octets == null) {
			// A detached signature with no caller content cannot be checked, so this is an
			// argument error rather than a false result.
			if(oridata==null){
				throw new IllegalArgumentException("no oridata");
			}
			oriToSign = oridata;
		} else {
			// When content is both embedded and supplied, the two must match byte for byte before
			// any signature check. For example, embedded {1,2,3} against supplied {1,2,4} returns
			// false at index 2.
			if (oridata != null) {
				oriToSign = octets.getOctets();
				if(oriToSign.length!=oridata.length)
					return false;
				int i=0;
				for(i=0; i<oriToSign.length; i++)
				{
					if(oriToSign[i]!=oridata[i]) return false;
				}
			} else {
				oriToSign = octets.getOctets();
			}
		}
		
		// Only the first SignerInfo is verified.
		SignerInfo signer=SignerInfo.getInstance(sdata.getSignerInfos().getObjectAt(0));
		
		// Equality covers the whole identifier, parameters included, matching the parameterless
		// SHA-1 identifier the create methods write.
		if(!signer.getDigestAlgorithm().equals(new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmUtil.ID_SHA1))))
			{
		    throw new PKCS7Exception("unsupported hash alg "+signer.getDigestAlgorithm().toString());
			}
		// The public key comes from the embedded certificates, so a structure without any is
		// rejected.
		if((sdata.getCertificates()==null)||(sdata.getCertificates().size()<=0))
				throw new PKCS7Exception("not find sign cert");
		
		try {
		// The first embedded certificate is re-encoded and parsed, and its public key checks the
		// signature value against the content chosen above. SignUtil's result is returned as the
		// outcome.
		X509Certificate[] scerts=X509CertParser.parseDerCert(sdata.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded());
			return SignUtil.verify(oriToSign, signer.getEncryptedDigest().getOctets(), scerts[0].getPublicKey());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
	}
	
	/**
	 * 获取p7签名信息中的签名证书。
	 * @param signdata	 P7格式的签名信息。
	 * @return		p7签名信息包含的签名证书。
	 * @throws PKCS7Exception
	 */
	public static X509Certificate[] getSignCerts(byte[] signdata) throws PKCS7Exception {
		if(signdata==null) throw new IllegalArgumentException();
		
		ContentInfo cinfo=null;
		
		try {
			cinfo=ContentInfo.getInstance(new ASN1InputStream(signdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		SignedData sdata=SignedData.getInstance(cinfo.getContent());
		if(sdata==null) throw new PKCS7Exception("parse signeddata error");
	
		// Only the first entry of the certificates set is decoded through X509CertParser and
		// returned.
		try { return X509CertParser.parseDerCert(sdata.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded()); } catch (IOException exp) { throw new PKCS7Exception(exp); }
	}
	
	/**
	 * 获取p7签名信息中的原文。
	 * @param signdata	 P7格式的签名信息。
	 * @return	p7签名信息中包含的原文。
	 * @throws PKCS7Exception
	 */
	public static byte[] getOriData(byte[] signdata) throws PKCS7Exception {
		if (signdata == null)
			throw new IllegalArgumentException();

		ContentInfo cinfo = null;

		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(signdata)
					.readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}

		SignedData sdata = SignedData.getInstance(cinfo.getContent());
		if (sdata == null)
			throw new PKCS7Exception("parse signeddata error");

		ContentInfo encapContent = sdata.getEncapContentInfo();
		if (!encapContent.getContentType().equals(CMSObjectIdentifiers.data))
			throw new PKCS7Exception("illegal encapture content type "
					+ encapContent.getContentType().getId());

		ASN1OctetString octets = ASN1OctetString.getInstance(encapContent
				.getContent());
		// Detached signatures carry no embedded content, so they raise PKCS7Exception here instead
		// of returning empty data.
		if (octets == null)
			throw new PKCS7Exception("not find original data");
		return octets.getOctets();
	}
}
