/*
 * Wraps one file path in a FileChannel with an optional one-byte exclusive lock, opened for
 * update, for append, or for reading a file that vanishes with the channel. Before an open, or
 * after close, the other calls do nothing and return false, zero or an empty array. close releases
 * the lock before closing the channel. Failures are logged rather than thrown; the serious flag
 * records those other than a plain missing file, and callers read it through seriousError.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SanFile {

    private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");

    private FileChannel chan;
    private FileLock lock;
    private File spec;  // The file/path specification
    private String name ;
    /**
     * Set by a failed open of an existing file, a security error, a failed write or a failed
     * close; nothing resets it.
     */
    private boolean serious ;

    SanFile(File spec) {
        this.chan = null;
        this.lock = null;
        this.serious = false ;
        this.spec = spec;
        this.name = spec.getPath() ;
    }

    FileChannel getChannel() {
        return this.chan;
    }

    boolean seriousError() {
        return this.serious ;
    }

    private boolean openCommon(final Set<StandardOpenOption> opts) {
        boolean status = false;
        try {
            chan = FileChannel.open(spec.toPath(), opts);
            status = true;
        } catch (IOException ex) {
            LOGGER.info("Could not open file " + spec.getAbsolutePath(), ex);
            serious = IOUtils.exists(spec) ;  // A missing file is not treated as a serious error
        } catch (SecurityException ex) {
            LOGGER.info("Security exception opening file " + spec.getAbsolutePath(), ex);
            serious = true ;
        }
        return status ;
    }
    
    private boolean openLock( boolean update ) {
        final Set<StandardOpenOption> opts = new LinkedHashSet<>();
        if (update) {
            opts.add(StandardOpenOption.READ);
            opts.add(StandardOpenOption.WRITE);
            opts.add(StandardOpenOption.CREATE);
        } else {
            opts.add(StandardOpenOption.APPEND);
            opts.add(StandardOpenOption.WRITE);
            opts.add(StandardOpenOption.CREATE);
        }
        // An open that succeeds but cannot lock returns false with the channel still open; close
        // releases it.
        return openCommon(opts) && lock()  ;
    }    

    boolean openUpdate() {
    	return openLock(true) ;
    }
    
    boolean openAppend() {
        return openLock(false) ;
    }

    boolean openAtomic() {
        final Set<StandardOpenOption> opts = new LinkedHashSet<>();
        boolean status ;
        opts.add(StandardOpenOption.READ);
        opts.add(StandardOpenOption.WRITE);

        // There is no CREATE option here, so the file must already exist. On Windows the file is
        // removed when the channel closes and no lock is taken; elsewhere it is locked and
        // unlinked at once, and the open channel still reaches its contents.
        if (OSUtils.isWindows()) {
            opts.add(StandardOpenOption.DELETE_ON_CLOSE);
            status = openCommon(opts) ;
        } else {
            status = openCommon(opts) && lock() &&  IOUtils.deleteFile(spec);
        }
        return status ;
    }

    byte[] read(final int size) {
        byte[] data = null;
        // The result is never null: it is empty when no channel is open, size is 0, the single
        // read call returns fewer bytes than asked, or the read fails.
        if (chan != null && size != 0) {
            data = new byte[size];
            final ByteBuffer buff = ByteBuffer.wrap(data, 0, size);
            try {
                if (chan.read(buff) != size) {
                    LOGGER.error("not all data read from file");
                    data = null;
                }
            } catch (IOException ex) {
                LOGGER.error("Failed to read from file " + name, ex);
                data = null;
            }
        }
        if (data == null) {
            data = new byte[0];
        }
        return data;
    }

    boolean write(final byte[] data) {
        final ByteBuffer buff = ByteBuffer.wrap(data, 0, data.length);
        boolean status = false ;
        if (chan != null) {
            try {
                // One write call whose byte count is not checked, so true means only that no
                // exception occurred.
                chan.write(buff);
                status = true ;
            } catch (IOException ex) {
                LOGGER.error("write to file " + name + " failed", ex);
                serious = true ;
            }
        }
        return status ;
    }

    boolean truncate() {
        boolean status = false ;
        if (chan != null) {
            try {
                chan.truncate(0L);
                status = true ;
            } catch (IOException ex) {
                LOGGER.trace("truncate of file failed", ex);
            }
        }
        return status ;
    }

    void close() {
        unlock();
        if (chan != null) {
            try {
                chan.close();
            } catch (IOException ex) {
                LOGGER.error("close of file failed", ex);
                serious = true ;
            }
            chan = null;
        }
    }

    int size() {
        int len = 0;
        if (chan != null) {
            try {
                len = (int) chan.size();
            } catch (IOException ex) {
                LOGGER.error("get of file size failed for " + name, ex);
            }
        }
        return len;
    }

    boolean lock() {
        if (chan != null) {
            try {
                // An exclusive lock on the first byte only. tryLock returns null without waiting
                // when another process holds it, while a second lock within this JVM throws
                // instead.
                lock = chan.tryLock(0L, 1L, false);
            } catch (IOException ex) {
                LOGGER.debug("Lock of file " + spec.getAbsolutePath() + " failed", ex);
            } catch ( OverlappingFileLockException ex) {  // The region is already locked within this JVM
                LOGGER.debug("Failed to lock file " + spec.getAbsolutePath() + ": Overlapping exception", ex) ;
            }
        }
        return lock != null;            
    }

    void unlock() {
        if (chan != null && lock != null) {
            try {
                lock.release();
            } catch (IOException ex) {
                LOGGER.error("release of lock failed", ex);
            }
            lock = null;
        }
    }
    
    boolean isOpen( ) { 
    	return chan != null ;
    }

}
