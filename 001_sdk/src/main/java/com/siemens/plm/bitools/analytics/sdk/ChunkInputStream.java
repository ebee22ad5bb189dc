/*
 * Reads a framed byte stream in which each chunk is a start marker byte, a three-byte chunk
 * length, the payload, and then an end marker byte. A caller must call next() to open each chunk
 * before reading it. The read methods then return at most that chunk's bytes, and return -1 until
 * next() is called again. close() closes the wrapped stream only after next() has reached end of
 * file, so the wrapper can be closed after each chunk without closing the stream underneath.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Chunked input stream reader wrapper of an underlying input stream
 */
class ChunkInputStream extends FilterInputStream {
    private int bytesLeft = 0;
    private boolean eos = false;
    private boolean eof = false;
    private byte[] temp = new byte[1];

    ChunkInputStream(InputStream in) {
        super(in);
    }

    final boolean next() throws IOException {
        int b = in.read();
        if (b != BOS_MARKER) {
            if (b < 0) {
                eof = true;
                return false;
            }
            throw new IOException("Beginning of stream marker expected, got: " + String.format("%02X ", b));
        }
        // chunk length is stored as three little-endian bytes
        int lb = in.read();
        int mb = in.read();
        b = in.read();
        if (b < 0) {
            eof = true;
            throw new IOException("End of file seen reading stream length (" + lb + "," + mb + "," + b + ")");
        }
        // Example: bytes 0x10, 0x27, 0x00 give 16 + (39 << 8) + 0 = 10000; the largest length is
        // 16,777,215.
        bytesLeft = lb + (mb << 8) + (b << 16);
        eos = false;
        return true;
    }

    final int size() {
        return bytesLeft;
    }

    @Override
    public int read() throws IOException {
        // Reuses a one-byte buffer; masking with 0xFF maps a byte to 0..255 so that 0xFF is not
        // mistaken for -1.
        return (read(temp, 0, 1) == 1) ? (temp[0] & 0xFF) : -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (eos) {
            return -1;
        }
        // The read is capped at bytesLeft so it never consumes the end marker. On a zero-length
        // chunk the first read returns 0, then reads the marker and sets eos.
        int desiredLength = (length < bytesLeft) ? length : bytesLeft;
        int actualLength = in.readNBytes(buffer, offset, desiredLength);
        if (actualLength != desiredLength) {
            throw new IOException("Premature end of file reading stream. Requested: " + desiredLength + ", read: " +
                    actualLength);
        }
        bytesLeft -= actualLength;
        if (bytesLeft == 0) {
            eos = true;
            int b = in.read();
            if (b != EOS_MARKER) {
                throw new IOException("End of stream marker is missing. Got: " + b);
            }
        }
        return actualLength;
    }

    @Override
    public void close() throws IOException {
        // Only true after next() saw end of file, so closing between chunks leaves the wrapped
        // stream open.
        if (eof) {
            in.close();
        }
    }

    private static final int BOS_MARKER = 28;
    private static final int EOS_MARKER = 29;

    static int getStartMarker() {
        return BOS_MARKER;
    }
}
