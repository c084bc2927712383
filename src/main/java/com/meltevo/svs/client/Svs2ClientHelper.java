/*
 * Client helper for a remote signing and verification service, with local cryptographic helpers.
 * Each remote call follows the same path: check the arguments, Base64 the data, send a certId with
 * no '=' as an alias and any other certId as a DN, call the shared static bssTemplate, and copy
 * the JSON reply into an SvsResultData through getSvsResultData. Symmetric encryption with the
 * Cipher inner class, PKCS#7 and X.509 parsing, padding, Base64 and digest creation run locally
 * without the server. Call init, initNoPool or initServers before any remote method, because only
 * initServers assigns bssTemplate. The retry, timeout and pool settings are written into SysUtil's
 * system configuration, and several methods only return the not-supported error code.
 */
package com.meltevo.svs.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltevo.crypto.DESUtil;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.pkcs.Pkcs7SignParser;
import com.meltevo.kgsp.util.log.LogUtil;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.core.util.X500NameUtil;
import com.meltevo.svs.bss.model.DecryptDataReqModel;
import com.meltevo.svs.bss.model.EncryptDataReqModel;
import com.meltevo.svs.bss.model.ExportAllowListCertReqModel;
import com.meltevo.svs.bss.model.ExportMyCertReqModel;
import com.meltevo.svs.bss.model.RawDecryptReqModel;
import com.meltevo.svs.bss.model.RawEncryptReqModel;
import com.meltevo.svs.bss.model.SignDataReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataReqModel;
import com.meltevo.svs.client.rest.BssTemplate;
import com.meltevo.util.FileUtil;
import com.meltevo.util.SysUtil;
import com.meltevo.util.digest.Sm3MessageDigest;
import com.meltevo.util.digest.Sm3WithSm2;
import com.meltevo.util.symmetric.SM4Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 摘要算法定义：
 * <ol>
 *   <li>Svs2ClientHelper.DIGEST_ALGO_NONE  =  -1 : AUTO, 服务器默认摘要算法(加密时,参考参数1.4 摘要算法)
 *   <li>Svs2ClientHelper.DIGEST_ALGO_MD5   =   1 : MD5
 *   <li>Svs2ClientHelper.DIGEST_ALGO_SHA1  =   2 : SHA1
 *   <li>Svs2ClientHelper.DIGEST_ALGO_SHA256=   3 : SHA256
 *   <li>Svs2ClientHelper.DIGEST_ALGO_SHA512=   4 : SHA512
 *   <li>Svs2ClientHelper.DIGEST_ALGO_SM3   =   5 : SM3
 *   <li>Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2   =   6 : SM3withSM2
 * </ol>
 */
public class Svs2ClientHelper {

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    public static String version() {
        // The same string is stamped into m_clientVersion of every result that getSvsResultData
        // builds from a non-empty server reply.
        return "3.0.4";
    }

    /**
     * Digest IDs accepted by the sign and verify methods. digestAlgID2Name turns each ID into the
     * matching DIGEST_NAME_ string sent as the request hash type. Any other ID is logged as a
     * warning and treated like DIGEST_ALGO_NONE.
     */
    public static final int DIGEST_ALGO_NONE = -1;
    public static final int DIGEST_ALGO_MD5 = 1;
    public static final int DIGEST_ALGO_SHA1 = 2;
    public static final int DIGEST_ALGO_SHA256 = 3;
    public static final int DIGEST_ALGO_SHA512 = 4;
    public static final int DIGEST_ALGO_SM3 = 5;
    public static final int DIGEST_ALGO_SM3WITHSM2 = 6;

    /**
     * The empty hash-type name leaves the choice of digest to the server. digestAlgID2Name also
     * returns it for any ID it does not know.
     */
    public static final String DIGEST_NAME_NONE = "";
    public static final String DIGEST_NAME_MD5 = "MD5";
    public static final String DIGEST_NAME_SHA1 = "SHA1";
    public static final String DIGEST_NAME_SHA256 = "SHA256";
    public static final String DIGEST_NAME_SHA512 = "SHA512";
    public static final String DIGEST_NAME_SM3 = "SM3";
    /**
     * createDigest compares this name case-insensitively, and it is the only name there that needs
     * a signer certificate.
     */
    public static final String DIGEST_NAME_SM3WITHSM2 = "SM3WITHSM2";
    /**
     * 加密算法:3DES_CBC
     */
    public static final String DES3_CBC = "3DES_CBC";

    /**
     * 加密算法:SM4_CBC
     */
    public static final String SM4_CBC = "SM4_CBC";

    /**
     * 填充类型：Zero padding
     */
    public static final String PADDING_ZERO = "PADDING_ZERO";

    /**
     * 填充类型：PKCS#7 padding
     */
    public static final String PADDING_PKCS7 = "PADDING_PKCS7";

    /**
     * The limit is 10 * 1024 * 1024 = 10,485,760. cdbPkcs7EvpEncrypt compares it with the raw byte
     * length, while cdbPkcs7EvpDecrypt compares it with the Base64 character count. At or above
     * the limit both hand off to the sliced variants, which only return the not-supported error.
     */
    public static final int MAX_EVP_DATA_LEN = (10 * 1024 * 1024);// 10M

    /**
     * The template is static and public, so every helper instance shares it. It stays null until
     * initServers assigns it, and any remote call or header method used before then throws a
     * NullPointerException.
     */
    public static BssTemplate bssTemplate = null;

    /**
     * The key PIN is sent with the sign, detached-sign, PKCS#7-sign and EVP-decrypt requests.
     * Nothing in the class assigns it after its declaration, so it is always the empty string.
     */
    private String keyPin = "";//加密机keyPin

    /**
     * Common result holder for all operations. It is an inner class, so it needs an enclosing
     * helper instance. m_errno starts at -1, so a result never filled in reads as a failure. Local
     * operations set it to 0 on success, and remote results take it from the reply's errorCode.
     */
    public class SvsResultData {//结果结构体
        public int m_msgId = 0;
        public int m_errno = -1;
        public String m_message = null;

        /**
         * Holds raw bytes. It is decoded from b64OriginData in server replies, filled with the
         * unpadded plaintext by cipherDecrypt, or filled with the embedded content by
         * parsePkcs7Sign.
         */
        public byte[] m_originData = null;
        /**
         * getSvsResultData fills this from b64SignedData, and b64SignedMessage overwrites it when
         * both are present. parsePkcs7Sign stores the Base64 raw signature value here.
         */
        public String m_b64SignedData = null;
        /**
         * Only parsePkcs7Sign sets this field, and it holds the same Base64 certificate that it
         * also puts in m_b64Cert.
         */
        public String m_b64SignedCert = null;
        public String m_encryptData = null;
        public String m_decryptData = null;
        /**
         * Filled from the reply's b64EvpData. publicKeyEncryptEx also copies m_b64EncData here, so
         * its envelope appears in both fields.
         */
        public String m_b64EvpData = null;
        /**
         * Holds the local cipherEncrypt output, or the server's b64EncData field for remote calls.
         */
        public String m_b64EncData = null;
        public String m_b64CipherData = null;
        public String m_b64Cert = null;

        /**
         * Both fields are copied from the reply's certCnt number and certs array. m_certs stays
         * null when the reply has no certs array.
         */
        public int m_certCnt = 0;
        public ArrayList<String> m_certs = null;

        /**
         * parsePkcs7Sign fills both algorithm fields with an oidMap name, or with the dotted OID
         * when the map has no entry. A sign algorithm that maps to RSA gets the key size appended.
         */
        public String m_digestAlg = null;
        public String m_signAlg = null;
        public ArrayList<String> m_certDns = null;
        public ArrayList<String> m_certAlias = null;

        /**
         * m_serviceVersion comes from the reply, and m_clientVersion is version(). Neither is set
         * on results built locally.
         */
        public String m_serviceVersion = null;
        public String m_clientVersion = null;
    }

    /**
     * Hands out an empty result whose m_errno is -1, for callers that need one without writing
     * helper.new SvsResultData().
     */
    public SvsResultData getSvsResultData() {
        return new SvsResultData();
    }

