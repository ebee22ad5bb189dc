/*
 * OutputStream over an open SanFile; a failed write is reported as an IOException.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

class SanFileOutputStream extends OutputStream {
    private final SanFile file;

    SanFileOutputStream(SanFile file) {
        this.file = file;
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low eight bits of b are written, as OutputStream specifies.
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        // The slice is copied because file.write takes a whole array. A false result is turned
        // into an IOException so callers can see the failure.
        if (!file.write(Arrays.copyOfRange(buffer, offset, offset + length))) {
            throw new IOException("write to file failed");
        }
    }

    @Override
    public void close() {
        // Closing the stream closes the SanFile it wraps, so the file must not be used afterwards.
        file.close();
    }
}
