/*
 * Keeps a growable array of TcpSockClient connections to one host and port, and hands them out and
 * takes them back under the object lock. An init overload builds the first clients and records
 * host, port and timeout. pop then returns the first client not marked busy, doubling the array up
 * to m_max_size when all are taken, and push marks a client free again. Both pop and push first
 * call clean_idle, which passes the idle limit to every client's close_timeout. Retry settings and
 * the saved endpoint are kept so clients created later by pop or setConcurrent get the same setup.
 */
package com.meltevo.kgsp.sock.client;

import org.bouncycastle.util.encoders.Base64;
import com.meltevo.kgsp.util.log.LogUtil;

public class SockClientPool
{
	/**
	 * Default upper bound on how far pop may grow the array; init with a higher concurrency raises
	 * m_max_size past it.
	 */
	private static final int SOCKCLIENTPOOL_MAX_SIZE          = 200;
	private static final int SOCKCLIENTPOOL_DEFAULT_SIZE      = 30;
	private static final int SOCKCLIENTPOOL_DEFAULT_IDLE_SEC  = 300;

    /**
     * Null until an init or setConcurrent call, and again after clean; every accessor treats null
     * as an empty pool.
     */
    private TcpSockClient[]  m_socks        = null;
    private int              m_max_size     = SOCKCLIENTPOOL_MAX_SIZE;
    /**
     * Seconds passed to close_timeout by clean_idle; zero or less turns that sweep off.
     */
    private int              m_max_idle_sec = SOCKCLIENTPOOL_DEFAULT_IDLE_SEC;

    /* for init */
    private String           m_remote_host;
    private int              m_remote_port;
    private int              m_timeout_sec;

    /* for retry */
    private boolean          m_is_set_retry  = false;
    /**
     * Used only once setRetry has set m_is_set_retry; each client created after that receives
     * these two values.
     */
    private int              m_retry_times;
    private int              m_retry_wait_sec;

    /**
     * Always builds the default 30 clients and leaves m_max_size as it was, which is 200 unless an
     * earlier call changed it.
     */
    public synchronized void init(String host, int port, int timeout_sec)
    {
        int nsize = SOCKCLIENTPOOL_DEFAULT_SIZE;

        m_socks = new TcpSockClient[nsize];
        for (int i = 0; i < nsize; i++)
        {
            m_socks[i] = new TcpSockClient(host, port, timeout_sec);
            if (m_is_set_retry)
            {
                /* 若设置过重试，则为新加入的tcpsockclient设置重试参数 */
                m_socks[i].setRetry(m_retry_times, m_retry_wait_sec);
            }
        }

        m_remote_host = host;
        m_remote_port = port;
        m_timeout_sec = timeout_sec;
    }

    public synchronized void init(
    		String host,
    		int    port,
    		int    timeout_sec,
    		int    nconcurrent )
    {
        int nsize = 0;

        // Size rule: 0 or less gives 30 clients; up to 200 uses nconcurrent and keeps the current
        // cap; above 200, say 250, creates 250 clients and sets the cap to 250, so pop can never
        // grow the array.
        if (nconcurrent <= 0)
        {
            nsize = SOCKCLIENTPOOL_DEFAULT_SIZE;
        }
        else if (nconcurrent <= SOCKCLIENTPOOL_MAX_SIZE)
        {
            nsize = nconcurrent;
        }
        else
        {
            nsize         = nconcurrent;
            m_max_size    = nconcurrent;
        }
        m_socks = new TcpSockClient[nsize];
        for (int i = 0; i < nsize; i++)
        {
            m_socks[i] = new TcpSockClient(host, port, timeout_sec);

            if (m_is_set_retry)
            {
                /* 若设置过重试，则为新加入的tcpsockclient设置重试参数 */
                m_socks[i].setRetry(m_retry_times, m_retry_wait_sec);
            }
        }

        m_remote_host = host;
        m_remote_port = port;
        m_timeout_sec = timeout_sec;
    }

    public synchronized void init(String host, int port, int timeout_sec, int nconcurrent, int nmax_size)
    {
        int nsize = 0;
        if (nconcurrent <= 0)
        {
            nsize = SOCKCLIENTPOOL_DEFAULT_SIZE;
        }
        else
        {
            nsize = nconcurrent;
        }

        m_socks = new TcpSockClient[nsize];
        for (int i = 0; i < nsize; i++)
        {
            m_socks[i] = new TcpSockClient(host, port, timeout_sec);
            if (m_is_set_retry)
            {
                /* 若设置过重试，则为新加入的tcpsockclient设置重试参数 */
                m_socks[i].setRetry(m_retry_times, m_retry_wait_sec);
            }
        }

        m_remote_host = host;
        m_remote_port = port;
        m_timeout_sec = timeout_sec;

        // The cap is the larger of the two counts: nconcurrent 20 with nmax_size 50 gives a cap of
        // 50, while nmax_size 10 gives a cap of 20.
        if (nmax_size > nconcurrent)
        {
            m_max_size = nmax_size;
        }
        else
        {
            m_max_size = nconcurrent;
        }
    }