    /**
     * A null path turns logging off through LogUtil.clean. Otherwise the method asks FileUtil to
     * create the path, and an IOException there is only printed, so LogUtil.init still runs with
     * the same path.
     */
    public void setLogFile(String filePath) {
        if (null == filePath) {
            LogUtil.clean();
        } else {
            try {
                FileUtil.mkdirs(new File(filePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtil.init(filePath);
        }
    }

    /**
     * getInstance creates this instance on its first call and returns the same object afterwards.
     * Callers can still create separate helpers with new, and those share the static bssTemplate.
     */
    private static Svs2ClientHelper m_helper = null;

    public static Svs2ClientHelper getInstance() {
        if (null == m_helper) {
            m_helper = new Svs2ClientHelper();
        }
        return m_helper;
    }

    /**
     * 功能: 初始化密码服务
     *
     * @param remotehost 服务器域名或IP,多个用逗号隔开
     * @param port       服务端口
     * @param timeout_sec 超时秒数。
     * @return 是否成功
     */
    public boolean init(String remotehost, String port, String timeout_sec) {
        // All three strings must be non-empty, or the method returns false without changing
        // anything. The timeout goes through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException instead of returning false.
        if (StringUtil.isEmpty(remotehost) || StringUtil.isEmpty(port) || StringUtil.isEmpty(timeout_sec)) {
            return false;
        }
        return initServers(remotehost + ":" + port, Integer.parseInt(timeout_sec));
    }

    /**
     * 功能: 初始化密码服务
     *
     * @param remotehost 远程服务器 域名或IP
     * @param port       服务端口
     * @param timeout_sec 超时秒数。
     * @return 是否成功
     */
    public boolean init(String remotehost, int port, int timeout_sec) {
        return initServers(remotehost + ":" + port, timeout_sec);
    }

    /**
     * 功能: 初始化密码服务
     *
     * @param remotehost 远程服务器 域名或IP
     * @param port       服务端口
     * @param timeout_sec 超时秒数。
     * @param nconcurrent 最大并发量(长连接)
     * @return 是否成功
     */
    public boolean init(String remotehost, int port, int timeout_sec, int nconcurrent) {
        return init(remotehost, port, timeout_sec);
    }

    /**
     * 功能: 初始化密码服务
     *
     * @param remotehost 远程服务器 域名或IP
     * @param port       服务端口
     * @param timeout_sec 超时秒数。
     * @param nconcurrent 最大并发量(长连接)
     * @param nmax_size 最大并发量。
     * @return 是否成功
     */
    public boolean init(String remotehost, int port, int timeout_sec, int nconcurrent, int nmax_size) {
        // nconcurrent is written as the maximum-total-connections setting before init runs, so the
        // value is already in system config when initServers loads the template.
        SysUtil.updateSysConfig("meltevo-client.ribbon.MaxTotalConnections", nconcurrent + "");
        return init(remotehost, port, timeout_sec, nconcurrent);
    }

    /**
     * 功能: 初始化密码服务
     *
     * @param remotehost 远程服务器 域名或IP
     * @param port       服务端口
     * @param timeout_sec 超时秒数。
     * @return 是否成功
     */
    public boolean initNoPool(String remotehost, int port, int timeout_sec) {
        // The connection pool is turned off in system config before init, so the setting is in
        // place when initServers loads the template.
        SysUtil.updateSysConfig("meltevo-client.ribbon.EnableConnectionPool", "FALSE");
        return init(remotehost, port, timeout_sec);
    }

    /**
     * 设置重试参数
     *
     * @param nretry
     * @param retry_wait_sec
     */
    public void setRetry(int nretry, int retry_wait_sec) {
        // Both values must be at least 1. Otherwise the method returns and every setting keeps its
        // current value.
        if ((nretry < 1) || (retry_wait_sec < 1)) {
            return;
        }

        // One total in milliseconds is used for both the connect and read timeouts. For example,
        // nretry 3 and retry_wait_sec 2 give 3 * 2 * 1000 = 6000 ms. Very large products overflow
        // int and wrap negative.
        int timeout_sec = retry_wait_sec * nretry * 1000;
        SysUtil.updateSysConfig("meltevo-client.ribbon.MaxAutoRetries", nretry + "");
        SysUtil.updateSysConfig("meltevo-client.ribbon.ConnectTimeout", timeout_sec + "");
        SysUtil.updateSysConfig("meltevo-client.ribbon.ReadTimeout", timeout_sec + "");
    }

    /**
     * 设置超时参数
     *
     * @param connectTimeout 连接超时秒数
     * @param readTimeout 读取超时秒数
     */
    public void setTimeout(int connectTimeout, int readTimeout) {
        // Negative values are ignored. Zero passes the check and is written as 0 ms, and seconds
        // become milliseconds, so 5 is written as 5000.
        if (connectTimeout < 0 || readTimeout < 0) {
            return;
        }
        SysUtil.updateSysConfig("meltevo-client.ribbon.ConnectTimeout", (connectTimeout * 1000) + "");
        SysUtil.updateSysConfig("meltevo-client.ribbon.ReadTimeout", (readTimeout * 1000) + "");
    }

    /**
     * 空实现
     *
     * @param concurrent
     */
    public void setRetry(int concurrent) {
    }

    /**
     * 功能: 清除所有服务(空实现)
     */
    public void clean() {

    }

    /**
     * 消息版本(空实现)
     *
     * @param ver
     */
    public void setMessageVersion(int ver) {

    }

    /**
     * 功能 : 初始化多台密码服务器
     *
     * @param remoteHost 多个远程服务器 域名或IP和端口配置数组
     * @return 是否成功
     */
    public boolean initServers(String... remoteHost) {
        // No arguments returns false. The elements are joined with commas, so {"h1:80", "h2:81"}
        // becomes "h1:80,h2:81".
        if (remoteHost.length == 0) return false;
        StringBuffer remoteHosts = new StringBuffer();
        for (int i = 0; i < remoteHost.length; i++) {
            if (i > 0) {
                remoteHosts.append("," + remoteHost[i]);
            } else {
                remoteHosts.append(remoteHost[i]);
            }
        }
        // A single String argument resolves to the non-varargs overload, because Java tries
        // fixed-arity methods first, so this call does not recurse.
        return initServers(remoteHosts.toString());
    }

    /**
     * 功能 : 初始化多台密码服务器
     *
     * @param remoteHosts 多个远程服务器 域名或IP,多个用逗号隔开
     * @return 是否成功
     */
    public boolean initServers(String remoteHosts) {
        if (StringUtil.isEmpty(remoteHosts)) {
            return false;
        }
        // The configured extra addresses are appended as more comma-separated hosts. For example,
        // "h1:80" plus a property of "h2:80" gives "h1:80,h2:80".
        String addrs = SysUtil.getSysProperties().getProperty("svs.service.addrs");
        if (null != addrs) {
            remoteHosts += "," + addrs;
        }
        // The shared template is replaced with BssTemplate.getInstance() and loaded with the final
        // host list. The method returns true whenever loadProperties returns normally.
        bssTemplate = BssTemplate.getInstance();
        bssTemplate.loadProperties(remoteHosts);
        return true;
    }

    /**
     * A negative timeout leaves the existing timeout settings untouched. Zero or more is written
     * in milliseconds to both the connect and read settings before the hosts are loaded.
     */
    public boolean initServers(String remoteHosts, int timeout_sec) {
        if (timeout_sec >= 0) {
            SysUtil.updateSysConfig("meltevo-client.ribbon.ConnectTimeout", (timeout_sec * 1000) + "");
            SysUtil.updateSysConfig("meltevo-client.ribbon.ReadTimeout", (timeout_sec * 1000) + "");
        }
        return initServers(remoteHosts);
    }

    /**
     * 设置Http请求头
     *
     * @param name 请求头属性
     * @param value 请求头属性值
     */
    public void setHttpHeader(String name, String value) {
        // Headers go to the shared template, so they apply to every helper instance and need
        // initServers to have run first.
        bssTemplate.setHeader(name, value);
    }

    /**
     * 获取Http请求头
     *
     * @return Map<name, value> 请求头Map
     */
    public Map<String, String> getHttpHeaders() {
        return bssTemplate.getHeaders();
    }

    /**
     * 功能 获取CDB密钥对应签名证书(不支持此功能)
     *
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbGetSignCertList() {
        return cdbGetSignCertList(256);
    }

    /**
     * 获取CDB密钥对应签名证书(不支持此功能)
     *
     * @param maxCount
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbGetSignCertList(int maxCount) {
        // The method throws its own exception and catches it at once, only to print the stack
        // trace and log it. The returned result carries the not-supported code, and every other
        // field keeps its default.
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to cdbGetSignCertList,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION;
            return result;
        }
    }

    /**
     * 获取CDB密钥对应签名证书别名(不支持此功能)
     *
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbGetSignCertAliasList() {
        return cdbGetSignCertAliasList(256);
    }

    /**
     * 获取CDB密钥对应签名证书别名(不支持此功能)
     *
     * @param maxCount
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbGetSignCertAliasList(int maxCount) {
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to cdbGetSignCertAliasList,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION;
            return result;
        }
    }

    /**
     * 获取CDB密钥对应证书(不支持此功能)
     *
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbGetCertList() {
        return cdbGetCertList(256);
    }

    /**
     * 获取CDB密钥对应证书(不支持此功能)
     *
     * @param maxCount
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbGetCertList(int maxCount) {
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to cdbGetCertList,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION;
            return result;
        }
    }

    /**
     * 获取CDB密钥对应证书别名(不支持此功能)
     *
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbGetCertAliasList() {
        return cdbGetCertAliasList(256);
    }

    /**
     * 获取CDB密钥对应证书别名(不支持此功能)
     *
     * @param maxCount
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbGetCertAliasList(int maxCount) {
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to cdbGetCertAliasList,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION;
            return result;
        }
    }

    /**
     * 功能 : 签名
     *
     * @param originData 待签名数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbSignData(byte[] originData, int digestAlg, String certId) {

        SvsResultData result = null;
        // A random tag is prefixed to every log line of this call, so the lines from one request
        // can be grouped in a shared log.
        String loghead = getRandom();
        {//2、调用签名函数
            LogUtil.info(loghead + "do cdbSignData");
            LogUtil.info(loghead + "==>digestAlg:" + digestAlg);
            LogUtil.info(loghead + "==>certId:" + certId);
            // Empty data is rejected locally with the sign-null code before any request is built,
            // so the server is never contacted.
            if (StringUtil.isEmpty(originData)) {
                result = new SvsResultData();
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_SIGN_NULL;
                LogUtil.error(loghead + "<==errno:" + result.m_errno);
                return result;
            }

            LogUtil.info(loghead + "==>originData(base64):" + new String(base64Encode(originData)));

            SignDataReqModel model = new SignDataReqModel();

            model.setB64OriginData(new String(base64Encode(originData)));

            // Unknown digest IDs become the empty name, so the server uses its default digest.
            model.setHashType(digestAlgID2Name(digestAlg));

            model.setKeyPin(keyPin);

            // An empty certId becomes an empty alias, leaving the certificate choice to the
            // server. A certId without '=', such as "signKey01", is sent as an alias. One
            // containing '=', such as "CN=test,O=demo", is sent as a DN.
            if (StringUtil.isEmpty(certId)) {
                model.setCertAlias("");
            } else if (certId.indexOf('=') == -1) {
                model.setCertAlias(certId);
            } else {
                model.setCertDn(certId);
            }

            //调用接口
            result = getSvsResultData(bssTemplate.signData(model));

            // Both log lines read the mapped result. m_b64SignedData is null whenever the reply
            // carried neither b64SignedData nor b64SignedMessage.
            LogUtil.info(loghead + "<==errno:" + result.m_errno);
            LogUtil.info(loghead + "<==b64SignedData:" + result.m_b64SignedData);
        }
        return result;
    }

    /**
     * 功能 : 签名, (不指定摘要)
     *
     * @param originData 待签名数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbSignData(byte[] originData, String certId) {
        // This overload passes DIGEST_ALGO_NONE, so the request carries an empty hash type.
        return cdbSignData(originData, DIGEST_ALGO_NONE, certId);
    }

    /**
     * 功能 : 签名, (默认证书)
     *
     * @param originData 待签名数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbSignData(byte[] originData, int digestAlg) {
        return cdbSignData(originData, digestAlg, null);
    }

    /**
     * 功能 : 签名, (不指定摘要, 默认证书)
     *
     * @param originData 待签名数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbSignData(byte[] originData) {
        return cdbSignData(originData, DIGEST_ALGO_NONE, null);
    }

    /**
     * 功能 : 验证本地证书验签
     *
     * @param originData 原文数据
     * @param b64SignedData b64SignedData 验签数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbVerifySign(byte[] originData, int digestAlg, String b64SignedData, String certId) {
        // b64Cert is passed as null, so this overload needs a non-empty certId, or it fails
        // locally with the verify-null code.
        return cdbVerifySign(originData, digestAlg, b64SignedData, certId, null);
    }


    /**
     * 功能 : 验证本地证书验签
     *
     * @param originData 原文数据
     * @param b64SignedData b64SignedData 验签数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @param b64Cert base64Cert 签名证书Base64编码
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbVerifySign(byte[] originData, int digestAlg, String b64SignedData, String certId, String b64Cert) {
        SvsResultData result = null;
        String loghead = getRandom();

        LogUtil.info(loghead + "do cdbVerifySign");
        LogUtil.info(loghead + "==>digestAlg:" + digestAlg);
        LogUtil.info(loghead + "==>b64SignedData:" + b64SignedData);
        LogUtil.info(loghead + "==>certId:" + certId);
        LogUtil.info(loghead + "==>b64Cert:" + b64Cert);

        //2、调用验签函数
        {
            // The original data and the signature are both required. Either one being empty
            // returns the verify-null code without a request.
            if ((StringUtil.isEmpty(originData)) || (StringUtil.isEmpty(b64SignedData))) {
                result = new SvsResultData();
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NULL;
                LogUtil.error(loghead + "<==errno:" + result.m_errno);
                return result;
            }

            LogUtil.info(loghead + "==>originData(base64):" + new String(base64Encode(originData)));

            VerifySignedDataReqModel model = new VerifySignedDataReqModel();

            model.setB64OriginData(new String(base64Encode(originData)));
            model.setB64SignedData(b64SignedData);
            model.setHashType(digestAlgID2Name(digestAlg));

            // certId takes priority over b64Cert. With a certId set, a supplied certificate is not
            // sent. With both empty, the call fails locally before reaching the server.
            if (StringUtil.isNotEmpty(certId)) {
                if (certId.indexOf('=') == -1) {
                    model.setCertAlias(certId);
                } else {
                    model.setCertDn(certId);
                }
            } else if (StringUtil.isNotEmpty(b64Cert)) {
                model.setB64Cert(b64Cert);
            } else {
                result = new SvsResultData();
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NULL;
                LogUtil.error(loghead + "<==errno:" + result.m_errno);
                return result;
            }

            //调用接口
            result = getSvsResultData(bssTemplate.verifySignedData(model));

            LogUtil.info(loghead + "<==errno:" + result.m_errno);
        }
        return result;
    }

    /**
     * 功能 : 验证本地证书验签, (不指定摘要)
     *
     * @param originData 原文数据
     * @param b64SignedData b64SignedData 验签数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbVerifySign(byte[] originData, String b64SignedData, String certId) {
        return cdbVerifySign(originData, DIGEST_ALGO_NONE, b64SignedData, certId);
    }

    /**
     * 根据外部输入证书验签
     *
     * @param originData
     * @param b64SignedData
     * @param b64CertData
     * @return
     */
    public SvsResultData cdbVerifySignByCert(byte[] originData, int digestAlg, String b64SignedData, String b64CertData) {
        // certId is passed as null, so the Base64 certificate alone selects the verifying key.
        return cdbVerifySign(originData, digestAlg, b64SignedData, null, b64CertData);
    }

    /**
     * 根据外部输入证书验签
     *
     * @param originData
     * @param b64SignedData
     * @param b64CertData
     * @return
     */
    public SvsResultData cdbVerifySignByCert(byte[] originData, String b64SignedData, String b64CertData) {
        return cdbVerifySign(originData, DIGEST_ALGO_NONE, b64SignedData, null, b64CertData);
    }

    /**
     * 功能 : 对已摘要的数据进行签名(不支持此功能)
     *
     * @param originDataDigist 待签名的摘要数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbSignDataByDigist(byte[] originDataDigist, String certId) {
        return cdbSignDataByDigist(originDataDigist, DIGEST_ALGO_NONE, certId);
    }

    /**
     * 功能 : 对已摘要的数据进行签名(不支持此功能)
     *
     * @param originDataDigist 待签名的摘要数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbSignDataByDigist(byte[] originDataDigist, int digestAlg, String certId) {
        // As with the other unsupported functions, the self-thrown exception only feeds the stack
        // trace and the log. The result carries just the not-supported code.
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to cdbSignDataByDigist,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION;
            return result;
        }
    }

    /**
     * 已摘要数据的验签(不支持此功能)
     *
     * @param originDataDigist
     * @param b64SignedData
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbVerifySignByDigist(byte[] originDataDigist, String b64SignedData, String certId) {
        return cdbVerifySignByDigist(originDataDigist, DIGEST_ALGO_NONE, b64SignedData, certId);
    }

    /**
     * 已摘要数据的验签(不支持此功能)
     *
     * @param originDataDigist
     * @param b64SignedData
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbVerifySignByDigist(byte[] originDataDigist, int digestAlg, String b64SignedData, String certId) {
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to cdbSignDataByDigist,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION;
            return result;
        }
    }

    //-----------------------------------------------------------------------
    // CDB
    //-----------------------------------------------------------------------

    /**
     * 功能 : CDB Pkcs7Sign Sign
     *
     * @param originData 原文数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功, errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7Sign(byte[] originData, String certId) {
        // Unlike cdbSignData, this method requires a certId and sets no hash type. It calls the
        // attached-message signing endpoint, so the PKCS#7 output embeds the original data.
        SvsResultData result = null;
        String loghead = getRandom();

        LogUtil.info(loghead + "do cdbPkcs7Sign");
        LogUtil.info(loghead + "==>originData:" + originData);
        LogUtil.info(loghead + "==>certId:" + certId);

        if ((StringUtil.isEmpty(originData)) || (StringUtil.isEmpty(certId))) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_SIGN_NULL;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        //调用接口
        {
            SignDataReqModel model = new SignDataReqModel();

            model.setB64OriginData(new String(base64Encode(originData)));

            model.setKeyPin(keyPin);

            // The same alias-or-DN rule applies: a certId containing '=' is sent as a DN.
            if (certId.indexOf('=') == -1) {
                model.setCertAlias(certId);
            } else {
                model.setCertDn(certId);
            }
            //调用接口
            result = getSvsResultData(bssTemplate.signMessage(model));
        }
        return result;
    }


    /**
     * 功能：验证CPB私钥签名的带原文的P7签名
     *
     * @param b64SignData base64签名数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    protected SvsResultData cdbPkcs7Verify(String b64SignData, boolean history) {
        // Only the attached PKCS#7 blob is sent. The history flag chooses between the endpoint for
        // historical signatures and the regular one.
        String loghead = getRandom();
        SvsResultData result = null;
        LogUtil.info(loghead + "do cdbPkcs7Verify");
        LogUtil.info(loghead + "==>b64SignData:" + b64SignData);
        if (StringUtil.isEmpty(b64SignData)) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NULL;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        //调用接口
        {

            VerifySignedDataReqModel model = new VerifySignedDataReqModel();

            model.setB64SignedMessage(b64SignData);
            // cdbPkcs7VerifyOfHistory passes true, and cdbPkcs7Verify(String) passes false.
            if (history) {
                result = getSvsResultData(bssTemplate.verifySignedMessageOfhistory(model));
            } else {
                result = getSvsResultData(bssTemplate.verifySignedMessage(model));
            }
        }
        LogUtil.info(loghead + "<==errno:" + result.m_errno);
        return result;
    }

    /**
     * 功能：验证CPB私钥签名的带原文的P7签名(历史数据)
     *
     * @param b64SignData base64签名数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno != Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7VerifyOfHistory(String b64SignData) {
        return cdbPkcs7Verify(b64SignData, true);
    }


    /**
     * 功能：验证CPB私钥签名的带原文的P7签名
     *
     * @param b64SignData base64签名数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno != Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7Verify(String b64SignData) {
        return cdbPkcs7Verify(b64SignData, false);
    }

    /**
     * 功能：验证CPB私钥签名的带原文的P7签名, 并比较签名数据中的原文与传入原文
     *
     * @param b64SignData base64签名数据
     * @param originData 原文
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */

    public SvsResultData cdbPkcs7Verify(String b64SignData, byte[] originData) {
        String loghead = getRandom();
        SvsResultData result = null;
        LogUtil.info(loghead + "do cdbPkcs7Verify");
        LogUtil.info(loghead + "==>b64SignData:" + b64SignData);

        if ((StringUtil.isEmpty(b64SignData)) || StringUtil.isEmpty(originData)) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NULL;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "==>originData(base64):" + new String(base64Encode(originData)));// base64编码原文

        //base64解码签名数据，获取原文比较
        Pkcs7SignParser p7parser = new Pkcs7SignParser();
        try {
            // The signature is Base64-decoded (whitespace stripped) and parsed locally. Any
            // exception, from bad Base64 or bad PKCS#7 structure, becomes the parse error without
            // contacting the server.
            p7parser.parse(base64Decode(b64SignData.getBytes()));
        } catch (Exception e) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_PARSE_PKCS7_SIGN;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        // The supplied original must match the embedded content byte for byte. If the parser
        // yields no content, Arrays.equals returns false, because originData is non-null at this
        // point.
        if (!Arrays.equals(originData, p7parser.getOriData())) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_ORIDATA;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }
        // The remote non-history verification runs only after the local content check has passed.
        return this.cdbPkcs7Verify(b64SignData);
    }

    /**
     * 功能 : CPB Pkcs7Sign DetachSign
     *
     * @param originData 原文数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7DetachSignEx(byte[] originData, int digestAlg, String certId) {
        String loghead = getRandom();
        SvsResultData result = null;
        LogUtil.info(loghead + "do cdbPkcs7DetachSignEx");
        LogUtil.info(loghead + "==>digestAlg:" + digestAlg);
        LogUtil.info(loghead + "==>certId:" + certId);
        // certId is mandatory here, even though cdbSignData accepts an empty one.
        if ((StringUtil.isEmpty(originData)) || StringUtil.isEmpty(certId)) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_SIGN_NULL;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "==>originData(base64):" + new String(base64Encode(originData)));

        //调用接口
        {
            SignDataReqModel model = new SignDataReqModel();

            model.setB64OriginData(new String(base64Encode(originData)));

            model.setHashType(digestAlgID2Name(digestAlg));

            model.setKeyPin(keyPin);

            // The alias-or-DN split matches the other signing calls, and the request goes to the
            // detached-signing endpoint.
            if (certId.indexOf('=') == -1) {
                model.setCertAlias(certId);
            } else {
                model.setCertDn(certId);
            }

            //调用接口
            result = getSvsResultData(bssTemplate.signMessageDetach(model));

            LogUtil.info(loghead + "<==errno:" + result.m_errno);
            LogUtil.info(loghead + "<==b64SignedData:" + result.m_b64SignedData);
        }
        return result;
    }

    /**
     * 功能 : CPB Pkcs7Sign DetachSign (不指定摘要)
     *
     * @param originData 原文数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7DetachSignEx(byte[] originData, String certId) {
        return cdbPkcs7DetachSignEx(originData, DIGEST_ALGO_NONE, certId);
    }

    /**
     * 功能 CPB Pkcs7SignVerify DetachVerify
     *
     * @param b64SignData base64签名数据
     * @param originData 原文数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    protected SvsResultData cdbPkcs7DetachVerify(String b64SignData, int digestAlg, byte[] originData, boolean history) {
        // Both the detached signature and the original data go in one request. The history flag
        // picks the endpoint for historical signatures or the regular one.
        String loghead = getRandom();
        SvsResultData result = null;
        LogUtil.info(loghead + "do cdbPkcs7DetachVerifyEx");
        LogUtil.info(loghead + "==>b64SignData:" + b64SignData);
        LogUtil.info(loghead + "==>digestAlg:" + digestAlg);
        //2、调用验签函数
        {
            if ((StringUtil.isEmpty(b64SignData)) || (StringUtil.isEmpty(originData))) {
                result = new SvsResultData();
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NULL;
                LogUtil.error(loghead + "<==errno:" + result.m_errno);
                return result;
            }

            LogUtil.info(loghead + "==>originData(base64):" + new String(base64Encode(originData)));

            VerifySignedDataReqModel model = new VerifySignedDataReqModel();

            model.setB64SignedMessage(b64SignData);

            model.setB64OriginData(new String(base64Encode(originData)));

            // An unknown or NONE digest ID sends an empty hash type, so the server uses its
            // default.
            model.setHashType(digestAlgID2Name(digestAlg));
            if (history) {//历史数据验签
                result = getSvsResultData(bssTemplate.verifySignedMessageDetachOfHistory(model));
            } else {
                result = getSvsResultData(bssTemplate.verifySignedMessageDetach(model));
            }

            LogUtil.info(loghead + "<==errno:" + result.m_errno);
        }
        return result;
    }

    /**
     * 功能 CPB Pkcs7SignVerify DetachVerify, 对历史签名数据进行验签
     *
     * @param b64SignData base64签名数据
     * @param originData 原文数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno != Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7DetachVerifyOfHistory(String b64SignData, int digestAlg, byte[] originData) {
        return cdbPkcs7DetachVerify(b64SignData, digestAlg, originData, true);
    }

    /**
     * 功能 CPB Pkcs7SignVerify DetachVerify, 对历史签名数据进行验签
     *
     * @param b64SignData base64签名数据
     * @param originData 原文数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno != Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7DetachVerifyOfHistory(String b64SignData, byte[] originData) {
        return cdbPkcs7DetachVerify(b64SignData, DIGEST_ALGO_NONE, originData, true);
    }


    /**
     * 功能 CPB Pkcs7SignVerify DetachVerify
     *
     * @param b64SignData base64签名数据
     * @param originData 原文数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7DetachVerifyEx(String b64SignData, int digestAlg, byte[] originData) {
        return cdbPkcs7DetachVerify(b64SignData, digestAlg, originData, false);
    }

    /**
     * 功能 CPB Pkcs7SignVerify DetachVerify (不指定摘要)
     *
     * @param b64SignData base64签名数据
     * @param originData 原文数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7DetachVerifyEx(String b64SignData, byte[] originData) {
        return cdbPkcs7DetachVerifyEx(b64SignData, DIGEST_ALGO_NONE, originData);
    }

    /**
     * 功能 : 通用 Pkcs7 EvpEncrypt
     *
     * @param originData 原文数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId) {
        // Passing no algorithm leaves the request without an encryption algorithm. Passing no
        // b64Cert means certId must be non-empty.
        return cdbPkcs7EvpEncrypt(originData, certId, null, null);
    }

    /**
     * 功能 : 通用 Pkcs7 EvpEncrypt
     *
     * @param originData 原文数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @param ciphername 加密算法: Svs2ClientHelper.DES3_CBC, Svs2ClientHelper.SM4_CBC
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId, String ciphername) {
        return cdbPkcs7EvpEncrypt(originData, certId, ciphername, null);
    }

    /**
     * 功能 : 根据外部证书加密
     *
     * @param originData 原文数据
     * @param b64Cert 加密证书base64编码
     * @param ciphername 加密算法: Svs2ClientHelper.DES3_CBC, Svs2ClientHelper.SM4_CBC
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7EvpEncryptByB64Cert(byte[] originData, String b64Cert, String ciphername) {
        // certId is null, so the Base64 certificate picks the recipient.
        return cdbPkcs7EvpEncrypt(originData, null, ciphername, b64Cert);
    }

    /**
     * 功能 : 通用 Pkcs7 EvpEncrypt
     *
     * @param originData 原文数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @param ciphername 加密算法: Svs2ClientHelper.DES3_CBC, Svs2ClientHelper.SM4_CBC
     * @param b64Cert 加密证书base64编码
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    private SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId, String ciphername, String b64Cert) {
        String loghead = getRandom();
        SvsResultData result = null;
        LogUtil.info(loghead + "do cdbPkcs7EvpEncrypt");
        LogUtil.info(loghead + "==>certId:" + certId);

        // Empty data fails with the general argument error, not the sign-null or verify-null codes
        // used elsewhere.
        if ((StringUtil.isEmpty(originData))) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        } else if (originData.length >= MAX_EVP_DATA_LEN) {//超过10M，调用切片加密
            return cdbPkcs7EvpEncryptEx(originData, certId);
        }

        LogUtil.info(loghead + "==>originData(base64):" + new String(base64Encode(originData)));

        //调用接口
        {
            EncryptDataReqModel model = new EncryptDataReqModel();

            model.setB64OriginData(new String(base64Encode(originData)));

            // certId wins over b64Cert. With neither present, the argument error is returned
            // before any request.
            if (StringUtil.isNotEmpty(certId)) {
                if (certId.indexOf('=') == -1) {
                    model.setCertAlias(certId);
                } else {
                    model.setCertDn(certId);
                }
            } else if (StringUtil.isNotEmpty(b64Cert)) {
                model.setB64Cert(b64Cert);
            } else {
                result = new SvsResultData();
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG;
                LogUtil.error(loghead + "<==errno:" + result.m_errno);
                return result;
            }

            // Only a non-empty name is sent, for example the SM4_CBC or DES3_CBC constant.
            if (StringUtil.isNotEmpty(ciphername)) {
                model.setEncryptAlg(ciphername);
            }

            // The envelope is read from the reply's b64EvpData field into m_b64EvpData.
            result = getSvsResultData(bssTemplate.encryptData(model));
            LogUtil.info(loghead + "<==b64EvpData:" + result.m_b64EvpData);
            LogUtil.info(loghead + "<==errno:" + result.m_errno);
        }
        return result;
    }

    /**
     * 切片分别加密(不支持此功能)
     *
     * @param originData
     * @param certId
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbPkcs7EvpEncryptEx(byte[] originData, String certId) {
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to cdbPkcs7EvpEncryptEx,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION;
            return result;
        }
    }

    /**
     * 功能 : 通用 Pkcs7 EvpDecrypt
     *
     * @param b64EvpData base64加密数据
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbPkcs7EvpDecrypt(String b64EvpData) {
        String loghead = getRandom();
        SvsResultData result = null;
        LogUtil.info(loghead + "do cdbPkcs7EvpDecrypt");
        LogUtil.info(loghead + "==>b64EvpData:" + b64EvpData);

        if (StringUtil.isEmpty(b64EvpData)) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        } else if (b64EvpData.length() >= MAX_EVP_DATA_LEN) {//超过10M，调用切片解密
            return cdbPkcs7EvpDecryptEx(b64EvpData);
        }

        //调用接口
        {
            DecryptDataReqModel model = new DecryptDataReqModel();
            model.setB64EvpData(b64EvpData);
            model.setKeyPin(keyPin);

            // The recovered plaintext arrives as b64OriginData and is decoded into m_originData.
            result = getSvsResultData(bssTemplate.decryptData(model));
            LogUtil.info(loghead + "<==errno:" + result.m_errno);
        }
        return result;
    }

    /**
     * 切片分别解密(不支持此功能)
     *
     * @param b64EvpData
     * @return errno = 1000 不支持此功能
     */
    public SvsResultData cdbPkcs7EvpDecryptEx(String b64EvpData) {
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to cdbPkcs7EvpEncryptEx,because do not support this function");
            SvsResultData result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION;
            return result;
        }
    }

