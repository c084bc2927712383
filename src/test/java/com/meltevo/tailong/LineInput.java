package com.meltevo.tailong;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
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

    /** A console program's start. */
    public interface Main {
        void run() throws Exception;
    }

    /**
     * Runs main with this as System.in and returns what it printed to System.out and System.err.
     */
    public String[] run(Main main) throws Exception {
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out, oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        System.setIn(this);
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            main.run();
        } finally {
            // Restored even when main throws, so later tests see the real console again; what was
            // printed is then lost with the exception.
            System.setIn(oldIn);
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        return new String[] {out.toString(), err.toString()};
    }

    public synchronized void add(String... input) {
        for (String line : input) {
            lines.add((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public synchronized int read() {
        byte[] one = new byte[1];
        // The mask keeps bytes of 0x80 and up, as in UTF-8 text, from coming back negative and
        // being taken for end of input.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) {
        // Hands out at most the rest of one line per call and never joins two lines, so a
        // buffering Scanner takes just one line and leaves the next for the next Scanner. With no
        // line left this reports end of input.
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