    /**
     * Stores the values first so that clients created later inherit them, then applies them to any
     * clients already built.
     */
    public synchronized void setRetry(int nretry, int retry_wait_sec)
    {
        m_is_set_retry   = true;
        m_retry_times    = nretry;
        m_retry_wait_sec = retry_wait_sec;

        if (m_socks != null)
        {
            int nsize = m_socks.length;
            for (int i = 0; i < nsize; i++)
            {
                m_socks[i].setRetry(m_retry_times, m_retry_wait_sec);
            }
        }
    }

    /**
     * Closes and drops every client; afterwards pop returns null and the sizes read 0 until init
     * or setConcurrent rebuilds the array.
     */
    public synchronized void clean()
    {
        if (m_socks == null)
        {
            return;
        }
        for (int i = 0; i < m_socks.length; i++)
        {
            m_socks[i].close();
            m_socks[i] = null;
        }
        m_socks = null;
    }

    /**
     * Called from pop and push while their lock is held, so the sweep runs while no other
     * synchronized pool method runs.
     */
    public synchronized void clean_idle()
    {
        if ( ( m_socks == null ) || ( m_max_idle_sec <= 0 ) )
        {
            return;
        }
        for (int i = 0; i < m_socks.length; i++)
        {
            m_socks[i].close_timeout(m_max_idle_sec);
        }
    }

    /**
     * Returns null when the pool is uninitialised or full, so callers must check the result before
     * using it.
     */
    public synchronized TcpSockClient pop()
    {
        if (m_socks == null)
        {
            return null;
        }

        clean_idle();

        for (int i = 0; i < m_socks.length; i++)
        {
            // Marking the client busy inside this synchronized method stops two threads from
            // receiving the same free client.
            if (!m_socks[i].isBusy())
            {
                m_socks[i].setBusy(true);

                LogUtil.info ( toString() + ", poped " + m_socks[i].toString() );

                return m_socks[i];
            }
        }

        if (m_socks.length >= m_max_size)
        {
            LogUtil.info( toString() + ", pool is full" );
            return null;
        }

        // Growth doubles the length but stops at the cap: 10 clients with cap 200 become 20, while
        // 150 become 200 rather than 300.
        int nsize = ((m_socks.length * 2) < m_max_size) ? (m_socks.length * 2) : m_max_size;

        TcpSockClient[] tmp = new TcpSockClient[nsize];
        for (int i = 0; i < m_socks.length; i++)
        {
            tmp[i] = m_socks[i];
        }

        for (int i = m_socks.length; i < nsize; i++)
        {
            tmp[i] = new TcpSockClient(m_remote_host, m_remote_port, m_timeout_sec);
            if (m_is_set_retry)
            {
                /* 若设置过重试，则为新加入的tcpsockclient设置重试参数 */
                tmp[i].setRetry(m_retry_times, m_retry_wait_sec);
            }
        }

        // The first newly created slot sits at the old length, so it is the one handed out; the
        // other new clients stay free for later pops.
        int nindex = m_socks.length;
        m_socks = tmp;
        m_socks[nindex].setBusy(true);

        LogUtil.info ( toString() + ", poped " + m_socks[nindex].toString() );

        return m_socks[nindex];
    }

    /**
     * sock must be non-null, as it is dereferenced at once; nothing here checks that it came from
     * this pool, and only the busy flag on the object is cleared.
     */
    public synchronized void push(TcpSockClient sock)
    {
        sock.setBusy(false);

        LogUtil.info ( toString() + ", pushed " + sock.toString() );

        clean_idle();
    }

    /**
     * Discards all current clients through clean, then rebuilds with the endpoint saved by the
     * last init, so an init should come first. Unlike the four-argument init, a count from 1 to
     * 200 resets the cap to 200.
     */
    public synchronized void setConcurrent(int nconcurrent)
    {
        clean();

        int nsize = 0;
        if (nconcurrent <= 0)
        {
            nsize = SOCKCLIENTPOOL_DEFAULT_SIZE;
        }
        else if (nconcurrent <= SOCKCLIENTPOOL_MAX_SIZE)
        {
            nsize      = nconcurrent;
            m_max_size = SOCKCLIENTPOOL_MAX_SIZE;
        }
        else
        {
            nsize         = nconcurrent;
            m_max_size    = nconcurrent;
        }

        m_socks = new TcpSockClient[nsize];
        for (int i = 0; i < nsize; i++)
        {
            m_socks[i] = new TcpSockClient( m_remote_host, m_remote_port, m_timeout_sec);
            if (m_is_set_retry)
            {
                /* 若设置过重试，则为新加入的tcpsockclient设置重试参数 */
                m_socks[i].setRetry(m_retry_times, m_retry_wait_sec);
            }
        }
    }

