package com.meltevo.kgsp.sock.client;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * <p>TcpSockClient 实现基于 tcp socket 协议的通信客户端</p>
 * <p>注意：该客户端实例不是线程安全的
 */
public class TcpSockClient {

	/**
	 * 默认socket超时时间，默认3秒
	 */
	public static final int DEFAULT_SOCKET_TIMEOUT_SEC = 3;
	
	/**
	 * 默认异常重连等待时间, 默认3秒
	 */
	public static final int DEFAULT_RECONNECT_WAITTIME_SEC = 3;
	// 远程服务器IP
	private String m_remote_host = null;
	
	// 远程服务器端口
	private int m_remote_port = 0;
	
	// 套接字超时时间, 默认为 DEFAULT_SOCKET_TIMEOUT_SEC
	private int m_sock_timeout_sec = DEFAULT_SOCKET_TIMEOUT_SEC;

	// 服务器连接异常后，重连时的等待时间,默认为 DEFAULT_RECONNECT_WAITTIME_SEC
	private int m_wait_sec = DEFAULT_RECONNECT_WAITTIME_SEC;
		
	// socket
	private Socket	m_sock_fd = null;
	
	// 输出流
	private OutputStream m_os = null;
	
	// 输入流
	private InputStream m_is = null;
	
	/**
	 * 构造一个TcpSockClient对象
	 * @param host 服务器IP 
	 * @param port 服务器端口
	 */
	public TcpSockClient(String host, int port) {
		m_remote_host = host;
		m_remote_port = port;
	
	}
	/**
	 * 构造一个TcpSockClient对象
	 * @param host 服务器IP 
	 * @param port 服务器端口
	 * @param timeout_sec 套接字通行超时时间,默认为3秒
	 * @param wait_sec 服务器连接异常后，重连时的等待时间,默认为3秒
	 */
	public TcpSockClient(String host, int port, int timeout_sec, int wait_sec) {
		m_remote_host = host;
		m_remote_port = port;
		if( timeout_sec >= 0)
			m_sock_timeout_sec = timeout_sec;
		if( wait_sec >= 0)
			m_wait_sec = wait_sec;		
	}
	

	/**
	 * 建立与服务器的连接
	 * 
	 * @return 成功返回true， 否则false
	 */
	public boolean init(){
		close();
				
		try{
			m_sock_fd = new Socket(m_remote_host, m_remote_port);			
			// 设置接收套接字读超时时间
			m_sock_fd.setSoTimeout(m_sock_timeout_sec * 1000);
			// 保存输入输出流
			m_os = m_sock_fd.getOutputStream();	
			m_is = m_sock_fd.getInputStream();			
		}catch(Exception exp){
			return false;
		}
		
		return true;
	}
	
	/**
	 * 关闭服务器连接
	 *
	 */
	public void close(){
		try{
			if( m_os != null ){
				m_os.flush();
				m_os.close();
				m_os = null;
			}
			if( m_is != null ){
				m_is.close();
				m_is = null;
			}
			
			if( m_sock_fd != null ){
				m_sock_fd.close();
				m_sock_fd = null;
			}
		}catch(Exception exp){;}
	}
	
	/**
	 * 往服务器发送数据
	 * @param data 发送数据
	 * @param offset 起始偏移量
	 * @param len 数据长度
	 * @throws TcpSockClientException
	 */
	public void send(byte[] data, int offset, int len) throws TcpSockClientException{
		
		if( data == null || (offset < 0) || (offset >= data.length)  ){
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_ARG);
		}
		
