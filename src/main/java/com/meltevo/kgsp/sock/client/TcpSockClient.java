/*
 * Wraps one blocking java.net.Socket to a configured host and port for request-reply exchanges.
 * send opens the connection lazily through open, recv reads chunks until an end marker or a short
 * read, and sendAndRecv runs the two in a loop that closes the socket and tries again on any
 * TcpSockClientException. m_lastupdate records the last connect, send or read, and together with
 * m_isbusy it lets close_timeout drop idle connections. close nulls the socket and resets
 * m_lastupdate, so the next call to open builds a fresh connection. toString prefixes every log
 * line with the socket state.
 */
package com.meltevo.kgsp.sock.client;

import org.bouncycastle.util.encoders.Base64;
import com.meltevo.kgsp.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** TCP 连接客户端
 * 
 * @note like  socket / connect / recv / send
 */
public class TcpSockClient {
	/// default recv timeout in seconds
	public static final int		DEFAULT_RECV_TIMEOUT_SEC	= 30;	 
	/// default retry times
	public static final int		DEFAULT_RETRY_TIMES        	= 5;    
	/// default retry wait second
	public static final int		DEFAULT_RETRY_WAITTIME_SEC 	= 3;	
	/// 默认socket超时时间，默认3秒
	public static final int		DEFAULT_SOCKET_TIMEOUT_SEC	= 3;
	/// 默认异常重连等待时间, 默认3秒
	public static final int		DEFAULT_RECONNECT_WAITTIME_SEC	= 3;
	/// remote host name
	private String				m_remote_host		= null;	
	/// remote port
	private int					m_remote_port		= 0;	
	/// recv timeout in seconds
	private int					m_recv_timeout_sec	= DEFAULT_RECV_TIMEOUT_SEC; 
	/// retry times 
	private int					m_retry_times      	= DEFAULT_RETRY_TIMES;      
	/// retry wait second 
	private int                 m_retry_wait_sec   	= DEFAULT_RETRY_WAITTIME_SEC;	
	/// sock descriptor
	private Socket              m_sock_fd          	= null;   		    
	/// lastupdate in msec
	private long				m_lastupdate		= 0;
	/// is busy
	private boolean				m_isbusy			= false;
	
	/** constructor
	 */
	public TcpSockClient() {
	}
	
	/** constructor
	 */
	public TcpSockClient(final String host, final int port) {
		this.m_remote_host = host;
		this.m_remote_port = port;
	}
	
	/** constructor
	 */
	public TcpSockClient(final String host, final int port, final int recv_timeout_sec) {
		this.m_remote_host = host;
		this.m_remote_port = port;
		// A timeout of 0 or less keeps the 30-second default; open uses this value both as the
		// connect timeout and as the read timeout.
		if (recv_timeout_sec > 0) {
			this.m_recv_timeout_sec = recv_timeout_sec;
		}
	}
	
	/** constructor
	 */
	public TcpSockClient(final String host, final int port, final int recv_timeout_sec, final int nretry, final int retry_wait_sec) {
		this.m_remote_host = host;
		this.m_remote_port = port;
		if (recv_timeout_sec > 0) {
			this.m_recv_timeout_sec = recv_timeout_sec;
		}
		// A retry count of 0 or less keeps the default of 5, while a wait of 0 is accepted and
		// makes retries run back to back.
		if (nretry > 0) {
			this.m_retry_times = nretry;
		}
		if (retry_wait_sec >= 0) {
			this.m_retry_wait_sec = retry_wait_sec;
		}
	}
	
	/** constructor
	 * @param timeout_sec 套接字通行超时时间
	 * @param wait_sec 服务器连接异常后，重连时的等待时间
	 */
	public TcpSockClient(final String host, final int port, final int timeout_sec, final int wait_sec) {
		this.m_remote_host = host;
		this.m_remote_port = port;
		// Unlike the five-argument constructor, this one accepts a timeout of 0, which open passes
		// to connect and setSoTimeout, where java.net treats 0 as no timeout.
		if (timeout_sec >= 0) {
			this.m_recv_timeout_sec = timeout_sec;
		}
		if (wait_sec >= 0) {
			this.m_retry_wait_sec = wait_sec;
		}
	}
	
