/*
 * Sends signing, verification, encryption, decryption and certificate-export requests to the
 * service through a RibbonTemplate. Each public request method turns its request model into a
 * JSONObject with fastjson and posts it to a fixed API path, prefixed by the configured context
 * path. It returns the JSON reply unchanged. Headers live in one static map shared by every
 * instance and call. The load-balancer server list is pushed into the RibbonTemplate through
 * loadProperties.
 */
package com.meltevo.svs.client.rest;

import com.alibaba.fastjson.JSONObject;
import com.meltevo.kgsp.util.log.LogUtil;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.svs.bss.model.DecryptDataReqModel;
import com.meltevo.svs.bss.model.EncryptDataReqModel;
import com.meltevo.svs.bss.model.ExportAllowListCertReqModel;
import com.meltevo.svs.bss.model.ExportMyCertReqModel;
import com.meltevo.svs.bss.model.RawDecryptReqModel;
import com.meltevo.svs.bss.model.RawEncryptReqModel;
import com.meltevo.svs.bss.model.SignDataReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataReqModel;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.util.RibbonTemplate;
import com.meltevo.util.SysUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

/**
 * ClassName: BssTemplate.java
 * Description:  规划了标准url，公司的规则
 */
public class BssTemplate {

    /**
     * Fixed API paths for each operation. getPath puts the configured context path in front of
     * them before every post.
     */
    private static final String SIGN_DATA_PATH = "/api/svs/bss/signData";
    private static final String VERIFY_SIGNED_DATA_PATH = "/api/svs/bss/verifySignedData";
    private static final String SIGN_MESSAGE_PATH = "/api/svs/bss/signMessage";
    private static final String VERIFY_SIGNED_MESSAGE_PATH = "/api/svs/bss/verifySignedMessage";
    private static final String SIGN_MESSAGE_DETACH_PATH = "/api/svs/bss/signMessageDetach";
    private static final String VERIFY_SIGNED_MESSAGE_DETACH_PATH = "/api/svs/bss/verifySignedMessageDetach";
    private static final String ENCRYPT_DATA_PATH = "/api/svs/bss/encryptData";
    private static final String DECRYPT_DATA_PATH = "/api/svs/bss/decryptData";
    private static final String RAW_ENCRYPT_PATH = "/api/svs/bss/rawEncrypt";
    private static final String RAW_DECRYPT_PATH = "/api/svs/bss/rawDecrypt";
    private static final String GET_VERIFY_CERT="/api/svs/bss/exportAllowListCert";
    private static final String GET_SIGN_CERT="/api/svs/bss/exportMyCert";

    RibbonTemplate ribbonTemplate ;
    /**
     * Single shared instance, created on the first getInstance call and returned from then on.
     */
    private static BssTemplate bssTemplate = null;
    /**
     * Prefix read from the svs.server.contextPath system setting in the constructor. When it is
     * empty, paths are used as they stand.
     */
    private String contextPath="";


    /**
     * Static, so one header map serves every instance and every request. The constructor puts
     * Content-Type into it, and setHeader adds or replaces entries for all later calls.
     */
    private static HashMap<String,String> headers = new HashMap<>();

    public BssTemplate(){
        ribbonTemplate = RibbonTemplate.getInstance();
        contextPath = SysUtil.getSysConfig("svs.server.contextPath");
        headers.put("Content-Type","application/json;charset=utf-8" );
    }

    /**
     * Returns the live shared map itself, so changes made through it reach every later request.
     */
    public HashMap<String, String> getHeaders(){
        return headers;
    }

    public void setHeader(String name,String value){
        headers.put(name,value);
    }

    public static BssTemplate getInstance() {
        if (null == bssTemplate) {
            bssTemplate = new BssTemplate();
        }
        return bssTemplate;
    }

    /**
     * 加载负载均衡配置
     * @param listOfServers 服务地址列表
     */
    public void loadProperties(String listOfServers) {

            /**合并SysUtil.getSysProperties() listOfServers ，底层配置以用户最新的为准*/
            Properties properties = SysUtil.getSysProperties();
            //listOfServers直接覆盖配置文件的
            properties.setProperty("meltevo-client.ribbon.listOfServers", listOfServers);
            //读取并打印配置
            String loghead = Svs2ClientHelper.getRandom();
            // One head string prefixes every log line of this call, so the dump of all keys below
            // reads as one group.
            LogUtil.info(loghead + "do loadProperties");
            Set<Object> keySet =properties.keySet();
            keySet.forEach(k->LogUtil.info(loghead + "==>" + k  + "=" + properties.getProperty((String) k)));

            // Passed to the RibbonTemplate only after every key has been logged, so the log shows
            // exactly the set it received.
            ribbonTemplate.loadProperties(properties);
    }