    //读取证书对应的内容

    /**
     * 功能 : 获取验证证书信息
     *
     * @param certId 证书ID
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbGetVerifyCert(String certId) {
        // The certificate is exported from the server's allow list, by alias or by DN. Whatever
        // certificate fields the reply carries are copied into the result.
        String loghead = getRandom();
        SvsResultData result = null;
        LogUtil.info(loghead + "do cdbPkcs7DetachSignEx");
        LogUtil.info(loghead + "==>certId:" + certId);
        if (StringUtil.isEmpty(certId)) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_CERT_ID_NULL;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        LogUtil.info(loghead + "==>certId:" + certId);

        ExportAllowListCertReqModel model = new ExportAllowListCertReqModel();

        if (certId.indexOf('=') == -1) {
            model.setCertAlias(certId);
        } else {
            model.setCertDn(certId);
        }

        result = getSvsResultData(bssTemplate.exportAllowListCert(model));

        LogUtil.info(loghead + "<==errno:" + result.m_errno);
        return result;
    }

    /**
     * 功能 : 获取签名证书信息
     *
     * @param certId 证书ID
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cdbGetSignCert(String certId) {
        // The certificate is exported from the server's own certificate store through
        // exportMyCert. An empty certId fails locally with the cert-id-null code.
        String loghead = getRandom();
        SvsResultData result = null;
        LogUtil.info(loghead + "do cdbPkcs7DetachSignEx");
        LogUtil.info(loghead + "==>certId:" + certId);
        if (StringUtil.isEmpty(certId)) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_CERT_ID_NULL;
            LogUtil.error(loghead + "<==errno:" + result.m_errno);
            return result;
        }

        ExportMyCertReqModel model = new ExportMyCertReqModel();

        if (certId.indexOf('=') == -1) {
            model.setCertAlias(certId);
        } else {
            model.setCertDn(certId);
        }

        result = getSvsResultData(bssTemplate.exportMyCert(model));

        LogUtil.info(loghead + "<==errno:" + result.m_errno);
        return result;
    }

    //-----------------------------------------------------------------------
    // 对称密钥数据加密
    //-----------------------------------------------------------------------
    public class Cipher {
        /**
         * id is only carried through encode and decode. newCipher never sets it, so generated
         * ciphers have id 0.
         */
        public int id = 0;                  // 密钥ID
        public String name = null;          // 加密算法名称，见参数1.5
        /**
         * The raw symmetric key bytes. cipherEncrypt and cipherDecrypt pass them straight to the
         * 3DES or SM4 utility.
         */
        public byte[] key = null;             // 密钥值，单位byte
        public byte[] iv = null;              // 密钥iv，单位byte
        public String paddingType = null;   // padding类型，见附录
        /**
         * newCipher sets this to 8 for 3DES and 16 for SM4. padding divides by it, so a Cipher
         * built by hand with 0 makes cipherEncrypt fail with the encrypt error.
         */
        public int blockLen = 0;            // 块长度，单位byte