	/**
	 * 建立与服务器的连接
	 * @return 成功返回true， 否则false
	 */
	public boolean init() {
		// Closing first discards any existing socket, so open always builds a new connection here;
		// an open failure is folded into the false result.
		this.close();
		try {
			this.open();
		}
		catch(TcpSockClientException e) {
			return false;
		}
		return true;
	}
	
	/** 
	 * @param NONE
	 * @return NONE
	 * @throws TcpSockClientException
	 */
	public void open() throws TcpSockClientException {
		// Does nothing while a socket is open, so callers can invoke it before every use.
		if (null == this.m_sock_fd || this.m_sock_fd.isClosed()) {
			try {
				LogUtil.info(this.toString()+": starting connect");
				this.m_sock_fd = new Socket();
				// Seconds are multiplied by 1000 because connect and setSoTimeout take
				// milliseconds, e.g. 30 becomes 30000.
				this.m_sock_fd.connect(new InetSocketAddress(this.m_remote_host, this.m_remote_port), this.m_recv_timeout_sec * 1000);
				this.m_sock_fd.setSoTimeout(this.m_recv_timeout_sec * 1000);
				this.m_lastupdate = System.currentTimeMillis();
				LogUtil.info(this.toString()+": connect successful");
			}
			catch(Exception e) {
				LogUtil.error(this.toString()+": connect failed: "+e.getMessage());
				// 连接失败，关闭已创建的连接
				this.close();
				throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_OPEN, e);
			}
		}
	}
	
	/** 
	 * 
	 * @param NONE
	 * @return NONE
	 */
	public void close() {
		if (null == this.m_sock_fd) {
			return ;
		}
		// 关闭后将m_sock_fd设置为null，及时释放系统资源
		String _self = this.toString();
		try {
			this.m_sock_fd.close();
			this.m_sock_fd = null;
			LogUtil.info(_self+": closed");
		}
		catch(Exception e) {
			// close本身抛出异常时也将连接设置为空，使连接可以被重新打开
			this.m_sock_fd = null;
			LogUtil.error(_self+": close failed: "+e.getMessage());
		}
		// 关闭后设置lastupdate为0
		this.m_lastupdate = 0;
	}
	
	/** 
	 * 
	 * @param timeout_sec
	 * @return NONE
	 */
	public void close_timeout(final int timeout_sec) {
		// A timeout of 0 or less disables the check; busy clients, clients with no open socket and
		// clients never used are skipped.
		if (timeout_sec <= 0 || this.m_isbusy || null==this.m_sock_fd || this.m_sock_fd.isClosed() || 0==this.m_lastupdate) {
			return ;
		}
		long _now = System.currentTimeMillis();
		// 如果操作系统发生时钟回退，那么不认为是超时
		// 如果现在的时钟比最后更新的时钟大，以秒为单位的大于超时时间就认为连接空闲时间超时
		if (_now > this.m_lastupdate && _now - this.m_lastupdate > timeout_sec * 1000) {
			LogUtil.info(this.toString()+": timeout");
			this.close();
		}
	}
	
	/** 
	 * 
	 * @param data
	 * @param offset
	 * @param len
	 * @return NONE
	 * @throws TcpSockClientException
	 */
	public void send(final byte[] data, final int offset, final int len) throws TcpSockClientException {
		// The offset must point inside data, so an empty array is rejected as an argument error.
		if (null == data || offset < 0 || offset >= data.length) {
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_ARG);
		}
		if (null == this.m_sock_fd || this.m_sock_fd.isClosed()) {
			// send前如果发现连接没有，必须重建连接
			LogUtil.info(this.toString()+": opening before send");
			// A failed open propagates as ERROR_TCP_SOCK_CLIENT_OPEN.
			this.open();
		}
		try {
			OutputStream os = this.m_sock_fd.getOutputStream();
			os.write(data, offset, len);
			os.flush();
			this.m_lastupdate = System.currentTimeMillis();
			LogUtil.info(this.toString()+": sended "+len);
		}
		catch(IOException e) {
			// 发送失败时不关闭连接，直接抛出异常
			this.m_lastupdate = System.currentTimeMillis();
			LogUtil.error(this.toString()+": send failed: "+e.getMessage());
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_SEND, e);
		}
	}
	
	/** 
	 * 检查data 的结尾是否是 end
	 */
	protected boolean isEndOf(final byte[] data, final byte[] end) {
		// Compares the last end.length bytes of data; an empty end always matches.
		if (data.length < end.length) {
			return false;
		}
		for(int i=0 ; i<end.length ; i++) {
			if (data[(data.length-end.length)+i] != end[i]) {
				return false;
			}
		}
		return true;
	}
	
	/** 
	 * 检查data 的结尾是否是 end, 并且忽略掉data结尾的空白字符
	 */
	protected boolean isEndOfOmitSpace(final byte[] data, final byte[] end) {
		if (data.length < end.length) {
			return false;
		}
		int _datalen;
		// Walks back over trailing spaces, tabs, CR and LF; e.g. "OK\r\n" gives _datalen 2, so an
		// end of "OK" matches.
		for(_datalen=data.length ; _datalen>0 ; _datalen--) {
			if (' '!=data[_datalen-1] && '\t'!=data[_datalen-1] && '\r'!=data[_datalen-1] && '\n'!=data[_datalen-1]) {
				break;
			}
		}
		// Data made only of whitespace leaves _datalen at 0 and fails here unless end is empty.
		if (_datalen < end.length) {
			return false;
		}
		for(int i=0 ; i<end.length ; i++) {
			if (data[(_datalen-end.length)+i] != end[i]) {
				return false;
			}
		}
		return true;
	}
	
	/** 
	 * 
	 * @param endMsg
	 * @return received data
	 * @throws TcpSockClientException
	 */
	public byte[] recv(final byte[] endMsg) throws TcpSockClientException {
		if (null == this.m_sock_fd || this.m_sock_fd.isClosed()) {
			// 连接不存在或者已经关闭，无法接收
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_CLOSED);
		}
		int rlen = 0;
		// Chunk buffer of 8192 bytes; without an end marker, a chunk that fills it exactly is
		// taken as a sign that more data follows.
		byte[] rdata = new byte[8192];
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		boolean isEnd = false;
		int retry_num = 0;
		try {
			InputStream in = this.m_sock_fd.getInputStream();
			do {
				// Each pass assumes the reply is complete unless a branch below clears isEnd.
				isEnd = true;
				// read blocks for up to the socket timeout; a SocketTimeoutException is turned
				// into ERROR_TCP_SOCK_CLIENT_RECV by the catch below.
				rlen = in.read(rdata);
				this.m_lastupdate = System.currentTimeMillis();
				LogUtil.info(this.toString()+": read "+rlen);
				if (-1 == rlen) {
					// 流已结束，连接被对端关闭
					break;
				}
				// Zero-length reads are counted; after 10 in a row each also sleeps 100 ms, and
				// once the count reaches 30 the loop condition ends the loop.
				if (rlen == 0) {
					retry_num +=1;
					if (retry_num > 10) {
						try {
							Thread.sleep(100);
						}
						catch(Exception e) {
							// ignore
						}
					}
					LogUtil.info(this.toString()+": read 0, retry_num "+(retry_num));
					// 继续读取
					isEnd = false;
				}
				else {
					// 读取成功
					retry_num = 0;
					buf.write(rdata, 0, rlen);
					LogUtil.info(this.toString()+": read "+"total read "+buf.size());
					if (null != endMsg) {
						// 如果指定了结束标识，那么不断读取直到找到结束标识
						if (!this.isEndOf(buf.toByteArray(), endMsg)) {
							isEnd = false;
						}
					}
					else {
						// 没有指定结束标识，如果填满buffer那么继续读，否则认为读取完全
						if (rdata.length == rlen ) {
							isEnd = false;
						}
					}
				}
			} while(!isEnd && retry_num < 30);
		}
		catch(Exception e) {
			this.m_lastupdate = System.currentTimeMillis();
			LogUtil.error(this.toString()+": read failed: "+e.getMessage());
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_RECV, e);
		}
		// An empty reply, or one cut off before the end marker, is treated as a failure, which
		// sendAndRecv turns into a reconnect and retry.
		if (buf.size() == 0 || (null != endMsg && !this.isEndOf(buf.toByteArray(), endMsg))) {
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_RECV);
		}
		return buf.toByteArray();
	}
	
	/**
	 * 从服务器读取数据, 不指定结束标识
	 */
	public byte[] recv() throws TcpSockClientException {
		return this.recv(null);
	}
	
	/** 
	 * 
	 * @param data
	 * @return received data
	 * @throws TcpSockClientException
	 */
	public byte[] sendAndRecv(final String data) throws TcpSockClientException {
		// Strings are encoded with the platform default charset through getBytes.
		return sendAndRecv(data.getBytes(), 0, data.getBytes().length, null);
	}
	
	/** 
	 * 
	 * @param data
	 * @param endMsg
	 * @return received data
	 * @throws TcpSockClientException
	 */
	public byte[] sendAndRecv(final String data, final String endMsg) throws TcpSockClientException {
		return sendAndRecv(data.getBytes(), 0, data.getBytes().length, endMsg.getBytes());
	}
	
	/** 
	 * 
	 * @param data
	 * @return received data
	 * @throws TcpSockClientException
	 */
	public byte[] sendAndRecv(final byte[] data) throws TcpSockClientException {
		return sendAndRecv(data, 0, data.length, null);
	}
	
	/** 
	 * 
	 * @param data
	 * @param endMsg
	 * @return received data
	 * @throws TcpSockClientException
	 */
	public byte[] sendAndRecv(final byte[] data, final byte[] endMsg) throws TcpSockClientException {
		return sendAndRecv(data, 0, data.length, endMsg);
	}
	
	public byte[] sendAndRecv(final byte[] data, final int offset, final int len) throws TcpSockClientException {
		return sendAndRecv(data, offset, len, null);
	}
	
	/** 
	 * 
	 * @param data
	 * @param offset
	 * @param len
	 * @param endMsg
	 * @return received data
	 * @throws TcpSockClientException
	 */
	public byte[] sendAndRecv(final byte[] data, final int offset, final int len, final byte[] endMsg) throws TcpSockClientException {
		String _self = "";
		// maxretry is at least 1, and the loop runs for nretry 0 through maxretry, so the default
		// of 5 gives up to 6 attempts.
		int maxretry = m_retry_times > 0 ? m_retry_times : 1;
		int nretry = 0;
		byte[] retdata = null;
		if (null == data || offset < 0 || offset >= data.length) {
			throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_ARG);
		}
		while(nretry <= maxretry) {
			try {
				// The label is refreshed before each step so the log shows the socket state at the
				// step that failed, before close resets it.
				_self = this.toString();
				this.send(data, offset, len);
				_self = this.toString();
				retdata = this.recv(endMsg);
				return retdata;
			}
			catch(TcpSockClientException e) {
				// Every failure closes the socket, so the next send reopens a fresh connection.
				this.close();
				// The first failure and the last attempt do not sleep; with 5 retries and 3 s,
				// sleeps follow nretry 1 to 4, 12 s in all.
				if (nretry > 0 && nretry < maxretry && this.m_retry_wait_sec > 0) {
					LogUtil.warn(_self+": sendAndRecv failed "+e.getErrorNo()+", retry "+nretry+", sleep "+this.m_retry_wait_sec+" seconds and try again");
					try {
						Thread.sleep(this.m_retry_wait_sec*1000);
					}
					catch(Exception e2) {
						// ignore
					}
				}
				else {
					if (maxretry == nretry) {
						LogUtil.error(_self+": sendAndRecv failed "+e.getErrorNo()+", reached max retry "+nretry);
					}
					else {
						LogUtil.warn(_self+": sendAndRecv failed "+e.getErrorNo()+", retry "+nretry+" and not sleep");
					}
				}
				nretry += 1;
			}
		}
		// Reached only after every attempt has failed; the last error is not attached as the
		// cause.
		throw new TcpSockClientException(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_TIMEOUT);
	}
	
	public int getRemotePort() {
		return this.m_remote_port;
	}
	
	public String getRemoteHost() {
		return this.m_remote_host;
	}
	
	public void setRemotePort(final int port) {
		this.m_remote_port = port;
	}
	
	/**
	 * An open socket is reused, so a new host takes effect at the next open after close.
	 */
	public void setIP(final String host) {
		this.m_remote_host = host;
	}
	
	/**
	 * @param timeout_sec ignored unless positive
	 */
	public void setTimeoutSec(final int timeout_sec)
	{
		if (timeout_sec > 0) {
			this.m_recv_timeout_sec = timeout_sec;
		}
	}
	
	/**
	 * Unlike setTimeoutSec, any value is stored, including 0; it is applied at the next open.
	 */
	public void setSockTimeoutSec(final int seconds) {
		this.m_recv_timeout_sec = seconds;
	}
	
	public int getSockTimeoutSec() {
		return this.m_recv_timeout_sec;
	}
	
	/**
	 * @param sec 重连等待时间, 小于0时使用默认值
	 */
	public void setWaitSec(final int sec) {
		// A negative value falls back to the 3-second reconnect default.
		this.m_retry_wait_sec = sec >= 0 ? sec : DEFAULT_RECONNECT_WAITTIME_SEC;
	}
	
	public int getWaitSec() {
		return this.m_retry_wait_sec;
	}
	
	public void setRetry(final int nretry, final int retry_wait_sec) {
		if(nretry > 0) {
			this.m_retry_times = nretry;
		}
		if (retry_wait_sec >= 0) {
			this.m_retry_wait_sec = retry_wait_sec;
		}
	}
	
	/**
	 * @return retry times multiplied by retry wait seconds
	 */
	public int getTimeoutSec()
	{
		// This is the retry budget, not the socket timeout; the defaults give 5 * 3 = 15.
		return this.m_retry_times*this.m_retry_wait_sec;
	}
	
	
	public String getLocalAddress() {
		if (null == this.m_sock_fd || this.m_sock_fd.isClosed()) {
			return "";
		}
		// Gives the local endpoint as address:port, or an empty string when there is no open
		// socket.
		return this.m_sock_fd.getLocalAddress().getHostAddress()+":"+this.m_sock_fd.getLocalPort();
	}
	
	public void setBusy(boolean isbusy)
	{
		// Read only by close_timeout and toString; the caller sets and clears it around its own
		// use.
		this.m_isbusy = isbusy;
	}
	
	public boolean isBusy() {
		return this.m_isbusy;
	}
	
	public boolean isClosed() {
		if (null == m_sock_fd)
			return true;
		return m_sock_fd.isClosed();
	}
	
	@Override
	public String toString() {
		// Builds the log prefix as socket state, then lastupdate, then the busy flag, e.g. "[sock
		// is null] [0][isbusy:0]".
		StringBuffer sbuf = new StringBuffer();
		if (null == this.m_sock_fd) {
			sbuf.append("[sock is null] ");
		}
		else if (this.m_sock_fd.isClosed()) {
			sbuf.append("[sock is closed] ");
		}
		else if (!this.m_sock_fd.isConnected()) {
			sbuf.append("[sock is unconnected] ");
		}
		else {
			sbuf.append("["+this.getLocalAddress()+"]");
		}
		sbuf.append("["+this.m_lastupdate+"]");
		if (m_isbusy) {
			sbuf.append("[isbusy:1]");
		}
		else {
			sbuf.append("[isbusy:0]");
		}
		return sbuf.toString();
	}
	
	public static void main(String args[]) throws Exception {
		// 1024 * 10 * 8 = 81920 bytes before Base64 encoding.
		int oridatalen = 1024*10*8;
		byte[] oridata = new byte[oridatalen];
		String b64ori ;
		b64ori = new String(Base64.encode(oridata));
		
		StringBuffer _buf = new StringBuffer();
		_buf.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
		_buf.append("<msg><msg_head><msg_type>0</msg_type><msg_id>1007</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head><msg_body>");
		_buf.append("<origin_data_len>");
		_buf.append(b64ori.length());
		_buf.append("</origin_data_len>");
		_buf.append("<origin_data>");
		_buf.append(b64ori);
		_buf.append("</origin_data>");
		_buf.append("</msg_body></msg>");
		TcpSockClient sclient = new TcpSockClient(System.getProperty("msg.host", "127.0.0.1"), Integer.getInteger("msg.port", 5000), 10);
		byte[] _data = null;
		for(int i=0 ; i<50 ; i++) {
		     _data = sclient.sendAndRecv(_buf.toString(), "</msg>");
		     try {
		    	 Thread.sleep(200);
		     }
		     catch(Exception e) {
		    	// nothing
		     }
		}
		System.out.println("recved["+_data.length+"]: "+new String(_data));
		sclient.close();
		System.out.println(sclient.toString());
	}
}
