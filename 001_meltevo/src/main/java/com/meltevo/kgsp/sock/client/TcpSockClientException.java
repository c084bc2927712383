package com.meltevo.kgsp.sock.client;

/**
 * TcpSockClient 所抛出的异常
 *
 */
public class TcpSockClientException extends Exception {

	// 客户端参数错误
	public static final int ERROR_TCP_SOCK_CLIENT_ARG = 1001 ;
	
	// 客户端初始化错误
	public static final int ERROR_TCP_SOCK_CLIENT_INIT = 1002 ;
	
	// 客户端发送数据错误
	public static final int ERROR_TCP_SOCK_CLIENT_SEND = 1003 ;
	
	// 客户端接受数据错误
	public static final int ERROR_TCP_SOCK_CLIENT_RECV = 1004 ;
	
	// 异常程序号
	private int m_errorno = 0;
	
	// 异常错误原因
	private Throwable m_cause = null;
	
	/**
	 * 默认构造函数
	 */
	public TcpSockClientException(){		
	}

	/**
	 * 构造函数
	 * @param exp TcpSockClientException异常
	 */
	public TcpSockClientException(TcpSockClientException exp){
		m_cause = exp;
		m_errorno = exp.m_errorno;
	}
	
	/**
	 * 构造函数
	 * @param nErrorCode 错误码
	 */
	public TcpSockClientException(int nErrorCode){
		m_errorno = nErrorCode;
	}

	/**
	 * 构造函数
	 * @param nErrorCode 错误号
	 * @param exp Throwable异常
	 */
	public TcpSockClientException(int nErrorCode, Throwable exp){
		m_cause = exp;
		m_errorno = nErrorCode;
	}
	
	/**
	 * 返回异常错误码
	 * @return 异常错误码
	 */
	public int getErrorNo(){
		return m_errorno;
	}
}
