/*
 * Converts UTF-8 bytes into two-byte little-endian code units, decoding three-byte and two-byte
 * sequences.
 */
package com.meltevo.kgsp.util.encoders;

public class UTF82Unicode {
	private static final int MASKBITS = 0x3F;
	private static final int MASKBYTE = 0x80;
	private static final int MASK2BYTES = 0xC0;
	private static final int MASK3BYTES = 0xE0;

	public static byte[] UTF8_TO_UNICODE(byte[] b) {
		int i = 0;
		int j = 0;
		// Each pass consumes at least one input byte and writes two output bytes, so twice the
		// input length always suffices.
		byte[] unicodeByte = new byte[b.length * 2]; 
		while(i < b.length) {
		byte[] bUnicode = new byte[2]; 
		bUnicode[1] = 0x00;
		bUnicode[0] = 0x00;
			int nUnicode = 0;
			// A lead byte needs its continuation bytes present; E4 B8 AD gives
			// (4<<12)|(0x38<<6)|0x2D = 0x4E2D.
			if ((b[i] & MASK3BYTES) == MASK3BYTES) {
				nUnicode = (((int) b[i] & 0x0f) << 12) | (((int) b[i + 1] & MASKBITS) <<6)
								| ((int)b[i + 2] & MASKBITS);
				i += 3;
			} else if ((b[i] & MASK2BYTES) == MASK2BYTES) {
				nUnicode = (((int) b[i] & 0x1f) <<6) | ((int)b[i + 1] & MASKBITS);
				i += 2;
			} else if (b[i] < MASKBYTE) {
				nUnicode = b[i];
				i++;
			}
			// Low byte first, so 'A' (0x41) becomes 41 00.
			unicodeByte[j++] = (byte)(nUnicode & 0xff);
			unicodeByte[j++] = (byte)((nUnicode >> 8) & 0xff);
		}
		// Trims the buffer to the j bytes actually written.
		b = new byte[j];
		System.arraycopy(unicodeByte, 0, b, 0, j);
		return b;
	}
}
