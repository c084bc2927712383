/*
 * Runs the socket clients against a MsgServerStub on an ephemeral local port, started once per
 * class. A TcpSockClient sends and receives through its byte and end-marker APIs, reopens after
 * close, and reports closed, bad-argument, receive and timeout errors. TcpSockClientFactory feeds
 * a commons GenericObjectPool. SockClientPool grows to its cap and drops idle clients. The main
 * methods of TcpSockClient and SockClientPool run against the stub.
 */
package com.meltevo.kgsp.sock.client;

import static org.junit.Assert.*;

import com.meltevo.stubs.MsgServerStub;
import com.meltevo.tailong.LineInput;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** TcpSockClient, TcpSockClientFactory and SockClientPool against the message server stand-in. */
public class SockClientTest {
    private static MsgServerStub stub;
    private static int port;
    /**
     * The request has msg_type 0 and msg_id 1007; the stub's reply carries type 1, the same id and
     * an origin_data_len of 8.
     */
    private static final String REQ = "<msg><msg_head><msg_type>0</msg_type><msg_id>1007</msg_id></msg_head>"
        + "<msg_body><origin_data>YWNtZXNvZnQ=</origin_data></msg_body></msg>";

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 asks the system for a free port, which is read back with getPort.
        stub = new MsgServerStub(0);
        port = stub.getPort();
        // The stub serves on its own thread and is closed after the last test.
        new Thread(stub).start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.close();
    }

    /**
     * Only fragments of the reply are matched, and the whole reply text is the failure message.
     */
    private static void assertReply(byte[] reply) {
        String text = new String(reply);
        assertTrue(text, text.contains("<msg_type>1</msg_type><msg_id>1007</msg_id>"));
        assertTrue(text, text.contains("<origin_data_len>8</origin_data_len>"));
    }

    @Test
    public void clientTalksThroughBothApis() throws Exception {
        TcpSockClient client = new TcpSockClient("127.0.0.1", port, 3, 0);
        assertTrue(client.init());
        byte[] req = REQ.getBytes();
        assertReply(client.sendAndRecv(req, 0, req.length));
        // send and recv split one exchange into two calls, which must give the same reply.
        client.send(req, 0, req.length);
        assertReply(client.recv());
        assertReply(client.sendAndRecv(REQ, "</msg>"));
        client.close();
        assertTrue(client.isClosed());
        // send opens a closed client again
        assertReply(client.sendAndRecv(REQ, "</msg>"));
        client.close();

        try {
            // After close, recv throws with the closed error code instead of reconnecting.
            client.recv();
            fail();
        } catch (TcpSockClientException e) {
            assertEquals(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_CLOSED, e.getErrorNo());
        }
        try {
            // An empty request gives the argument error.
            client.sendAndRecv(new byte[0]);
            fail();
        } catch (TcpSockClientException e) {
            assertEquals(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_ARG, e.getErrorNo());
        }
        // a peer that closes before the end marker arrives gives no reply
        ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket peer = cut.accept()) {
                peer.getInputStream().read(new byte[8192]);
                peer.getOutputStream().write("<msg><msg_head>".getBytes());
            } catch (IOException e) {
                // the client then sees no reply at all
            }
        }).start();
        TcpSockClient half = new TcpSockClient("127.0.0.1", cut.getLocalPort(), 3, 0);
        half.send(req, 0, req.length);
        try {
            half.recv("</msg>".getBytes());
            fail();
        } catch (TcpSockClientException e) {
            assertEquals(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_RECV, e.getErrorNo());
        }
        cut.close();
        // Nothing answers on port 1 of the loopback, so init returns false and a later send ends
        // with the timeout code.
        TcpSockClient nobody = new TcpSockClient("127.0.0.1", 1, 1, 1, 0);
        assertFalse(nobody.init());
        try {
            nobody.sendAndRecv(REQ, "</msg>");
            fail();
        } catch (TcpSockClientException e) {
            assertEquals(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_TIMEOUT, e.getErrorNo());
        }
    }

    @Test
    public void factoryFeedsACommonsPool() throws Exception {
        // No pool settings beyond the defaults are set, so a borrow creates a new connected client
        // when none is idle.
        GenericObjectPool pool = new GenericObjectPool(new TcpSockClientFactory("127.0.0.1", port, 3, 0));
        TcpSockClient a = (TcpSockClient) pool.borrowObject();
        TcpSockClient b = (TcpSockClient) pool.borrowObject();
        assertNotSame(a, b);
        assertFalse(a.isClosed());
        assertReply(a.sendAndRecv(REQ, "</msg>"));
        pool.returnObject(a);
        // The client just returned is idle and is handed out again on the next borrow.
        assertSame(a, pool.borrowObject());
        // Invalidating makes the pool destroy the client, which leaves it closed.
        pool.invalidateObject(b);
        assertTrue(b.isClosed());
        pool.close();

        GenericObjectPool dead = new GenericObjectPool(new TcpSockClientFactory("127.0.0.1", 1));
        try {
            // The factory's creation failure reaches the caller as TcpSockClientException with the
            // init code.
            dead.borrowObject();
            fail();
        } catch (TcpSockClientException e) {
            assertEquals(TcpSockClientException.ERROR_TCP_SOCK_CLIENT_INIT, e.getErrorNo());
        }
    }

    @Test
    public void poolGrowsToItsCapAndClosesIdleClients() throws Exception {
        SockClientPool pool = new SockClientPool();
        pool.init("127.0.0.1", port, 3, 2, 5);
        pool.setRetry(1, 0);
        TcpSockClient[] lent = new TcpSockClient[5];
        for (int i = 0; i < 5; i++) {
            lent[i] = pool.pop();
            assertReply(lent[i].sendAndRecv(REQ, "</msg>"));
        }
        // 2 slots doubled to 4, then clamped to the cap of 5
        assertEquals(5, pool.getSize());
        assertEquals(5, pool.getBusySize());
        // With all five clients lent and the cap reached, pop returns null instead of waiting.
        assertNull(pool.pop());
        for (TcpSockClient c : lent) {
            pool.push(c);
        }
        assertEquals(0, pool.getBusySize());
        // Pushed-back clients count as valid and not busy.
        assertEquals(5, pool.getValidSize());

        // After 1.2 s of idling against a 1 s limit, pop closes the idle clients, so none count as
        // valid. The client it returns reconnects on its next send.
        pool.setMaxIdleTime(1);
        Thread.sleep(1200);
        TcpSockClient again = pool.pop();
        assertEquals(0, pool.getValidSize());
        assertReply(again.sendAndRecv(REQ, "</msg>"));
        assertEquals(1, pool.getValidSize());
        pool.clean();
        // clean empties the pool, so pop has nothing left to give.
        assertNull(pool.pop());
    }

    @Test
    public void mainsRunAgainstTheStandIn() throws Exception {
        // The mains read the stub's port from msg.port; the finally block clears it so later tests
        // see no leftover property.
        System.setProperty("msg.port", String.valueOf(port));
        String text;
        try {
            text = new LineInput().run(() -> {
                TcpSockClient.main(new String[0]);
                SockClientPool.main(new String[0]);
            })[0];
        } finally {
            System.clearProperty("msg.port");
        }
        // 80 KiB of zeros go out base64 encoded in every round of TcpSockClient.main
        assertTrue(text, text.contains("<origin_data_len>81920</origin_data_len>"));
        // SockClientPool.main prints the pool after each of its 30 rounds, one client lent
        assertEquals(30, text.split("\\[pool total 10, busy 1", -1).length - 1);
    }
}