        /**
         * Builds "id,name,b64key,b64iv,paddingType,blockLen" and Base64-encodes the whole string.
         * Commas work as separators because the Base64 alphabet has none. A null key or iv leaves
         * an empty slot, and a null name or padding becomes the text "null". For example:
         * "0,SM4_CBC,<b64key>,,PADDING_ZERO,16".
         */
        public byte[] encode() {
            StringBuffer sb = new StringBuffer();
            sb.append(id);
            sb.append(",");

            sb.append(name);
            sb.append(",");
            if (StringUtil.isNotEmpty(key)) {
                sb.append(new String(base64Encode(key)));
            }
            sb.append(",");
            if (StringUtil.isNotEmpty(iv)) {
                sb.append(new String(base64Encode(iv)));
            }
            sb.append(",");
            sb.append(paddingType);
            sb.append(",");
            sb.append(blockLen);
            return base64Encode(sb.toString().getBytes());
        }

        /**
         * Returns a new Cipher and leaves this one unchanged. Empty slots leave the defaults in
         * place, and input with fewer than six comma fields throws ArrayIndexOutOfBoundsException.
         */
        public Cipher decode(byte[] encData) {
            if (StringUtil.isEmpty(encData)) {
                return null;
            }
            byte[] oriData = base64Decode(encData);
            // split drops trailing empty strings. encode always ends with the blockLen number, so
            // its output still yields six fields.
            String[] list = new String(oriData).split(",");
            Cipher cipher = new Cipher();

            String idStr = list[0];
            if (StringUtil.isNotEmpty(idStr)) {
                // A non-numeric id or blockLen throws NumberFormatException, which is not caught
                // here.
                cipher.id = Integer.parseInt(idStr);
            }

            String nameStr = list[1];
            if (StringUtil.isNotEmpty(nameStr)) {
                cipher.name = nameStr;
            }

            String keyStr = list[2];
            if (StringUtil.isNotEmpty(keyStr)) {
                cipher.key = base64Decode(keyStr.getBytes());
            }

            String ivStr = list[3];
            if (StringUtil.isNotEmpty(ivStr)) {
                cipher.iv = base64Decode(ivStr.getBytes());
            }

            String paddingTypeStr = list[4];
            if (StringUtil.isNotEmpty(paddingTypeStr)) {
                cipher.paddingType = paddingTypeStr;
            }

            String blockLenStr = list[5];
            if (StringUtil.isNotEmpty(blockLenStr)) {
                cipher.blockLen = Integer.parseInt(blockLenStr);
            }
            return cipher;
        }

