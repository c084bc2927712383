/*
 * Contract for codecs that encode or decode a byte range, or decode a string, into an
 * OutputStream, each returning an int.
 */
package com.meltevo.kgsp.util.encoders;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {
	int encode(byte[] in, int inOff, int length, OutputStream out)
			throws IOException;

	int decode(byte[] in, int inOff, int length, OutputStream out)
			throws IOException;

	int decode(String in, OutputStream out) throws IOException;
}
