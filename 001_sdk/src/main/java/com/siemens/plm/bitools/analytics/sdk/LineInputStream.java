/*
 * Exposes the wrapped stream one line at a time. read stops after a newline and returns -1 until
 * next() is called. next() peeks one byte into lookAhead to test for more input, and read hands
 * that byte back first. For "ab\ncd": read gives "ab\n", then -1; next() returns true; read gives
 * "cd"; next() returns false.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LineInputStream extends FilterInputStream {
    private boolean   atEol = false;
    private boolean   atEof = false;
    private byte[]    temp = new byte[1];
    /**
     * Byte peeked by next(), or -1 when none is pending.
     */
    private int       lookAhead = -1;


    LineInputStream(InputStream s) {
        super(s);
    }


    @Override
    public int read() throws IOException {
        int               ret = -1;

        if (read(temp, 0, 1) == 1) {
            // Masks to 0..255 so a byte of 0xFF is not mistaken for end of stream.
            ret = temp[0] & 0xFF;
        }

        return ret;
    }


    @Override
    public int read(final byte[]   data) throws IOException {
        return read(data, 0, data.length);
    }


    @Override
    public int read(final byte[] data, final int off, final int len) throws IOException {
        int    bytesRead = 0;
        int    iOff = off;
        int    iLen = len;

        if (atEol) {
            return -1;
        }

        // Bytes are pulled one at a time from the wrapped stream so nothing past the newline is
        // consumed.
        while ((iLen > 0) && !atEol) {
            int  c;

            if (lookAhead >= 0) {
                c = lookAhead;
                lookAhead = -1;
            } else {
                c = in.read();
                if (c < 0) {
                    atEof = true;
                    break;
                }
            }

            data[iOff] = (byte )c;
            iOff++;
            iLen--;
            bytesRead++;

            if (c == '\n') {
                atEol = true;
            }
        }

        // -1 only when nothing was read at end of input; a last line without a newline is still
        // returned, and -1 follows on the next read.
        return (bytesRead == 0 && atEof) ? -1 : bytesRead;
    }


    final boolean   next() throws IOException {

        if (atEof) {
            return false;
        }

        lookAhead = in.read();
        if (lookAhead < 0) {
            atEof = true;
            return false;
        }

        atEol = false;

        return true;
    }


    @Override
    public void close() throws IOException {
        // Closing before end of input leaves the wrapped stream open.
        if (atEof) {
            in.close();
        }
    }
}
