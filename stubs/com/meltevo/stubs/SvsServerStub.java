/*
 * Builds three key pairs with self-signed certificates in the constructor, then serves every
 * request on one HttpServer context through handle. A POST whose path lies under the context path
 * plus API is parsed as JSON and dispatched on the rest of the path in call, which finds keys and
 * certificates by alias or DN through aliasOf and anyCert and applies the verifyCertOpt checks in
 * checkCert. Every parsed POST is answered with status 200: a StubException becomes its code and
 * message, any other exception becomes ERR_BAD_REQUEST, and a success gets errorCode 0. The key,
 * certificate and allow-list maps are filled only in the constructor, and each POST overwrites
 * lastHeaders.
 */
package com.meltevo.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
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
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

/**
 * Stand-in for the signature server that Svs2ClientHelper reaches through BssTemplate and Ribbon;
 * the real server can't be had here. It listens on 127.0.0.1 (JDK HttpServer), answers 200 to any
 * GET (Ribbon's ping) and the twelve JSON POST paths of BssTemplate after an optional context path.
 *
 * <p>At start it makes its own keys and self-signed certificates: "test" (RSA, CN=test) and "sm2"
 * (SM2, CN=sm2), both in its allow list, and "old" (RSA, CN=old), out of date and not in the allow
 * list. Every answer is computed from the request: raw and PKCS#7 signatures (BouncyCastle CMS),
 * PKCS#7 envelopes with 3DES_CBC or SM4_CBC put together by hand, public-key encryption and
 * certificate export. A failure is a nonzero errorCode with a message.
 */
public class SvsServerStub {
    static final int ERR_BAD_REQUEST = 2001;
    static final int ERR_UNKNOWN_CERT = 2002;
    static final int ERR_VERIFY = 2003;
    static final int ERR_NOT_ALLOWED = 2004;
    static final int ERR_CERT_INVALID = 2005;
    static final int ERR_ALG = 2006;
    static final int ERR_DECRYPT = 2007;

    private static final String API = "/api/svs/bss/";
    private static final ASN1ObjectIdentifier SM2_ENCRYPT = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");
    private static final ASN1ObjectIdentifier SM4_CBC = new ASN1ObjectIdentifier("1.2.156.10197.1.104");

    /** A failure with the errorCode it answers. */
    static class StubException extends Exception {
        final int code;

        StubException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, PrivateKey> keys = new LinkedHashMap<String, PrivateKey>();
    private final Map<String, X509Certificate> myCerts = new LinkedHashMap<String, X509Certificate>();
    private final Map<String, X509Certificate> allowList = new LinkedHashMap<String, X509Certificate>();
    private final HttpServer server;
    private final String contextPath;

    /** The headers of the last POST, so a caller can see what arrived. */
    public volatile Headers lastHeaders;

