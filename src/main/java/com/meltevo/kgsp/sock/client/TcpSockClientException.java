/*
 * Checked exception that TcpSockClient throws with a numeric error code and an optional cause. The
 * cause is kept in a private field and is not passed to the Exception constructor. Callers read
 * the code through getErrorNo.
 */
package com.meltevo.kgsp.sock.client;

public class TcpSockClientException extends Exception {
	/**
	 * 传入参数非法
	 */
	public static final int ERROR_TCP_SOCK_CLIENT_ARG     = 1001; 
	/**
	 * 连接打开失败
	 */
	public static final int ERROR_TCP_SOCK_CLIENT_OPEN     = 1002; 
	/**
	 * 客户端初始化错误
	 */
	public static final int ERROR_TCP_SOCK_CLIENT_INIT     = 1002; 
	/**
	 * 发送消息出错
	 */
	public static final int ERROR_TCP_SOCK_CLIENT_SEND     = 1003; 
	/**
	 * 接收消息出错
	 */
	public static final int ERROR_TCP_SOCK_CLIENT_RECV     = 1004; 
	/**
	 * 连接已经关闭，不能继续接收消息
	 */
	public static final int ERROR_TCP_SOCK_CLIENT_CLOSED   = 1005; 
	/**
	 * 重试次数用尽仍未收到回复消息
	 */
	public static final int ERROR_TCP_SOCK_CLIENT_TIMEOUT  = 1006; 

	/**
	 * The no-argument constructor leaves this at 0.
	 */
	private int			m_errorno		= 0;		/// 错误号.错误号0 表示无错误
	private Throwable	m_cause  		= null;     /// 异常
	
	public TcpSockClientException()
	{
	}

	/**
	 * Copies the error code of the wrapped exception and keeps that exception as the cause.
	 */
	public TcpSockClientException(final TcpSockClientException exp)
	{
		this.m_cause = exp;
		this.m_errorno = exp.m_errorno;
	}
	
	public TcpSockClientException(final int nErrorCode)
	{
		this.m_errorno = nErrorCode;
	}
	
	public TcpSockClientException(final int nErrorCode, final Throwable exp)
	{
		this.m_cause = exp;
		this.m_errorno = nErrorCode;
	}
	
	
	/**
	 * Return errno
	 */
	public int getErrorNo() {
		return this.m_errorno;
	}

}
