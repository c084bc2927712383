/*
 * Supplies TcpSockClient instances to a commons-pool object pool and gives each new client the
 * stored host, port, socket timeout and reconnect wait. makeObject builds a client and initializes
 * it. If initialization fails it throws, so the pool never receives a client that failed init().
 * destroyObject closes clients. Activation and passivation do nothing, and validation accepts
 * every object, so the pool never discards a client because of its own checks.
 */
package com.meltevo.kgsp.sock.client;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * 通过TcpSockClientFactory 用于创建TcpSockClient对象
 *
 */
public class TcpSockClientFactory extends BasePoolableObjectFactory {

	// 远程服务器地质
	private String m_remote_host = null;
	
	// 远程服务器端口
	private int m_remote_port = 0;

	// 套接字超时时间, 默认为 DEFAULT_SOCKET_TIMEOUT_SEC
	private int m_sock_timeout_sec = TcpSockClient.DEFAULT_SOCKET_TIMEOUT_SEC;

	// 服务器连接异常后，重连时的等待时间,默认为 DEFAULT_RECONNECT_WAITTIME_SEC
	private int m_wait_sec = TcpSockClient.DEFAULT_RECONNECT_WAITTIME_SEC;
	
	/**
	 * 创建一个TcpSockClientFactory对象
	 * @param host 远程服务器IP
	 * @param port 远程服务器端口
	 */
	public TcpSockClientFactory(String host, int port){
		m_remote_host = host;
		m_remote_port = port;					
	}
	
	/**
	 * 创建一个TcpSockClientFactory对象
	 * @param host 远程服务器IP
	 * @param port 远程服务器端口
	 */
	public TcpSockClientFactory(String host, int port, int timeout_sec, int wait_sec){
		m_remote_host = host;
		m_remote_port = port;					
		// A negative timeout or wait value is ignored and the default stays; zero is accepted as
		// given.
		if( timeout_sec >= 0)
			m_sock_timeout_sec = timeout_sec;
		if( wait_sec >= 0)
			m_wait_sec = wait_sec;		
	}
	
	@Override
	public Object makeObject() throws Exception {
		TcpSockClient sockclient = null;
		sockclient = new TcpSockClient(m_remote_host, m_remote_port, m_sock_timeout_sec, m_wait_sec);
		// A client whose init() returns false is not handed to the pool; the caller sees
		// TcpSockClientException instead.
		if( sockclient == null || (sockclient.init() == false)){
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_INIT);
		}
				
		return sockclient;		
	}
	
	@Override
	public void activateObject(Object obj) throws Exception {
	}

	@Override
	public void destroyObject(Object obj) throws Exception {
		// Objects of any other type are ignored without error.
		if(!(obj instanceof TcpSockClient))
			return;
		
		((TcpSockClient)obj).close();
	}
	
	@Override
	public void passivateObject(Object obj) throws Exception {
	}	


	@Override
	public boolean validateObject(Object obj) {
		return true;
	}
}
