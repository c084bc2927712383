package com.meltevo.tailong;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Test helper: console input that hands out one line per read, as a terminal does, so that the
 * several Scanners a console program opens on System.in each get their own lines.
 */
public class LineInput extends InputStream {
    private final Deque<byte[]> lines = new ArrayDeque<byte[]>();
    private byte[] cur = new byte[0];
    private int pos;

    public synchronized void add(String... input) {
        for (String line : input) {
            lines.add((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public synchronized int read() {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) {
        if (pos == cur.length) {
            if (lines.isEmpty()) {
                return -1;
            }
            cur = lines.poll();
            pos = 0;
        }
        int n = Math.min(len, cur.length - pos);
        System.arraycopy(cur, pos, b, off, n);
        pos += n;
        return n;
    }
}