    public SvsServerStub(int port, String contextPath) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        long day = 86400000L;
        long now = System.currentTimeMillis();
        addKey("test", "RSA", new Date(now - day), new Date(now + 3650 * day), true);
        addKey("sm2", "SM2", new Date(now - day), new Date(now + 3650 * day), true);
        addKey("old", "RSA", new Date(now - 730 * day), new Date(now - 365 * day), false);
        this.contextPath = contextPath == null ? "" : contextPath;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void addKey(String alias, String alg, Date notBefore, Date notAfter, boolean allowed) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA".equals(alg) ? "RSA" : "EC", "BC");
        if ("RSA".equals(alg)) {
            gen.initialize(2048);
        } else {
            gen.initialize(new ECGenParameterSpec("sm2p256v1"));
        }
        KeyPair pair = gen.generateKeyPair();
        X500Name dn = new X500Name("CN=" + alias);
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(now()), notBefore, notAfter, dn,
            pair.getPublic()).build(new JcaContentSignerBuilder(signAlg(pair.getPrivate(), "")).setProvider("BC").build(pair.getPrivate()));
        X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
        keys.put(alias, pair.getPrivate());
        myCerts.put(alias, cert);
        if (allowed) {
            allowList.put(alias, cert);
        }
    }

    private static long now() {
        return System.nanoTime() & Long.MAX_VALUE;
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject resp;
        if ("GET".equals(ex.getRequestMethod())) {
            reply(ex, 200, "ok");
            return;
        }
        lastHeaders = ex.getRequestHeaders();
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(contextPath + API)) {
            reply(ex, 404, "no such path " + path);
            return;
        }
        try {
            JSONObject req = JSON.parseObject(new String(readAll(ex.getRequestBody()), "UTF-8"));
            resp = call(path.substring(contextPath.length() + API.length()), req);
            resp.put("errorCode", 0);
        } catch (StubException e) {
            resp = error(e.code, e.getMessage());
        } catch (Exception e) {
            resp = error(ERR_BAD_REQUEST, e.toString());
        }
        reply(ex, 200, resp.toJSONString());
    }

    private static JSONObject error(int code, String message) {
        JSONObject resp = new JSONObject();
        resp.put("errorCode", code);
        resp.put("message", message);
        return resp;
    }

    private JSONObject call(String op, JSONObject req) throws Exception {
        JSONObject resp = new JSONObject();
        if ("signData".equals(op)) {
            String alias = aliasOf(myCerts, req);
            Signature sig = Signature.getInstance(signAlg(keys.get(alias), req.getString("hashType")), "BC");
            sig.initSign(keys.get(alias));
            sig.update(b64(req, "b64OriginData"));
            resp.put("b64SignedData", Base64.toBase64String(sig.sign()));
            resp.put("signAlg", sig.getAlgorithm());
        } else if ("verifySignedData".equals(op)) {
            X509Certificate cert = verifyCert(req);
            Signature sig = Signature.getInstance(signAlg(cert.getPublicKey(), req.getString("hashType")), "BC");
            sig.initVerify(cert.getPublicKey());
            sig.update(b64(req, "b64OriginData"));
            if (!sig.verify(b64(req, "b64SignedData"))) {
                throw new StubException(ERR_VERIFY, "signature does not verify");
            }
        } else if ("signMessage".equals(op) || "signMessageDetach".equals(op)) {
            String alias = aliasOf(myCerts, req);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                .build(new JcaContentSignerBuilder(signAlg(keys.get(alias), req.getString("hashType"))).setProvider("BC")
                    .build(keys.get(alias)), myCerts.get(alias)));
            gen.addCertificate(new JcaX509CertificateHolder(myCerts.get(alias)));
            CMSSignedData signed = gen.generate(new CMSProcessableByteArray(b64(req, "b64OriginData")), "signMessage".equals(op));
            resp.put("b64SignedMessage", Base64.toBase64String(signed.toASN1Structure().getEncoded(ASN1Encoding.DER)));
        } else if ("verifySignedMessage".equals(op) || "verifySignedMessageDetach".equals(op)) {
            byte[] p7 = b64(req, "b64SignedMessage");
            CMSSignedData signed = "verifySignedMessage".equals(op) ? new CMSSignedData(p7)
                : new CMSSignedData(new CMSProcessableByteArray(b64(req, "b64OriginData")), p7);
            SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
            X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
            X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
            checkCert(cert, req);
            boolean ok;
            try {
                // by the public key: the certificate's dates count only as verifyCertOpt asks
                ok = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert.getPublicKey()));
            } catch (Exception e) {
                throw new StubException(ERR_VERIFY, "signature does not verify: " + e.getMessage());
            }
            if (!ok) {
                throw new StubException(ERR_VERIFY, "signature does not verify");
            }
            resp.put("b64OriginData", Base64.toBase64String((byte[]) signed.getSignedContent().getContent()));
            resp.put("b64Cert", Base64.toBase64String(holder.getEncoded()));
        } else if ("encryptData".equals(op)) {
            resp.put("b64EvpData", Base64.toBase64String(envelop(anyCert(req), req.getString("encryptAlg"), b64(req, "b64OriginData"))));
        } else if ("decryptData".equals(op)) {
            resp.put("b64OriginData", Base64.toBase64String(openEnvelop(b64(req, "b64EvpData"))));
        } else if ("rawEncrypt".equals(op)) {
            resp.put("b64EncData", Base64.toBase64String(pubEncrypt(anyCert(req), b64(req, "b64OriginData"))));
        } else if ("rawDecrypt".equals(op)) {
            resp.put("b64OriginData", Base64.toBase64String(privDecrypt(keys.get(aliasOf(myCerts, req)), b64(req, "b64EncData"))));
        } else if ("exportMyCert".equals(op)) {
            resp.put("b64Cert", Base64.toBase64String(myCerts.get(aliasOf(myCerts, req)).getEncoded()));
        } else if ("exportAllowListCert".equals(op)) {
            resp.put("b64Cert", Base64.toBase64String(allowList.get(aliasOf(allowList, req)).getEncoded()));
        } else {
            throw new StubException(ERR_BAD_REQUEST, "unknown operation " + op);
        }
        return resp;
    }

    /** The alias of the certificate that certAlias or certDn names in certs; an empty alias is "test". */
    private static String aliasOf(Map<String, X509Certificate> certs, JSONObject req) throws StubException {
        String dn = req.getString("certDn");
        if (dn != null && !dn.isEmpty()) {
            X500Name name = new X500Name(dn);
            for (Map.Entry<String, X509Certificate> e : certs.entrySet()) {
                if (name.equals(X500Name.getInstance(e.getValue().getSubjectX500Principal().getEncoded()))) {
                    return e.getKey();
                }
            }
            throw new StubException(ERR_UNKNOWN_CERT, "no certificate with DN " + dn);
        }
        String alias = req.getString("certAlias");
        alias = (alias == null || alias.isEmpty()) ? "test" : alias;
        if (!certs.containsKey(alias)) {
            throw new StubException(ERR_UNKNOWN_CERT, "no certificate under alias " + alias);
        }
        return alias;
    }

    /** The certificate given as b64Cert, or named by alias or DN among all certificates. */
    private X509Certificate anyCert(JSONObject req) throws Exception {
        if (req.getString("b64Cert") != null) {
            return new JcaX509CertificateConverter().setProvider("BC").getCertificate(new X509CertificateHolder(b64(req, "b64Cert")));
        }
        return myCerts.get(aliasOf(myCerts, req));
    }

    private X509Certificate verifyCert(JSONObject req) throws Exception {
        X509Certificate cert = anyCert(req);
        checkCert(cert, req);
        return cert;
    }

    /** verifyCertOpt: allowListFlag asks for a certificate of the allow list, certValidFlag for one in date. */
    private void checkCert(X509Certificate cert, JSONObject req) throws StubException {
        JSONObject opt = req.getJSONObject("verifyCertOpt");
        if ((opt == null || opt.getBooleanValue("allowListFlag")) && !allowList.containsValue(cert)) {
            throw new StubException(ERR_NOT_ALLOWED, "certificate not in the allow list: " + cert.getSubjectX500Principal());
        }
        if (opt == null || opt.getBooleanValue("certValidFlag")) {
            try {
                cert.checkValidity();
            } catch (Exception e) {
                throw new StubException(ERR_CERT_INVALID, "certificate out of date: " + e.getMessage());
            }
        }
    }

    /** hashType "" is SHA256 with RSA and SM3 with SM2. */
    static String signAlg(java.security.Key key, String hashType) throws StubException {
        String hash = hashType == null ? "" : hashType.toUpperCase();
        if ("RSA".equals(key.getAlgorithm())) {
            if (Arrays.asList("", "MD5", "SHA1", "SHA256", "SHA512").contains(hash)) {
                return (hash.isEmpty() ? "SHA256" : hash) + "withRSA";
            }
        } else if (Arrays.asList("", "SM3", "SM3WITHSM2").contains(hash)) {
            return "SM3withSM2";
        }
        throw new StubException(ERR_ALG, "hash " + hashType + " not supported with a " + key.getAlgorithm() + " key");
    }

    private static byte[] pubEncrypt(X509Certificate cert, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA".equals(cert.getPublicKey().getAlgorithm()) ? "RSA/ECB/PKCS1Padding" : "SM2", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
        return cipher.doFinal(data);
    }

    private static byte[] privDecrypt(PrivateKey key, byte[] data) throws StubException {
        try {
            Cipher cipher = Cipher.getInstance("RSA".equals(key.getAlgorithm()) ? "RSA/ECB/PKCS1Padding" : "SM2", "BC");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new StubException(ERR_DECRYPT, "can not decrypt: " + e.getMessage());
        }
    }

    /** A PKCS#7 envelope: the content key encrypted for cert, the data in 3DES_CBC (default) or SM4_CBC. */
    private static byte[] envelop(X509Certificate cert, String alg, byte[] data) throws Exception {
        boolean sm4 = "SM4_CBC".equals(alg);
        if (!sm4 && alg != null && !"3DES_CBC".equals(alg)) {
            throw new StubException(ERR_ALG, "unknown encryptAlg " + alg);
        }
        byte[] key = new byte[sm4 ? 16 : 24];
        byte[] iv = new byte[sm4 ? 16 : 8];
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(sm4 ? "SM4/CBC/PKCS5Padding" : "DESede/CBC/PKCS5Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, sm4 ? "SM4" : "DESede"), new IvParameterSpec(iv));
        boolean rsa = "RSA".equals(cert.getPublicKey().getAlgorithm());
        KeyTransRecipientInfo recipient = new KeyTransRecipientInfo(
            new RecipientIdentifier(new IssuerAndSerialNumber(new JcaX509CertificateHolder(cert).toASN1Structure())),
            new AlgorithmIdentifier(rsa ? PKCSObjectIdentifiers.rsaEncryption : SM2_ENCRYPT), new DEROctetString(pubEncrypt(cert, key)));
        EncryptedContentInfo content = new EncryptedContentInfo(CMSObjectIdentifiers.data,
            new AlgorithmIdentifier(sm4 ? SM4_CBC : PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(iv)),
            new DEROctetString(cipher.doFinal(data)));
        return new ContentInfo(CMSObjectIdentifiers.envelopedData,
            new EnvelopedData(null, new DERSet(new RecipientInfo(recipient)), content, (ASN1Set) null)).getEncoded(ASN1Encoding.DER);
    }

    private byte[] openEnvelop(byte[] der) throws Exception {
        EnvelopedData env;
        KeyTransRecipientInfo recipient;
        try {
            env = EnvelopedData.getInstance(ContentInfo.getInstance(ASN1Primitive.fromByteArray(der)).getContent());
            recipient = KeyTransRecipientInfo.getInstance(env.getRecipientInfos().getObjectAt(0));
        } catch (Exception e) {
            throw new StubException(ERR_DECRYPT, "not a PKCS#7 envelope: " + e.getMessage());
        }
        IssuerAndSerialNumber isn = IssuerAndSerialNumber.getInstance(recipient.getRecipientIdentifier().getId());
        String alias = null;
        for (Map.Entry<String, X509Certificate> e : myCerts.entrySet()) {
            if (e.getValue().getSerialNumber().equals(isn.getSerialNumber().getValue())) {
                alias = e.getKey();
            }
        }
        if (alias == null) {
            throw new StubException(ERR_UNKNOWN_CERT, "the envelope is not for a certificate of this server");
        }
        byte[] key = privDecrypt(keys.get(alias), recipient.getEncryptedKey().getOctets());
        EncryptedContentInfo content = env.getEncryptedContentInfo();
        boolean sm4 = SM4_CBC.equals(content.getContentEncryptionAlgorithm().getAlgorithm());
        byte[] iv = ASN1OctetString.getInstance(content.getContentEncryptionAlgorithm().getParameters()).getOctets();
        try {
            Cipher cipher = Cipher.getInstance(sm4 ? "SM4/CBC/PKCS5Padding" : "DESede/CBC/PKCS5Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, sm4 ? "SM4" : "DESede"), new IvParameterSpec(iv));
            return cipher.doFinal(content.getEncryptedContent().getOctets());
        } catch (Exception e) {
            throw new StubException(ERR_DECRYPT, "can not decrypt the content: " + e.getMessage());
        }
    }

    private static byte[] b64(JSONObject req, String field) throws StubException {
        String value = req.getString(field);
        if (value == null) {
            throw new StubException(ERR_BAD_REQUEST, "missing " + field);
        }
        try {
            return Base64.decode(value);
        } catch (Exception e) {
            throw new StubException(ERR_BAD_REQUEST, field + " is not base64");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Starts the stand-in: port (default 5000), then an optional context path. */
    public static void main(String[] args) throws Exception {
        SvsServerStub stub = new SvsServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 5000, args.length > 1 ? args[1] : "");
        System.out.println("signature server stand-in on 127.0.0.1:" + stub.getPort() + stub.contextPath
            + " (certificates: test, sm2, old)");
    }
}
