package com.meltevo.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the TCP message server that TcpSockClient and SockClientPool talk to; the
 * real server can't be had here. It listens on 127.0.0.1, reads each request up to its end mark
 * &lt;/msg&gt; and answers with a &lt;msg&gt; reply that carries the request's msg_id, msg_type 1
 * and the length of the origin_data it decoded (result -1 when that is not base64).
 */
public class MsgServerStub implements Runnable {
    private static final Pattern MSG_ID = Pattern.compile("<msg_id>(.*?)</msg_id>");
    private static final Pattern ORIGIN = Pattern.compile("<origin_data>(.*?)</origin_data>", Pattern.DOTALL);

    private final ServerSocket server;

    public MsgServerStub(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket sock = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(sock);
                    }
                }).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket sock) {
        try {
            InputStream in = sock.getInputStream();
            ByteArrayOutputStream req = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                req.write(buf, 0, n);
                String text = req.toString("ISO-8859-1");
                if (text.trim().endsWith("</msg>")) {
                    sock.getOutputStream().write(reply(text).getBytes("ISO-8859-1"));
                    req.reset();
                }
            }
            sock.close();
        } catch (IOException e) {
            // the client went away
        }
    }

    static String reply(String request) {
        Matcher id = MSG_ID.matcher(request);
        Matcher origin = ORIGIN.matcher(request);
        String body;
        try {
            int len = origin.find() ? Base64.getMimeDecoder().decode(origin.group(1).trim()).length : 0;
            body = "<result>0</result><origin_data_len>" + len + "</origin_data_len>";
        } catch (IllegalArgumentException e) {
            body = "<result>-1</result>";
        }
        return "<?xml version=\"1.0\" encoding=\"gb2312\"?><msg><msg_head><msg_type>1</msg_type><msg_id>"
            + (id.find() ? id.group(1) : "") + "</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head><msg_body>"
            + body + "</msg_body></msg>";
    }

    /** Starts the stand-in; the port is the first argument, 5000 when none is given. */
    public static void main(String[] args) throws IOException {
        MsgServerStub stub = new MsgServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
        System.out.println("message server stand-in on 127.0.0.1:" + stub.getPort());
        stub.run();
    }
}