        /**
         * The key is shown only as *** or null, but the iv is printed as a list of signed decimal
         * bytes.
         */
        @Override
        public String toString() {
            // 密钥值不输出
            return "Cipher [id=" + id + ", name=" + name + ", key=" + (key == null ? "null" : "***") + ", iv="
                    + Arrays.toString(iv) + ", paddingType=" + paddingType + ", blockLen=" + blockLen + "]";
        }
    }

    /**
     * 功能 : 初始化密钥结构体
     * <ol>
     *   <li>数据 加/解 密时,是否补0或填充0,由参数1.8 padding类型决定.</li>
     * </ol>
     *
     * @param algName 对称加/解密算法(参考参数1.5 加密算法)
     * @return Cipher
     */
    public Cipher newCipher(String algName) {
        if (StringUtil.isEmpty(algName)) {
            return null;
        }
        // Zero padding is the default when no padding type is given.
        return newCipher(algName, PADDING_ZERO);
    }

    /**
     * 功能 : 初始化密钥结构体
     * <ol>
     *   <li>数据 加/解 密时,是否补0或填充0,由参数1.8 padding类型决定.</li>
     * </ol>
     *
     * @param algName 对称加/解密算法(参考参数1.5 加密算法)
     * @param paddingType 补位/填充类型(参考参数1.8 padding类型)
     * @return Cipher
     */
    public Cipher newCipher(String algName, String paddingType) {
        if (StringUtil.isEmpty(algName) || StringUtil.isEmpty(paddingType)) {
            return null;
        }

        String loghead = getRandom();
        try {
            byte[] key = null;
            // Only the two supported names get a generated key. Any other name is logged, the key
            // stays null, and the three-argument newCipher then returns null because the key is
            // empty.
            if (algName.equals(Svs2ClientHelper.DES3_CBC)) {
                key = DESUtil.generateKey(null);
            } else if (algName.equals(Svs2ClientHelper.SM4_CBC)) {
                key = new SM4Util().generateKey();
            } else {
                LogUtil.error(loghead + "Illegal algName:" + Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_KEY_TYPE);
            }
            return newCipher(key, algName, paddingType);

        } catch (Exception e) {
            // Failures in key generation are logged with the full stack trace, and null is
            // returned instead of a result.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String msg = sw.toString();
            LogUtil.error(loghead + "newCipher:" + msg);
            return null;
        }
    }

    /**
     * 功能 : 初始化密钥结构体
     * <ol>
     *   <li>数据 加/解 密时,是否补0或填充0,由参数1.8 padding类型决定.</li>
     * </ol>
     *
     * @param symcKey 密钥值(自定义密钥, 符合加密算法密钥要求)
     * @param algName 对称加/解密算法(参考参数1.5 加密算法)
     * @param paddingType 补位/填充类型(参考参数1.8 padding类型)
     * @return Cipher
     */
    public Cipher newCipher(byte[] symcKey, String algName, String paddingType) {
        String loghead = getRandom();

        LogUtil.info(loghead + "do newCipher");
        LogUtil.info(loghead + "==>algName: " + algName);
        LogUtil.info(loghead + "==>paddingType: " + paddingType);

        // Key, algorithm and padding type must all be non-empty. The key length is not compared
        // with the algorithm here.
        if (StringUtil.isEmpty(symcKey) || StringUtil.isEmpty(algName) || StringUtil.isEmpty(paddingType)) {
            return null;
        }

        Cipher cipher = new Cipher();
        cipher.key = symcKey;
        cipher.name = algName;
        cipher.paddingType = paddingType;
        // blockLen is set from the algorithm name, which must equal a constant exactly. Any other
        // name returns null even though a key was supplied.
        if (algName.equals(Svs2ClientHelper.DES3_CBC)) {
            cipher.blockLen = 8;
        } else if (algName.equals(Svs2ClientHelper.SM4_CBC)) {
            cipher.blockLen = 16;
        } else {
            LogUtil.error(loghead + "Illegal algName: " + Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_KEY_TYPE);
            return null;
        }

        LogUtil.info(loghead + "<==Cipher: " + cipher.toString());

        return cipher;
    }

    /**
     * 功能 : 不支持此功能
     *
     * @param cipherId 密钥ID
     * @param paddingType 补位/填充类型(参考参数1.8 padding类型)
     * @return null
     */
    @Deprecated
    public Cipher newCipherById(String cipherId, String paddingType) {
        // The deprecated lookup only logs the self-thrown exception and returns null, so callers
        // must handle a missing Cipher.
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to cdbPkcs7EvpEncryptEx,because do not support this function");
            return null;
        }
    }

    /**
     * 功能 : 不支持此功能
     *
     * @param certId 证书别名 或 签名证书DN(证书DN包含字符等号时必须作为证书DN处理)
     * @param paddingType 补位/填充类型(参考参数1.8 padding类型)
     * @return null
     */
    @Deprecated
    public Cipher newCipherByCertId(String certId, String paddingType) {
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to cdbPkcs7EvpEncryptEx,because do not support this function");
            return null;
        }
    }

    /**
     * 功能 : 对称加密
     *
     * @param cipher Cipher密钥
     * @param plainTxt 原文
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cipherEncrypt(Cipher cipher, byte[] plainTxt) {
        String loghead = getRandom();
        LogUtil.info(loghead + "do cipherEncrypt");
        SvsResultData result = new SvsResultData();

        // Only the data and the Cipher are checked for null. A Cipher with a null paddingType or
        // name throws inside the try and comes back as the encrypt error.
        if (StringUtil.isEmpty(plainTxt) || (cipher == null)) {
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG_NULL;
            return result;
        }
        LogUtil.info(loghead + "==>cipher name:" + cipher.name);
        LogUtil.info(loghead + "==>plainTxt(base64)" + new String(base64Encode(plainTxt)));

        byte[] oriData = null;
        try {
            // Padding is added here, so the cipher utilities receive block-aligned data. Already
            // aligned input still gains a full block: 16 bytes under SM4 become 32.
            if ((cipher.paddingType.equals(Svs2ClientHelper.PADDING_ZERO)) || (cipher.paddingType.equals(Svs2ClientHelper.PADDING_PKCS7))) {
                oriData = padding(plainTxt, cipher.blockLen, cipher.paddingType);
            } else {

                LogUtil.error("ERROR_KNOWN_PADDING_TYPE: 1206");
                LogUtil.error("PADDING_TYPE: Svs2ClientCupHelper.PADDING_ZERO OR Svs2ClientCupHelper.PADDING_PKCS7");
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_PADDING_TYPE;
                return result;
            }

            if (cipher.name.equals(Svs2ClientHelper.DES3_CBC)) {
                // Only the key and the padded data reach the utilities. The Cipher's iv field is
                // passed to neither call, and only m_encrypt of the DES result is kept.
                DESUtil.DESResulte encdata = DESUtil.encrypt(cipher.key, oriData);
                result.m_b64EncData = new String(base64Encode(encdata.m_encrypt));
            } else if (cipher.name.equals(Svs2ClientHelper.SM4_CBC)) {
                SM4Util sm4 = new SM4Util();
                byte[] encdata = sm4.encryptCbc(cipher.key, oriData);
                result.m_b64EncData = new String(base64Encode(encdata));
            } else {
                LogUtil.error(loghead + "cipher param:" + Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG);
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG;
                return result;
            }
            // Success must be set explicitly, because a new result starts at -1.
            result.m_errno = 0;
            LogUtil.info(loghead + "<==b64EncData : " + result.m_b64EncData);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String msg = sw.toString();
            LogUtil.error(loghead + "cipherEncrypt:" + msg);
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ENCRYPT_DATA;
            return result;
        }
    }


    /**
     * 功能 : 对称加密
     *
     * @param cipher Cipher密钥
     * @param inputStream 原文流
     * @param outputStream 加密结果输出流
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cipherEncrypt(Cipher cipher, InputStream inputStream, OutputStream outputStream) {
        String loghead = getRandom();
        LogUtil.info(loghead + "do cipherEncrypt");
        SvsResultData result = new SvsResultData();

        if ((cipher == null) || (inputStream == null) || (outputStream == null)) {
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG_NULL;
            return result;
        }
        LogUtil.info(loghead + "==>cipher name:" + cipher.name);

        try {
            // The padding type is only checked here. The actual padding is left to encAndDec,
            // which receives the type together with the key and streams.
            if (!cipher.paddingType.equals(Svs2ClientHelper.PADDING_ZERO) && !cipher.paddingType.equals(Svs2ClientHelper.PADDING_PKCS7)) {
                LogUtil.error("ERROR_KNOWN_PADDING_TYPE: 1206");
                LogUtil.error("PADDING_TYPE: Svs2ClientCupHelper.PADDING_ZERO OR Svs2ClientCupHelper.PADDING_PKCS7");
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_PADDING_TYPE;
                return result;
            }
            boolean isEnc = true;
            if (cipher.name.equals(Svs2ClientHelper.DES3_CBC)) {
                DESUtil.encAndDec(cipher.key, inputStream, outputStream, cipher.paddingType, isEnc);
            } else if (cipher.name.equals(Svs2ClientHelper.SM4_CBC)) {
                SM4Util sm4 = new SM4Util();
                sm4.encAndDec(cipher.key, inputStream, outputStream, cipher.paddingType, isEnc);
            } else {
                LogUtil.error(loghead + "cipher param:" + Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG);
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG;
                return result;
            }
            // No data fields are filled, because the ciphertext goes only to outputStream. This
            // method does not close either stream itself.
            result.m_errno = 0;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String msg = sw.toString();
            LogUtil.error(loghead + "cipherEncrypt:" + msg);
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ENCRYPT_DATA;
            return result;
        }
    }


    /**
     * 功能：对称解密
     *
     * @param cipher Cipher密钥
     * @param b64EncData base64密文
     * @param ciphername 解密算法
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cipherDecrypt(Cipher cipher, String b64EncData, String ciphername) {
        // ciphername is copied into the caller's Cipher only when the data is empty or the Cipher
        // has no name. For example, with name SM4_CBC, ciphername 3DES_CBC and non-empty data, SM4
        // is still used.
        if ((cipher != null) && (StringUtil.isEmpty(b64EncData) || (StringUtil.isEmpty(cipher.name)))) {
            cipher.name = ciphername;
        }
        return cipherDecrypt(cipher, b64EncData);
    }

    /**
     * 功能：对称解密
     *
     * @param cipher Cipher密钥
     * @param b64EncData base64密文
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    private SvsResultData cipherDecrypt(Cipher cipher, String b64EncData) {
        String loghead = getRandom();
        LogUtil.info(loghead + "do cipherDecrypt");
        LogUtil.info(loghead + "==>b64EncData" + b64EncData);
        SvsResultData result = new SvsResultData();
        // A missing key is rejected here, but a null name or paddingType throws inside the later
        // try and surfaces as the decrypt error.
        if (StringUtil.isEmpty(b64EncData) || (cipher == null) || (StringUtil.isEmpty(cipher.key))) {
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG_NULL;
            LogUtil.error(loghead + "errno :" + result.m_errno);
            return result;
        }
        LogUtil.info(loghead + "==>cipher name:" + cipher.name);

        try {
            // The ciphertext string is validated and padded with '=' to a multiple of 4 before
            // decoding. Its format error code is returned unchanged.
            b64EncData = b64SignedDataFormat(b64EncData);
        } catch (Svs2ClientException e) {
            result.m_errno = e.getErrorNo();
            LogUtil.error(loghead + "b64SignedDataFormat :" + result.m_errno);
            return result;
        }

        try {

            byte[] decdata = null;

            if (cipher.name.equals(Svs2ClientHelper.DES3_CBC)) {
                decdata = DESUtil.decrypt(cipher.key, base64Decode(b64EncData.getBytes()));
            } else if (cipher.name.equals(Svs2ClientHelper.SM4_CBC)) {
                SM4Util sm4 = new SM4Util();
                decdata = sm4.decryptCbc(cipher.key, base64Decode(b64EncData.getBytes()));
            } else {
                LogUtil.error(loghead + "cipher name:" + Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG);
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG;
                return result;
            }

            // Decryption happens before the padding type is checked, so an unknown type returns
            // the padding error after the work is done.
            if ((cipher.paddingType.equals(Svs2ClientHelper.PADDING_ZERO)) || (cipher.paddingType.equals(Svs2ClientHelper.PADDING_PKCS7))) {
                result.m_errno = 0;
                // unpadding removes the padding bytes. A malformed PKCS#7 tail throws
                // IllegalArgumentException, which the catch below turns into the decrypt error.
                result.m_originData = unpadding(decdata, cipher.paddingType);
                LogUtil.info(loghead + "<==b64OriData : " + new String(base64Encode(result.m_originData)));
                return result;
            } else {

                LogUtil.error("ERROR_KNOWN_PADDING_TYPE: 1206");
                LogUtil.error("PADDING_TYPE: Svs2ClientCupHelper.PADDING_ZERO OR Svs2ClientCupHelper.PADDING_PKCS7");
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_PADDING_TYPE;
                return result;
            }

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String msg = sw.toString();
            LogUtil.error("cipherDecrypt:" + msg);
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DECRYPT_DATA;
            return result;
        }
    }

    /**
     * 功能：对称解密
     *
     * @param cipher  Cipher密钥
     * @param inputStream 密文输入流
     * @param outputStream 解密结果输出流
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData cipherDecrypt(Cipher cipher, InputStream inputStream, OutputStream outputStream) {
        String loghead = getRandom();
        LogUtil.info(loghead + "do cipherDecrypt");
        SvsResultData result = new SvsResultData();
        // name is checked here but paddingType is not. A null paddingType reaches encAndDec and
        // then throws at the check below, becoming the decrypt error.
        if ((cipher == null) || (inputStream == null) || (outputStream == null) || (cipher.name == null)) {
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG_NULL;
            return result;
        }
        LogUtil.info(loghead + "==>cipher name:" + cipher.name);

        try {
            boolean isEnc = false;
            if (cipher.name.equals(Svs2ClientHelper.DES3_CBC)) {
                DESUtil.encAndDec(cipher.key, inputStream, outputStream, cipher.paddingType, isEnc);
            } else if (cipher.name.equals(Svs2ClientHelper.SM4_CBC)) {
                SM4Util sm4 = new SM4Util();
                sm4.encAndDec(cipher.key, inputStream, outputStream, cipher.paddingType, isEnc);
            } else {
                LogUtil.error(loghead + "cipher name:" + Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG);
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG;
                return result;
            }

            // The padding type is checked only after encAndDec has written to outputStream. With
            // an unknown type, output may already be written when the padding error comes back.
            if ((cipher.paddingType.equals(Svs2ClientHelper.PADDING_ZERO)) || (cipher.paddingType.equals(Svs2ClientHelper.PADDING_PKCS7))) {
                result.m_errno = 0;
                return result;
            } else {
                LogUtil.error("ERROR_KNOWN_PADDING_TYPE: 1206");
                LogUtil.error("PADDING_TYPE: Svs2ClientCupHelper.PADDING_ZERO OR Svs2ClientCupHelper.PADDING_PKCS7");
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_PADDING_TYPE;
                return result;
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String msg = sw.toString();
            LogUtil.error("cipherDecrypt:" + msg);
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DECRYPT_DATA;
            return result;
        }
    }

    //-----------------------------------------------------------------------
    // 通用密钥非对称加密
    //-----------------------------------------------------------------------

    /**
     * 功能 : 通过证书公钥，加密对称算法密钥，得到信封
     *
     * @param cipher Cipher密钥(指定密钥不为空, 加密此密钥)
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData publicKeyEncrypt(Cipher cipher, String certId) {
        // Only the key bytes are enveloped. The name, iv, padding type and block length do not
        // travel, so the receiver must know them.
        if ((cipher == null) || (StringUtil.isEmpty(cipher.key))) {
            SvsResultData result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG_NULL;
            return result;
        }
        return publicKeyEncryptEx(cipher.key, certId);
    }

    /**
     * 功能 : 通过证书公钥，加密对称算法密钥，得到信封
     *
     * @param oriData 加密数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    public SvsResultData publicKeyEncryptEx(byte[] oriData, String certId) {
        // b64Cert is null on this path, which every public caller takes, so a non-empty certId is
        // in practice required.
        return publicKeyEncryptEx(oriData, certId, null);
    }

    /**
     * 功能 : 通过证书公钥，加密对称算法密钥，得到信封
     *
     * @param oriData 加密数据
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @param b64Cert 加密证书base64编码
     * @return errno = Svs2ClientErrorNo.SUCCESS 成功 errno !=
     * Svs2ClientErrorNo.SUCCESS 失败
     */
    private SvsResultData publicKeyEncryptEx(byte[] oriData, String certId, String b64Cert) {
        String loghead = getRandom();
        LogUtil.info(loghead + "do publicKeyEncryptEx");
        LogUtil.info(loghead + "==>certId:" + certId);
        SvsResultData result = new SvsResultData();

        if (StringUtil.isEmpty(oriData)) {
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG_NULL;
            LogUtil.error(loghead + "publicKeyEncryptEx : " + Svs2ClientException.ERROR_SVS_CLIENT_ARG_NULL);
            return result;
        }

        LogUtil.info(loghead + "bytes length:" + oriData.length);

        //调用接口
        {
            RawEncryptReqModel model = new RawEncryptReqModel();

            model.setB64OriginData(new String(base64Encode(oriData)));

            // certId is preferred over b64Cert. With neither, the argument error is returned
            // before any request is made.
            if (StringUtil.isNotEmpty(certId)) {
                if (certId.indexOf('=') == -1) {
                    model.setCertAlias(certId);
                } else {
                    model.setCertDn(certId);
                }
            } else if (StringUtil.isNotEmpty(b64Cert)) {
                model.setB64Cert(b64Cert);
            } else {
                result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG;
                LogUtil.error(loghead + "<==errno:" + result.m_errno);
                return result;
            }

            //调用接口
            result = getSvsResultData(bssTemplate.rawEncrypt(model));

            // The server returns the envelope as b64EncData, and it is mirrored into m_b64EvpData
            // so both fields carry it. Both stay null if the reply lacks it.
            result.m_b64EvpData = result.m_b64EncData;

            LogUtil.info(loghead + "<==errno:" + result.m_errno);
            LogUtil.info(loghead + "<==b64EvpData:" + result.m_b64EncData);
        }
        return result;
    }

    /**
     * 功能 : 通过证书私钥，解密信封
     *
     * @param b64EvpData 对称算法密钥密文base64编码
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return Cipher, 参数为空时返回null
     */
    public Cipher privateKeyDecrypt(String b64EvpData, String certId) {
        String loghead = getRandom();
        LogUtil.info(loghead + "do privateKeyDecrypt");
        LogUtil.info(loghead + "==>b64EvpData:" + b64EvpData);
        LogUtil.info(loghead + "==>certId:" + certId);

        // Empty arguments return null instead of a result object.
        if ((StringUtil.isEmpty(b64EvpData)) || (StringUtil.isEmpty(certId))) {
            return null;
        }

        Cipher cipher = new Cipher();

        // Only key is filled. name, iv and paddingType stay null and blockLen 0, so the caller
        // must set them before cipherDecrypt. A failed server call leaves key null, and the error
        // code is lost here.
        cipher.key = privateKeyDecryptEx(b64EvpData, certId);

        LogUtil.info(loghead + "<==Cipher:" + cipher.toString());
        return cipher;
    }

    /**
     * 功能 通过证书私钥，解密信封
     *
     * @param b64EvpData 对称算法密钥密文base64编码
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return
     */
    public byte[] privateKeyDecryptEx(String b64EvpData, String certId) {
        SvsResultData result = privateKeyDecryptEx1(b64EvpData, certId);
        // null comes back both for empty arguments and for a reply without b64OriginData.
        return result == null ? null : result.m_originData;
    }

    /**
     * 功能 通过证书私钥，解密信封
     *
     * @param b64EvpData 对称算法密钥密文base64编码
     * @param certId 签名证书别名或证书DN，证书DN包含字符等号时必须作为证书DN处理
     * @return 参数为空时返回null
     */
    public SvsResultData privateKeyDecryptEx1(String b64EvpData, String certId) {
        String loghead = getRandom();
        LogUtil.info(loghead + "do privateKeyDecryptEx1");
        LogUtil.info(loghead + "==>b64EvpData:" + b64EvpData);
        LogUtil.info(loghead + "==>certId:" + certId);

        // This check matches privateKeyDecrypt. Empty input yields null, not an error result.
        if ((StringUtil.isEmpty(b64EvpData)) || (StringUtil.isEmpty(certId))) {
            return null;
        }

        //调用接口
        {
            RawDecryptReqModel model = new RawDecryptReqModel();

            model.setB64EncData(b64EvpData);

            // The envelope is opened with the private key named by the alias or DN. The plaintext
            // returns as b64OriginData and is decoded into m_originData.
            if (certId.indexOf('=') == -1) {
                model.setCertAlias(certId);
            } else {
                model.setCertDn(certId);
            }

            //调用接口
            SvsResultData result = getSvsResultData(bssTemplate.rawDecrypt(model));

            LogUtil.info(loghead + "<==errno:" + result.m_errno);

            // A reply without plaintext is returned as is, so the caller can read the server's
            // m_errno and m_message.
            if (StringUtil.isEmpty(result.m_originData)) {
                return result;
            }
            LogUtil.info(loghead + "<==originData length:" + result.m_originData.length);
            return result;
        }
    }
    //-----------------------------------------------------------------------
    // 证书解析
    //-----------------------------------------------------------------------


    /**
     * OID 与算法名称对应表
     */
    private static final Map<String, String> oidMap = new HashMap<String, String>() {
        // The map is an anonymous HashMap subclass filled once by its instance initializer when
        // the class loads, and it needs a serialVersionUID because HashMap is serializable.
        // Several OIDs share a name. parsePkcs7Sign falls back to the dotted OID when a key is
        // missing.
        private static final long serialVersionUID = 1L;
        {
            put("1.2.840.113549.2.2", "MD2");
            put("1.2.840.113549.2.4", "MD4");
            put("1.2.840.113549.2.5", "MD5");
            put("1.3.14.3.2.26", "SHA1");
            put("2.16.840.1.101.3.4.2.1", "SHA256");
            put("2.16.840.1.101.3.4.2.2", "SHA384");
            put("2.16.840.1.101.3.4.2.3", "SHA512");
            put("1.2.840.113549.1.1.5", "RSA");
            put("1.2.840.113549.1.1.1", "RSA");
            put("1.2.156.10197.1.401", "SM3");
            put("1.2.156.10197.1.401.1", "SM3");
            put("1.2.156.10197.1.401.2", "SM3");
            put("1.2.156.10197.1.301", "SM2");
            put("1.2.156.10197.1.301.1", "SM2");
            put("1.2.156.10197.1.301.2", "SM2");
            put("1.2.156.10197.1.301.3", "SM2");
            put("1.2.156.10197.1.104", "SM4");
            put("1.2.840.10045.2.1", "ECC");
            put("1.2.156.10197.1.501", "SM2");
        }
    };

    /**
     * 功能 解析PKCS#7签名数据, 提取原文、签名证书、摘要算法、签名算法和签名值
     *
     * @param b64P7Data base64编码的PKCS#7签名数据
     * @return errno = 0 成功 errno != 0 失败
     */
    public SvsResultData parsePkcs7Sign(String b64P7Data) {
        String loghead = getRandom();
        LogUtil.info(loghead + "do parsePkcs7Sign");
        LogUtil.info(loghead + "==>b64P7Data:" + b64P7Data);
        SvsResultData result = new SvsResultData();

        // -1 marks that no RSA key size was found. It changes only when the sign algorithm maps to
        // RSA and a certificate is embedded.
        int keyLen = -1;
        if (null == b64P7Data) {
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG;
            return result;
        }

        // A null input is rejected with 1101, malformed base64 or DER with 1106.
        byte[] derData = null;
        try {
            // base64Decode strips whitespace first, so line-wrapped input decodes. Invalid Base64
            // throws and is mapped to the parse error.
            derData = base64Decode(b64P7Data.getBytes());
        } catch (Exception exp) {
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_PARSE_PKCS7_SIGN;
            return result;
        }

        // 读取数据
        ASN1InputStream bIn = new ASN1InputStream(new ByteArrayInputStream(derData));
        // Parsing order: outer ContentInfo, then SignedData, then the encapsulated ContentInfo,
        // then the certificates and the first SignerInfo. Any ASN.1 or cast failure ends in the
        // parse-error branch.
        try {
            // content info
            ContentInfo cinfo = ContentInfo.getInstance(bIn.readObject());

            // sign data
            SignedData sdata = SignedData.getInstance(cinfo.getContent());

            // original data
            ContentInfo content = sdata.getContentInfo();

            // Detached signatures carry no content, and zero-length content is treated the same,
            // so in both cases m_originData stays null.
            if (null != content.getContent()) {
                ASN1OctetString oct = ASN1OctetString.getInstance(content.getContent());
                if (oct.getOctets().length > 0) {
                    result.m_originData = oct.getOctets();
                }
            }

            // signer cert
            ASN1Set certs = sdata.getCertificates();
            if (null != certs) {
                Enumeration ec = certs.getObjects();
                // Only the first certificate in the set is taken as the signer's. It is not
                // matched against the SignerInfo, and the same Base64 goes into both certificate
                // fields.
                if (ec.hasMoreElements()) {
                    // signer certificate
                    byte[] dercert = X509CertificateStructure.getInstance(ec.nextElement()).getEncoded();
                    result.m_b64SignedCert = new String(base64Encode(dercert));
                    result.m_b64Cert = new String(base64Encode(dercert));
                }
            }

            // signer info
            SignerInfo signer = SignerInfo.getInstance(sdata.getSignerInfos().getObjectAt(0));

            // digest algorithm
            String digestAlg = signer.getDigestAlgorithm().getAlgorithm().getId();
            // The digest OID is looked up in oidMap; a missing entry keeps the dotted string. An
            // empty signer set makes the getObjectAt(0) above throw, which becomes the parse
            // error.
            result.m_digestAlg = oidMap.get(digestAlg);
            if ((null != digestAlg) && (null == result.m_digestAlg)) {
                result.m_digestAlg = digestAlg;
            }


            // digest encryption algorithm
            String encDigestAlg = signer.getDigestEncryptionAlgorithm().getAlgorithm().getId();
            String signAlg = oidMap.get(encDigestAlg);
            // For an RSA signature with an embedded certificate, the key size is the modulus bit
            // length, so a 2048-bit key gives "RSA2048". Without a certificate the name stays
            // "RSA", and a non-RSA key in the certificate fails the cast and yields the parse
            // error.
            if ((null != result.m_b64Cert) && "RSA".equals(signAlg)) {
                // 签名证书RSA公钥的模长(位)
                SubjectPublicKeyInfo pubKeyInfo = X509CertificateStructure.getInstance(
                        base64Decode(result.m_b64Cert.getBytes())).getSubjectPublicKeyInfo();
                keyLen = ((RSAKeyParameters) PublicKeyFactory.createKey(pubKeyInfo)).getModulus().bitLength();
            }
            if ("RSA".equals(signAlg) && (keyLen != -1)) {
                result.m_signAlg = signAlg + String.valueOf(keyLen);
            } else {
                result.m_signAlg = signAlg;
            }
            // An OID missing from oidMap is kept as the dotted string, as done for the digest.
            if ((null != encDigestAlg) && (null == result.m_signAlg)) {
                result.m_signAlg = encDigestAlg;
            }
            // signed data
            byte[] signedData = signer.getEncryptedDigest().getOctets();

            // The raw signature bytes from the SignerInfo are Base64-encoded. They are not the
            // whole PKCS#7 blob.
            result.m_b64SignedData = new String(base64Encode(signedData));

        } catch (Exception exp) {
            // Both the failure path and the success path close the ASN.1 stream and ignore close
            // errors. errno becomes 0 only after every field has been read.
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_PARSE_PKCS7_SIGN;

            try {
                bIn.close();
            } catch (Exception e) {
            }

            return result;
        }

        try {
            bIn.close();
        } catch (Exception e) {
        }
        result.m_errno = 0;
        return result;
    }


    /**
     * 解析证书对象，提取CN, DN, SN, SN_HEX, 签名算法, 有效期, 颁发者, 且无脱机列表验证
     */
    public class CertInfo {
        /**
         * cn holds only the first CN value of the subject. dn, issuer and the dates are strings
         * produced by the parser and formatter below.
         */
        public String cn;
        public String dn;
        public String sn;
        public String snHex;
        public String issuer;
        public String start;
        public String end;
        public String keyAlg;
        /**
         * Keyed by the dotted OID string. Each value is the extnValue octets: the encoded
         * extension content without the outer OCTET STRING wrapper. A certificate without
         * extensions leaves the map empty.
         */
        public Map<String, byte[]> extension = new HashMap<String, byte[]>();
    }

    /**
     * 解析证书对象，提取CN, DN, SN, SN_HEX, 签名算法, 有效期, 颁发者, 且无脱机列表验证
     *
     * @param cert 证书二进制数据
     * @return CertInfo 证书
     */
    public CertInfo parseX509Cert(byte[] cert) {
        String loghead = getRandom();

        LogUtil.info(loghead + "do parseX509Cert");
        LogUtil.info(loghead + "==>b64cert:" + base64Encode(cert));

        //读取证书
        KcCertStore certStore = null;
        try {
            // The bytes go to the certificate store factory as given, and the String overloads
            // pass Base64 text bytes. Any KcException is logged and null is returned.
            certStore = KcCertStoreFactory.createCertStore(cert);
        } catch (KcException e) {
            LogUtil.error("parseX509Cert error: " + e.getMessage());
            return null;
        }
        X509CertificateHolder x509cert = certStore.getCert();
        CertInfo cr = new CertInfo();
        // dn、cn
        X500Name certDn = x509cert.getSubject();
        String[] cns = X500NameUtil.getCn(certDn);
        cr.dn = certDn.toString();
        cr.cn = cns[0];
        // sn,snHex
        cr.sn = x509cert.getSerialNumber().toString();
        // snHex comes from the two's-complement serial bytes. Serial 255 gives {0x00,0xFF}, so
        // "00ff", and serial 1 gives "01". A leading zero byte can therefore appear.
        cr.snHex = bytesToHex(x509cert.getSerialNumber().toByteArray());
        // issuer
        cr.issuer = x509cert.getIssuer().toString();
        // start,end
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A new formatter is created per call, and it formats in the JVM's default time zone.
        cr.start = sf.format(x509cert.getNotBefore());
        cr.end = sf.format(x509cert.getNotAfter());
        // keyalg
        cr.keyAlg = certStore.getKeyAlgName();
        // extension
        // A certificate without extensions (getExtensions() is then null) leaves the map empty.
        ASN1ObjectIdentifier[] oids = x509cert.hasExtensions() ? x509cert.getExtensions().getExtensionOIDs() : new ASN1ObjectIdentifier[0];
        for (ASN1ObjectIdentifier oid : oids) {
            String key = oid.getId();
            // getExtension cannot miss here, because each OID comes from the same certificate's
            // extension list.
            byte[] value = x509cert.getExtension(oid).getExtnValue().getOctets();
            cr.extension.put(key, value);
        }
        return cr;
    }

    /**
     * 解析证书对象，提取CN, DN, SN, SN_HEX, 签名算法, 有效期, 颁发者, 且无脱机列表验证
     *
     * @param b64cert BASE64证书字符串
     * @param tag 解析标签：
     *            <ol>
     *            <li>DN : 返回证书主题</li>
     *            <li>CN : 证书主题的CN</li>
     *            <li>SN : 证书序列号（十进制）</li>
     *            <li>SN_HEX : 证书序列号（16进制）</li>
     *            <li>ISSUER : 颁发者</li>
     *            <li>START : 开始为有效期限</li>
     *            <li>END : 结束为有效期限</li>
     *            <li>KEYALG : 密钥算法</li>
     *            </ol>
     * @return tag标签对应的字符串
     */
    public String parseX509Cert(String b64cert, String tag) {
        String loghead = getRandom();

        LogUtil.info(loghead + "do parseX509Cert");

        if ((b64cert == null) || (tag == null)) {
            return null;
        }

        LogUtil.info(loghead + "==>b64cert:" + b64cert);
        LogUtil.info(loghead + "==>tag:" + tag);

        // Every call parses the whole certificate again, even though only one field is returned.
        CertInfo cr = parseX509Cert(b64cert.getBytes());
        if (cr == null) {
            return null;
        }

        // Tag matching ignores case, so "sn_hex" works. Any tag not listed returns null, just like
        // a parse failure.
        if (tag.equalsIgnoreCase("DN")) {
            return cr.dn;
        } else if (tag.equalsIgnoreCase("CN")) {
            return cr.cn;
        } else if (tag.equalsIgnoreCase("SN")) {
            return cr.sn;
        } else if (tag.equalsIgnoreCase("SN_HEX")) {
            return cr.snHex;
        } else if (tag.equalsIgnoreCase("ISSUER")) {
            return cr.issuer;
        } else if (tag.equalsIgnoreCase("START")) {
            return cr.start;
        } else if (tag.equalsIgnoreCase("END")) {
            return cr.end;
        } else if (tag.equalsIgnoreCase("KEYALG")) {
            return cr.keyAlg;
        } else {
            return null;
        }
    }

    /**
     * 按OID获取证书扩展项
     *
     * @param b64cert BASE64证书字符串
     * @param oid OID扩展项
     * @return 扩展项数据
     */
    public byte[] parseX509CertExtensionByOid(String b64cert, String oid) {
        String loghead = getRandom();
        LogUtil.info(loghead + "do parseX509CertExtensionByOid");

        if ((b64cert == null) || (oid == null)) {
            return null;
        }

        LogUtil.info(loghead + "==>b64cert:" + b64cert);
        LogUtil.info(loghead + "==>oid:" + oid);

        CertInfo cr = parseX509Cert(b64cert.getBytes());
        if (cr == null) {
            return null;
        }
        // The lookup needs the dotted OID string exactly as produced by getId(). A missing
        // extension returns null.
        return cr.extension.get(oid);
    }


    /**
     * 功能 证书验证(不支持此功能)
     *
     * @param b64cert 证书base64编码
     * @return -2 : 不支持此功能
     */
    public int verifyCert(String b64cert) {
        // Unlike the other unsupported functions, this one returns the int -2 instead of a result
        // object.
        try {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION);
        } catch (Svs2ClientException e) {
            e.printStackTrace();
            LogUtil.error("Failed to verifyCert,because do not support this function");
            return -2;
        }
    }

    public static String byteToHex(byte b) {
        // Masking with 0xFF keeps negative bytes positive, so (byte)-1 gives "ff". Single digits
        // are left-padded, so 10 gives "0a".
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Produces two lowercase hex digits per byte, so {0x0A,(byte)0xFF} gives "0aff" and an empty
     * array gives "". A null array throws NullPointerException.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                // append(0) adds the character '0', supplying the missing leading digit.
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * base64编码证书和扩展OID获取该扩展数据
     *
     * @param b64cert BASE64证书字符串
     * @param oid 扩展oid
     * @return byte[]
     * @throws Svs2ClientException
     */
    public byte[] parseX509CertExt(String b64cert, String oid) throws Svs2ClientException {

        X509CertificateStructure x509cert = null;
        try {
            // This path parses the certificate with Bouncy Castle structures directly instead of
            // the certificate store. Bad Base64 or DER, including a null b64cert, is turned into
            // the parse-cert exception.
            byte[] derData = base64Decode(b64cert.getBytes());
            ASN1InputStream bIn = new ASN1InputStream(new ByteArrayInputStream(derData));
            x509cert = X509CertificateStructure.getInstance(bIn.readObject());
        } catch (Exception exp) {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_CERT);
        }

        X509Extensions exts = x509cert.getTBSCertificate().getExtensions();

        // The OID must be given in dotted form. A certificate without it gives null.
        X509Extension ext = (null == exts) ? null : exts.getExtension(new DERObjectIdentifier(oid));
        if (null == ext) {
            return null;
        }

        // Returns the extension's content octets, with the outer OCTET STRING wrapper removed,
        // matching the values parseX509Cert stores.
        return ext.getValue().getOctets();
    }

    public static String getRandom() {
        // The tag is the millisecond clock followed by a rounded random number from 0 to
        // 10,000,000, in brackets. The parts have no fixed width, so tags vary in length.
        return "[" + System.currentTimeMillis() + String.valueOf(Math.round(10000000 * Math.random())) + "]";
    }

    private byte[] padding(byte[] data, int paddingLength, String paddingType) {
        // num = L - (n % L) is always between 1 and L. For n = 20 and L = 16 it is 12, and for n =
        // 16 it is 16. Zero padding fills those bytes with 0x00.
        byte tmpb = 0x00;
        // 计算需要填充的长度
        int num = paddingLength - ((data.length) % paddingLength);

        // PKCS#7 fills every added byte with the count, so 12 added bytes are each 0x0C. Any type
        // other than PKCS#7 falls back to zero bytes.
        if (paddingType.equals(Svs2ClientHelper.PADDING_PKCS7)) {
            tmpb = (byte) num;
        }

        byte[] formatdata = new byte[data.length + num];
        System.arraycopy(data, 0, formatdata, 0, data.length);
        java.util.Arrays.fill(formatdata, data.length, formatdata.length, tmpb);

        return formatdata;
    }

    private byte[] unpadding(byte[] data, String paddingType) {
        int patchLength = 0;

        // zero padding
        if (paddingType.equals(Svs2ClientHelper.PADDING_ZERO)) {
            // Every trailing 0x00 is removed. Plaintext that itself ends in zero bytes therefore
            // comes back shorter: {0x41,0x00} encrypted and decrypted yields {0x41}.
            for (int i = data.length - 1; i >= 0; i--) {
                if (data[i] == 0) {
                    patchLength++;
                } else {
                    break;
                }
            }
            // With no trailing zeros the same array is returned, not a copy.
            if (patchLength == 0) {
                return data;
            }
        }
        // PKCS#7 padding
        else if (paddingType.equals(Svs2ClientHelper.PADDING_PKCS7)) {
            if (data.length == 0) {
                throw new IllegalArgumentException("invalid PKCS#7 padding");
            }
            // The last byte gives the count, so a final 0x04 removes four bytes. A count of 0, or
            // one longer than the data, throws IllegalArgumentException.
            patchLength = data[data.length - 1] & 0xFF;
            if ((patchLength < 1) || (patchLength > data.length)) {
                throw new IllegalArgumentException("invalid PKCS#7 padding");
            }
        }

        // For any other padding type patchLength stays 0, and a full copy is returned.
        byte[] formatdata = new byte[data.length - patchLength];
        System.arraycopy(data, 0, formatdata, 0, formatdata.length);

        return formatdata;
    }

    public static byte[] base64Encode(byte[] originData) {
        // Returns Base64 as ASCII bytes. Callers wrap the result in new String to get text.
        return Base64.encode(originData);
    }

    public static byte[] base64Decode(byte[] base64Data) {
        String temp = new String(base64Data);
        // Removing all whitespace lets PEM-style wrapped input decode. Bouncy Castle's decoder
        // then throws on any other invalid character.
        temp = temp.replaceAll("\\s*", "");// 去除所有空白字符
        base64Data = temp.getBytes();
        return Base64.decode(base64Data);
    }

    public static String b64SignedDataFormat(String b64SignedData) throws Svs2ClientException {
        // Counts characters from the Base64 alphabet, '=' included, and skips tab, line feed,
        // carriage return and space. Any other character throws the signed-data format error. A
        // null argument throws NullPointerException.
        char[] b64SignedDataChars = b64SignedData.toCharArray();
        int b64count = 0;
        for (int i = 0; i < b64SignedDataChars.length; i++) {
            //判断字符串是否符合base64编码规范
            if ((((b64SignedDataChars[i] >= '0') & (b64SignedDataChars[i] <= '9')) || ((b64SignedDataChars[i] >= 'A') & (b64SignedDataChars[i] <= 'Z')) || ((b64SignedDataChars[i] >= 'a') & (b64SignedDataChars[i] <= 'z')) || (b64SignedDataChars[i] == '+') || (b64SignedDataChars[i] == '/') || (b64SignedDataChars[i] == '='))) {
                b64count++;    //记录有效字符个数
            } else if ((b64SignedDataChars[i] == '\t') || (b64SignedDataChars[i] == '\n') || (b64SignedDataChars[i] == '\r') || (b64SignedDataChars[i] == '\u0020')) {
                continue;
            } else {
                throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_FORMAT_SIGNED_DATA);
            }
        }

        //base64编码后的长度必须是4的倍数
        if (b64count % 4 != 0) {
            // Padding rounds the count up to a multiple of 4. Ten valid characters give 10 % 4 =
            // 2, so "==" is appended for 12. Input that already ends with '=' counts those
            // characters too, and whitespace stays in the string.
            for (int i = 0; i < (4 - (b64count % 4)); i++) {
                b64SignedData += "=";
            }
        }
        return b64SignedData;
    }

    /**
     * digest
     *
     * @param originData 摘要数据
     * @return byte[] 摘要结果
     * @throws Svs2ClientException
     */
    public static byte[] digest(byte[] originData) throws Svs2ClientException {
        // SHA1 is the default digest for the one-argument form.
        return digest(originData, Svs2ClientHelper.DIGEST_ALGO_SHA1);
    }

    /**
     * digest
     *
     * @param originData 摘要数据
     * @param digestAlg 摘要算法
     * @return byte[] 摘要结果
     * @throws Svs2ClientException
     */
    public static byte[] digest(byte[] originData, int digestAlg) throws Svs2ClientException {
        // null is rejected, but an empty array is allowed and yields the digest of empty input.
        if (null == originData) {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_ARG);
        }
        // createDigest(int) passes no certificate, so DIGEST_ALGO_SM3WITHSM2 throws the argument
        // error here.
        MessageDigest digest = createDigest(digestAlg);
        digest.update(originData, 0, originData.length);
        return digest.digest();
    }

    public static String digestAlgID2Name(int algId) {
        // 参考SVS_CLIENT_SDK (Svs2ClientHelper) 摘要算法定义
        if (DIGEST_ALGO_NONE == algId) {
            return DIGEST_NAME_NONE;
        } else if (DIGEST_ALGO_MD5 == algId) {
            return DIGEST_NAME_MD5;
        } else if (DIGEST_ALGO_SHA1 == algId) {
            return DIGEST_NAME_SHA1;
        } else if (DIGEST_ALGO_SHA256 == algId) {
            return DIGEST_NAME_SHA256;
        } else if (DIGEST_ALGO_SHA512 == algId) {
            return DIGEST_NAME_SHA512;
        } else if (DIGEST_ALGO_SM3 == algId) {
            return DIGEST_NAME_SM3;
        } else if (DIGEST_ALGO_SM3WITHSM2 == algId) {
            return DIGEST_NAME_SM3WITHSM2;
        }
        // Any ID outside the table falls back to the empty name with only a warning, so callers
        // never receive an error for a bad ID.
        LogUtil.warn("Unknow digest algorithm id:" + algId + ".Therefore, the server default digest algorithm will be used");
        return DIGEST_NAME_NONE;
    }

    private SvsResultData getSvsResultData(JSONObject obj) {
        SvsResultData result = new SvsResultData();
        // A null or empty reply returns a fresh result with m_errno -1. It returns before
        // m_clientVersion is set, so that field stays null too.
        if (StringUtil.isEmpty(obj)) {
            return result;
        }

        // Each field is copied only when the reply has the key, so missing keys keep the
        // SvsResultData defaults.
        String b64Cert = obj.getString("b64Cert");
        if (null != b64Cert) {
            result.m_b64Cert = b64Cert;
        }

        String b64CipherData = obj.getString("b64CipherData");
        if (null != b64CipherData) {
            result.m_b64CipherData = b64CipherData;
        }

        String b64EvpData = obj.getString("b64EvpData");
        if (null != b64EvpData) {
            result.m_b64EvpData = b64EvpData;
        }

        String b64SignedData = obj.getString("b64SignedData");
        if (null != b64SignedData) {
            result.m_b64SignedData = b64SignedData;
        }

        // b64SignedMessage is read after b64SignedData, so it wins when both are present.
        String b64SignedMessage = obj.getString("b64SignedMessage");
        if (null != b64SignedMessage) {
            result.m_b64SignedData = b64SignedMessage;
        }

        String b64EncData = obj.getString("b64EncData");
        if (null != b64EncData) {
            result.m_b64EncData = b64EncData;
        }

        Integer certCnt = obj.getInteger("certCnt");
        if (null != certCnt) {
            result.m_certCnt = certCnt;
        }

        JSONArray certs = obj.getJSONArray("certs");
        if (null != certs) {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < certs.size(); i++) {
                list.add(certs.getString(i));
            }
            result.m_certs = list;
        }

        String digestAlg = obj.getString("digestAlg");
        if (null != digestAlg) {
            result.m_digestAlg = digestAlg;
        }

        // The server's errorCode becomes m_errno. A reply without that key stays at -1, whatever
        // else it carries.
        Integer errno = obj.getInteger("errorCode");
        if (null != errno) {
            result.m_errno = errno;
        }

        Integer msgId = obj.getInteger("msgId");
        if (null != msgId) {
            result.m_msgId = msgId;
        }

        String b64OriginData = obj.getString("b64OriginData");
        if (null != b64OriginData) {
            // This decode does not strip whitespace the way base64Decode does. Malformed Base64
            // throws out of getSvsResultData and out of the calling public method.
            result.m_originData = Base64.decode(b64OriginData);
        }

        String signAlg = obj.getString("signAlg");
        if (null != signAlg) {
            result.m_signAlg = signAlg;
        }

        String message = obj.getString("message");
        if (null != message) {
            result.m_message = message;
        }

        String serviceVersion = obj.getString("serviceVersion");
        if (null != serviceVersion) {
            result.m_serviceVersion = serviceVersion;
        }

        result.m_clientVersion = version();
        return result;
    }


    public static byte[] readFile(String filename) {
        FileInputStream fin = null;
        byte[] fdata = null;
        try {
            // The buffer is sized from available() and filled with a single read. Any failure,
            // such as a missing file, gives null.
            fin = new FileInputStream(filename);
            fdata = new byte[fin.available()];
            fin.read(fdata);
        } catch (Exception e) {
            fdata = null;
        }

        try {
            // close runs on both paths. Its exceptions are ignored, including the
            // NullPointerException when the file never opened.
            fin.close();
        } catch (Exception e) {
        }

        return fdata;
    }

    // ===========================
    // 弃用方法（兼容老版本）
    // ===========================
    @Deprecated
    public SvsResultData signDataBySM2(byte[] originData) {
        // The alias comes from the svs.service.cert.alias system property. If it is unset, certId
        // is null, and cdbSignData sends an empty alias so the server picks the certificate.
        Properties props = SysUtil.getSysProperties();
        String certId = props.getProperty("svs.service.cert.alias");
        return this.cdbSignData(originData, certId);
    }

    @Deprecated
    public SvsResultData pkcs7DetachSign(byte[] originData) {
        return this.pkcs7DetachSign(originData, DIGEST_ALGO_NONE);
    }

    @Deprecated
    public SvsResultData pkcs7DetachSign(byte[] originData, int digestAlg) {
        // The same property is read, but cdbPkcs7DetachSignEx requires certId, so an unset
        // property returns the sign-null code.
        Properties props = SysUtil.getSysProperties();
        String certId = props.getProperty("svs.service.cert.alias");

        return this.cdbPkcs7DetachSignEx(originData, digestAlg, certId);
    }

    @Deprecated
    public SvsResultData pkcs7DetachVerify(String b64Pkcs7Data, byte[] originData) {
        return this.pkcs7DetachVerify(b64Pkcs7Data, originData, DIGEST_ALGO_NONE);
    }

    @Deprecated
    public SvsResultData pkcs7DetachVerify(String b64Pkcs7Data, byte[] originData, int digestAlg) {
        // This only reorders the arguments for cdbPkcs7DetachVerifyEx, which takes the digest
        // before the data.
        return this.cdbPkcs7DetachVerifyEx(b64Pkcs7Data, digestAlg, originData);
    }

    @Deprecated
    public SvsResultData pkcs7DetachSignFile(String filename) {
        return this.pkcs7DetachSignFile(filename, DIGEST_ALGO_NONE);
    }

    @Deprecated
    public SvsResultData pkcs7DetachSignFile(String filename, int digestAlg) {
        SvsResultData result = null;
        // An unreadable file returns the file-read code. Otherwise the whole file is held in
        // memory and signed as detached PKCS#7.
        byte[] fdata = readFile(filename);
        if (null == fdata) {
            result = new SvsResultData();
            result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
            return result;
        }
        return this.pkcs7DetachSign(fdata, digestAlg);
    }

    // ===========================
    // 支持SM3WithSM2的摘要构建
    // ===========================
    public static MessageDigest createDigest(int algorithm) throws Svs2ClientException {
        // No certificate is passed, so only algorithms other than SM3WITHSM2 can succeed through
        // this form.
        return createDigest(algorithm, null);
    }

    public static MessageDigest createDigest(String algorithm) throws Svs2ClientException {
        return createDigest(algorithm, null);
    }

    public static MessageDigest createDigest(int algorithm, String b64SignCert) throws Svs2ClientException {
        // The ID is mapped to its name first. An unknown ID becomes the empty name before the
        // lookup.
        String alg = digestAlgID2Name(algorithm);
        return createDigest(alg, b64SignCert);
    }

    public static MessageDigest createDigest(String algorithm, String b64SignCert) throws Svs2ClientException {
        // SM3WITHSM2 needs the signer certificate, SM3 uses the library's own class, and any other
        // name goes to MessageDigest.getInstance, for example "SHA256".
        if (DIGEST_NAME_SM3WITHSM2.equalsIgnoreCase(algorithm)) {
            if (null == b64SignCert) {
                throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_ARG);
            }
            return createSM3SignDigest(b64SignCert);
        } else if (DIGEST_NAME_SM3.equalsIgnoreCase(algorithm)) {
            return new Sm3MessageDigest();
        } else {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_UNSUPPORT_HASH_ALG,
                        "not such digest algorithm " + algorithm, e);
            }
            return digest;
        }
    }

    /**
     * The returned digest is bound to one signer's SM2 public key, and the optional user ID goes
     * into the digest, so it only works for checking that signer's data.
     */
    public static MessageDigest createSM3SignDigest(String b64SignCert) throws Svs2ClientException {
        MessageDigest digest = null;
        KcCertStore certStore;
        try {
            certStore = KcCertStoreFactory.createCertStore(b64SignCert.getBytes());
        } catch (KcException e1) {
            LogUtil.error("parse certificate data error.\r\n" + b64SignCert);
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_CERT,
                    "parse certificate data error\r\n" + b64SignCert, e1);
        }
        // The certificate's key algorithm name must equal "SM2", ignoring case. Otherwise the
        // not-SM2 error is thrown with the certificate text in its message.
        if (!certStore.getKeyAlgName().equalsIgnoreCase("SM2")) {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_SM3_CERT_NOT_SM2,
                    "not sm2 cert type\r\n" + b64SignCert, null);
        }

        // 公钥对象
        SubjectPublicKeyInfo pubKeyInfo = certStore.getCert().getSubjectPublicKeyInfo();
        ECPublicKeyParameters ecPubKeyParam = null;
        try {
            ecPubKeyParam = (ECPublicKeyParameters) PublicKeyFactory.createKey(pubKeyInfo);
        } catch (IOException e) {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_PUBLICKEY,
                    "parse public key info" + b64SignCert, e);
        }
        try {
            // 设置了KOALII.SM2.USERID时使用其作为SM2标识
            String userId = System.getProperty("MELTEVO.SM2.USERID");
            if (null != userId) {
                digest = new Sm3WithSm2(userId, ecPubKeyParam);
            } else {
                digest = new Sm3WithSm2(ecPubKeyParam);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_UNSUPPORT_HASH_ALG,
                    "no such sm2 curve or sm3 messageDigest not available", e);
        }
        return digest;
    }

    /**
     * 将原文更新至摘要处理器
     *
     * @param digest 摘要处理器
     * @param data 摘要原文
     * @param offset 摘要原文起始位置
     * @param len 摘要原文长度
     */
    public static void updateDigestData(MessageDigest digest, byte[] data, int offset, int len) {
        // Repeated calls add to the same digest state until digest() is called, so large data can
        // be fed in chunks.
        digest.update(data, offset, len);
    }
}
