/*
 * Contract for block codecs between byte arrays at given offsets, with a block size reported for
 * each direction.
 */
package com.meltevo.kgsp.util.encoders;

public interface Translator {
    int getEncodedBlockSize();

    int encode(byte[] in, int inOff, int length, byte[] out, int outOff);

    int getDecodedBlockSize();

    int decode(byte[] in, int inOff, int length, byte[] out, int outOff);
}