    /**
     * Example: with contextPath "/svs", SIGN_DATA_PATH becomes "/svs/api/svs/bss/signData". With
     * an empty contextPath the path is returned unchanged.
     */
    private String getPath(String path){
        if(StringUtil.isEmpty(contextPath)){
            return path;
        }else{
            return contextPath+path;
        }
    }

    /**
     * 对原始数据签名
     */
    public JSONObject signData(SignDataReqModel model) {
        // fastjson's toJSON turns the model into a JSONObject, which is cast and posted with the
        // shared headers. The reply comes back as is.
        return ribbonTemplate.postForJSONObject(getPath(SIGN_DATA_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }

    /**
     * 验证原文签名
     */
    public JSONObject verifySignedData(VerifySignedDataReqModel model) {
        return ribbonTemplate.postForJSONObject(getPath(VERIFY_SIGNED_DATA_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }

    /**
     * 签名带原文
     */
    public JSONObject signMessage(SignDataReqModel model) {
        return ribbonTemplate.postForJSONObject(getPath(SIGN_MESSAGE_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }

    /**
     * 验证带原文的签名结果
     */
    public JSONObject verifySignedMessage(VerifySignedDataReqModel model) {
        return ribbonTemplate.postForJSONObject(getPath(VERIFY_SIGNED_MESSAGE_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }


    /**
     * 验证带原文的签名结果，不验证允许列表及证书有效期
     */
    public JSONObject verifySignedMessageOfhistory(VerifySignedDataReqModel model) {
        // These setters change the caller's own model, so the two checks stay off if the same
        // model is reused. getVerifyCertOpt must not return null, or this line throws
        // NullPointerException.
        model.getVerifyCertOpt().setAllowListFlag(false);
        model.getVerifyCertOpt().setCertValidFlag(false);
        // Same endpoint as verifySignedMessage; only the two switched-off options make the request
        // differ.
        return ribbonTemplate.postForJSONObject(getPath(VERIFY_SIGNED_MESSAGE_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }



    /**
     * 签名不带原文
     */
    public JSONObject signMessageDetach(SignDataReqModel model) {
        return ribbonTemplate.postForJSONObject(getPath(SIGN_MESSAGE_DETACH_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }

    /**
     * 验证不带原文的签名结果
     */
    public JSONObject verifySignedMessageDetach(VerifySignedDataReqModel model) {
        return ribbonTemplate.postForJSONObject(getPath(VERIFY_SIGNED_MESSAGE_DETACH_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }


    /**
     * 验证不带原文的签名结果，不验证允许列表及证书有效期
     */
    public JSONObject verifySignedMessageDetachOfHistory(VerifySignedDataReqModel model) {
        // As in verifySignedMessageOfhistory, the caller's model is changed in place before it is
        // sent to the detached-verify endpoint.
        model.getVerifyCertOpt().setAllowListFlag(false);
        model.getVerifyCertOpt().setCertValidFlag(false);
        return ribbonTemplate.postForJSONObject(getPath(VERIFY_SIGNED_MESSAGE_DETACH_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }
    
    
    /**
     * 获取允许列表证书
     */
    public JSONObject exportAllowListCert(ExportAllowListCertReqModel model) {
        // GET_VERIFY_CERT is the exportAllowListCert path, and GET_SIGN_CERT below is the
        // exportMyCert path.
        return ribbonTemplate.postForJSONObject(getPath(GET_VERIFY_CERT),(JSONObject) JSONObject.toJSON(model),headers);
    }
    
    /**
     * 获取签名证书
     */
    public JSONObject exportMyCert(ExportMyCertReqModel model) {
        return ribbonTemplate.postForJSONObject(getPath(GET_SIGN_CERT),(JSONObject) JSONObject.toJSON(model),headers);
    }
    

    /**
     * 加密数据
     */
    public JSONObject encryptData(EncryptDataReqModel model) {
        return ribbonTemplate.postForJSONObject(getPath(ENCRYPT_DATA_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }
    /**
     * 解密数据
     */
    public JSONObject decryptData(DecryptDataReqModel model) {
        return ribbonTemplate.postForJSONObject(getPath(DECRYPT_DATA_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }
    
    
    /**
     * 使用密钥加密明文
     */
    public JSONObject rawEncrypt(RawEncryptReqModel model) {
        // rawEncrypt and rawDecrypt post to their own raw paths, separate from encryptData and
        // decryptData.
        return ribbonTemplate.postForJSONObject(getPath(RAW_ENCRYPT_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }
    
    /**
     * 使用密钥解密密文
     */
    public JSONObject rawDecrypt(RawDecryptReqModel model) {
        return ribbonTemplate.postForJSONObject(getPath(RAW_DECRYPT_PATH),(JSONObject) JSONObject.toJSON(model),headers);
    }
    
    


}
