/*
 * Writes the framed byte stream that ChunkInputStream reads: each write of a byte array becomes
 * one chunk of a start marker byte, a three-byte little-endian length, the payload and an end
 * marker byte.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Chunked output stream writer wrapper of an underlying output stream
 */
class ChunkOutputStream extends FilterOutputStream {
    private static final int BOS_MARKER = 28;
    private static final int EOS_MARKER = 29;
    private static final int FRAME_SIZE = 5;

    ChunkOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * @param length payload length of a chunk
     * @return bytes the chunk takes in the stream
     */
    final int size(int length) {
        return length + FRAME_SIZE;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(BOS_MARKER);
        out.write(length & 0xFF);
        out.write((length >> 8) & 0xFF);
        out.write((length >> 16) & 0xFF);
        out.write(buffer, offset, length);
        out.write(EOS_MARKER);
    }
}