    /**
     * Takes effect at the next clean_idle, that is, on the next pop or push.
     */
    public void setMaxIdleTime(int seconds)
    {
        m_max_idle_sec = seconds;
    }

    public int getMaxIdleTime()
    {
        return m_max_idle_sec;
    }

    public synchronized int getBusySize()
    {
        if ( m_socks == null )
        {
            return 0;
        }
        int nbusy = 0;

        for (int i = 0; i < m_socks.length; i++)
        {
            if (m_socks[i].isBusy())
            {
                nbusy++;
            }
        }

        return nbusy;
    }

    public synchronized int getValidSize()
    {
        if ( m_socks == null )
        {
            return 0;
        }
        int nvalid = 0;

        for (int i = 0; i < m_socks.length; i++)
        {
            if ( !m_socks[i].isClosed() )
            {
                nvalid++;
            }
        }

        return nvalid;
    }

    public synchronized int getSize()
    {
        if (m_socks == null)
        {
            return 0;
        }

        return m_socks.length;
    }

    /**
     * The nested calls to the synchronized size methods re-enter the lock already held; the output
     * looks like [pool total 10, busy 1, valid 1].
     */
    public synchronized String toString()
    {
        StringBuffer sbuf = new StringBuffer();
        if ( m_socks == null )
        {
            sbuf.append("[pool is null] ");
            return sbuf.toString();
        }

        sbuf.append( "[pool total "
            + getSize()
            + ", busy "
            + getBusySize()
            + ", valid "
            + getValidSize()
            + "]" );

        return sbuf.toString();
    }

    public synchronized String toMoreString()
    {
        StringBuffer sbuf = new StringBuffer();
        if ( m_socks == null )
        {
            sbuf.append("[pool is null] ");
            return sbuf.toString();
        }

        sbuf.append( "[pool total "
            + getSize()
            + ", busy "
            + getBusySize()
            + ", valid "
            + getValidSize()
            + "]" );

        // Lists busy clients and connected idle ones; idle closed clients are skipped, and a
        // closed client's own text is not appended.
        for ( int i = 0 ; i < m_socks.length; i++ )
        {
            if ( !m_socks[i].isBusy() && m_socks[i].isClosed() )
            {
                continue;
            }
            if ( m_socks[i].isBusy() )
            {
                sbuf.append("\n[busy]");
            }
            else
            {
                sbuf.append("\n[idle]");
            }
            if ( m_socks[i].isClosed() )
            {
                sbuf.append("[closed]");
            }
            else
            {
                sbuf.append("[connected]");
                sbuf.append( m_socks[i].toString() );
            }
        }

        return sbuf.toString();
    }

    /**
     * Manual check that builds an XML request whose origin_data carries Base64 text and whose
     * origin_data_len holds the length of that encoded text, then sends it 30 times through a pool
     * of 10 clients.
     */
    public static void main(String[] args) throws Exception
    {
        /*准备测试数据*/
        String oridata = "acmesoft" ;
        String b64ori = new String( Base64.encode(oridata.getBytes() ) ) ;

        /* 请求报文 */
        StringBuffer req = new StringBuffer();
        req.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
        req.append("<msg><msg_head><msg_type>0</msg_type><msg_id>1007</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head><msg_body>" );
        req.append("<origin_data_len>");
        req.append(b64ori.length());
        req.append("</origin_data_len>");

        req.append("<origin_data>");
        req.append(b64ori);
        req.append("</origin_data>");
        req.append("</msg_body></msg>");

        SockClientPool scpool = new SockClientPool();

        scpool.init( System.getProperty("msg.host", "127.0.0.1"), Integer.getInteger("msg.port", 5000), 30, 10 );

        System.out.println( scpool.toString() );

        byte[] resp = null;
        TcpSockClient sclient = null;
        // Each client is pushed back before the next pop, so at most one is busy at a time and the
        // pool does not need to grow.
        for (int i = 0; i < 30; i++)
        {
            sclient = scpool.pop();

            resp = sclient.sendAndRecv( req.toString() );
            System.out.println(scpool.toMoreString() );

            scpool.push( sclient );
        }
        System.out.println(scpool.toMoreString() );

        scpool.clean();
    }
}
