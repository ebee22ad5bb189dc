/*
 * InputStream over an open SanFile's channel; close closes the SanFile.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class SanFileInputStream extends InputStream {
    private final SanFile file;

    SanFileInputStream(SanFile file) {
        this.file = file;
    }

    @Override
    public int read() throws IOException {
        // The one-byte read goes through the array read. The 0xFF mask turns byte 0xFF into 255,
        // because a sign-extended -1 would look like end of stream.
        byte[] one = new byte[1];
        return (read(one, 0, 1) == 1) ? (one[0] & 0xFF) : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // With no open channel, the stream reads as already ended.
        if (file.getChannel() == null) {
            return -1;
        }
        // A zero-length request returns 0 without touching the channel, as the InputStream
        // contract requires.
        return (length == 0) ? 0 : file.getChannel().read(ByteBuffer.wrap(buffer, offset, length));
    }

    @Override
    public void close() {
        file.close();
    }
}
