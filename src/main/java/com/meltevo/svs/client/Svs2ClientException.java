package com.meltevo.svs.client;

/**
 * ClassName: Svs2ClientException.java
 * Description: Client通用异常
 */
public class Svs2ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	// 不支持的接口
	public static final int ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION = 1000;
	// 输入参数不合法
	public static final int ERROR_SVS_CLIENT_ARG = 1101;
	// 初始化Client实例失败
	public static final int ERROR_SVS_CLIENT_INIT = 1102;
	// 读取文件内容失败
	public static final int ERROR_SVS_CLIENT_FILE_READ = 1103;
	// 不合法的散列算法类型
	public static final int ERROR_SVS_CLIENT_UNSUPPORT_HASH_ALG = 1105;
	// 解析PKCS7签名出错
	public static final int ERROR_SVS_CLIENT_PARSE_PKCS7_SIGN = 1106;
	// 解析证书
	public static final int ERROR_SVS_CLIENT_PARSE_CERT = 1107;
	// 验证外部签名，未传原文
	public static final int ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA = 1108;
	// 验证签名，传了原文
	public static final int ERROR_SVS_CLIENT_VERIFY_ORIDATA = 1109;
	// 创建数字信封错误
	public static final int ERROR_SVS_CLIENT_CREATE_PKCS7_ENVELOP = 1110;
	// 解析PKCS7数字信封
	public static final int ERROR_SVS_CLIENT_PARSE_PKCS7_ENVELOP = 1111;
	// 格式化SignedData错误
	public static final int ERROR_SVS_CLIENT_FORMAT_SIGNED_DATA = 1112;
	// SM3摘要对应的证书不是sm2证书错误
	public static final int ERROR_SVS_CLIENT_SM3_CERT_NOT_SM2 = 1113;
	// 未知证书类型
	public static final int ERROR_SVS_CLIENT_UNKOWN_CERT_TYPE = 1114;
	// 解析公钥
	public static final int ERROR_SVS_CLIENT_PARSE_PUBLICKEY = 1115;
	
	// 未知的密钥类型
	public static final int ERROR_SVS_CLIENT_KNOWN_KEY_TYPE = 1201;
	// 加密数据错误
	public static final int ERROR_SVS_CLIENT_ENCRYPT_DATA = 1202;
	// 解密数据错误
	public static final int ERROR_SVS_CLIENT_DECRYPT_DATA = 1203;
	// 参数为空
	public static final int ERROR_SVS_CLIENT_ARG_NULL = 1204;
	// 未知的加密算法
	public static final int ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG = 1205;
	// 未知的填充模型
	public static final int ERROR_SVS_CLIENT_KNOWN_PADDING_TYPE = 1206;
	// 用户PIN码长度错误
	public static final int ERROR_SVS_CLIENT_PIN_LENGTH = 1207;
	// 签名数据为空
	public static final int ERROR_SVS_CLIENT_SIGN_NULL = 1208;
	// 验签数据为空
	public static final int ERROR_SVS_CLIENT_VERIFY_NULL = 1209;
	// 证书ID为空
	public static final int ERROR_SVS_CLIENT_CERT_ID_NULL = 1210;
	// 返回格式不正确
	public static final int ERROR_SVS_CLIENT_RESPONSE = 1211;
	/**
	 * Codes 1212 to 1214 cover failures in the remote call path: the service address, executing
	 * the request, and errors reported by the server.
	 */
	public static final int ERROR_SVS_URL = 1212;
	//远程服务执行错误
	public static final int ERROR_SVS_RIBBON_CLIENT_EXECUTE = 1213;

	/**
	 * 服务端错误
	 */
	public static final int ERROR_SVS_RESPONSE = 1214;
	
	/**
	 * Exception 错误
	 */
	private int m_errorno = 0;

	/**
	 * Exception 的由头
	 */
	private Throwable m_cause = null;

	/**
	 * Construct the exception object with nothing including.
	 */
	public Svs2ClientException() {

	}

	/**
	 * Construct the exception object with Svs2ClientException including.
	 */
	public Svs2ClientException(Svs2ClientException exp) {
		// The wrapped exception is kept only in m_cause and the error number is copied from it.
		// Nothing is passed to super, so getCause() and getMessage() stay null here.
		m_cause = exp;
		m_errorno = exp.m_errorno;
	}

	/**
	 * Construct the exception object with error number.
	 */
	public Svs2ClientException(int nErrorCode) {
		// With no cause or message set, callers can tell this failure apart only by getErrorNo().
		m_errorno = nErrorCode;
	}

	/**
	 * Construct the exception object with error number and further
	 * information.
	 */
	public Svs2ClientException(int nErrorCode, Throwable exp) {
		// The cause goes only to m_cause and not to super, so a stack trace printed from this
		// exception does not show the cause chain.
		m_cause = exp;
		m_errorno = nErrorCode;
	}

	/**
	 * This is the only constructor that passes the message and cause to Throwable, so getMessage()
	 * and getCause() are filled only when it is used.
	 */
	public Svs2ClientException(int nErrorCode, String message, Throwable exp) {
		super(message, exp);
		m_cause = exp;
		m_errorno = nErrorCode;
	}

	/**
	 * Return the error number of the exception.
	 */
	public int getErrorNo() {
		// The value is 0 when the no-argument constructor was used. Otherwise it is one of the
		// constants above or whatever code the caller passed in.
		return m_errorno;
	}
}