		if( m_os == null )
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_SEND);
		
		try{
			m_os.write(data, offset, len);
		}catch(IOException exp){
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_SEND, exp);
		}
		
		return;
		
	}
	
	/**
	 * 从服务器读取数据
	 * @return 返回读取的数据, 错误抛出异常
	 * @throws TcpSockClientException
	 */
	public byte[] recv() throws TcpSockClientException{
		if(m_is == null )
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_RECV);
		
		BufferedInputStream bufin = new BufferedInputStream(m_is);
		byte[] retdata = (byte[])null;
		try{			
			// 读取第一个字节，为了触发产生SocketTimeoutException
			byte first = (byte)bufin.read();	
			// 读取剩余的数据
			int nLen = bufin.available();			
			retdata = new byte[nLen + 1 ];
			retdata[0] = first;
			bufin.read(retdata, 1, nLen);				
		}catch(IOException exp){
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_RECV, exp);
		}
			
		return retdata;	
	}
	
	
	/**
	 * 向服务器发送数据并读取服务器返回该请求的应答
	 * @param data 发送数据
	 * @return 返回读服务器返回的应答数据，异常抛出
	 * @throws TcpSockClientException
	 */
	public byte[] sendAndRecv(String data) throws TcpSockClientException{
		return sendAndRecv(data.getBytes(), 0, data.getBytes().length);
	}
	
	/**
	 * 向服务器发送数据并读取服务器返回该请求的应答
	 * @param data 发送数据
	 * @return 返回读服务器返回的应答数据，异常抛出
	 * @throws TcpSockClientException
	 */
	public byte[] sendAndRecv(byte[] data) throws TcpSockClientException{
		return sendAndRecv(data, 0, data.length);
	}
	
	/**
	 * 向服务器发送数据并读取服务器返回该请求的应答
	 * @param data	待发送的数据
	 * @param offset 起始偏移量
	 * @param len 数据长度
	 * @return 返回读服务器返回的应答数据，异常抛出
	 * @throws TcpSockClientException
	 */
	public byte[] sendAndRecv(byte[] data, int offset, int len) throws TcpSockClientException{
		
		int ntimes  = 3;
		
		TcpSockClientException exp = null;
		
		for(int i = 0; i < ntimes; i++){
			try{
				send(data, offset, len);
				
				return recv();				
			}catch(TcpSockClientException recv_exp){
				if( TcpSockClientException.ERROR_TCP_SOCK_CLIENT_SEND != recv_exp.getErrorNo() 
						&& TcpSockClientException.ERROR_TCP_SOCK_CLIENT_RECV != recv_exp.getErrorNo()){
					throw new TcpSockClientException(recv_exp);
				}
				
				close();	
				
				exp = recv_exp;
				
				if( i != (ntimes - 1) && m_wait_sec > 0){
					try{
						Thread.sleep(m_wait_sec * 1000);
					}catch(Exception wait_exp){;}
				}
				
				init();
			}
			
		}
		
		throw new TcpSockClientException(exp);		
	}
	
	/**
	 * 返回远程服务器端口
	 * @return 远程服务器端口
	 */
	public int getRemotePort(){
		return m_remote_port;
	}	

	/**
	 * 返回远程服务器IP
	 * @return 远程服务器IP
	 */
	public String getRemoteHost(){
		return m_remote_host;
	}	
	
	/**
	 * 设置远程服务器端口
	 * @param port 远程服务器端口
	 */
	public void setRemotePort(int port){
		m_remote_port = port;
	}
	
	/**
	 * 设置远程服务器IP
	 * @param host 远程服务器IP
	 */
	public void setIP(String host){
		m_remote_host = host;
	}

	/**
	 * 设置接收套接字读超时时间
	 * @param seconds 秒数
	 */
	public void setSockTimeoutSec(int seconds){
		m_sock_timeout_sec = seconds;
	}
	
	/**
	 * 返回接收套接字读超时时间
	 * @return 套接字超时时间（秒为单位）
	 */
	public int getSockTimeoutSec(){
		return m_sock_timeout_sec;
	}

	/**
	 * 设置服务器连接异常后，重连时的等待时间,默认为3秒
	 * @param sec 等待时间（秒为单位）
	 */
	public void setWaitSec(int sec){
		
		if( sec >= 0)
			m_wait_sec = sec;
		else
			m_wait_sec = DEFAULT_RECONNECT_WAITTIME_SEC;
	}
	
	/**
	 * 返回服务器连接异常后，重连时的等待时间
	 * @return 等待时间（秒为单位）
	 */
	public int getWaitSec(){
		return m_wait_sec;
	}	

	
}
