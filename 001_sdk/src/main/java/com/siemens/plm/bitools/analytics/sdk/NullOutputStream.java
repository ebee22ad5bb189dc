/*
 * Discards every byte written, acting as an output sink.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {

    @Override
    public void write(int   data) throws IOException {
        // NO-OP
        return;
    }


    @Override
    public void write(final byte[]   buf) throws IOException {
        // Both the array form and the ranged form ignore their data, so passing len 0 makes no
        // difference.
        write(buf, 0, 0);
        return;
    }


    @Override
    public void write(final byte[]   buf, final int off, final int len) throws IOException {
        // NO-OP
        return;
    }
}
