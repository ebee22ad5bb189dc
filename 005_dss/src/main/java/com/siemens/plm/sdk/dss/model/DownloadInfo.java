/*
 * Mutable download settings (type, index, start position and size), each given a default so a new
 * instance is usable without any setter calls.
 */
package com.siemens.plm.sdk.dss.model;

public class DownloadInfo {

    public DownloadType type=DownloadType.Chunk;

    public DownloadType getType() {
        return type;
    }

    public void setType(DownloadType type) {
        this.type = type;
    }

    public int index=0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * from is a long, so it can go past Integer.MAX_VALUE (2,147,483,647), unlike the int fields
     * index and nBytes.
     */
    public long from=0L;

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    /**
     * The default is 2 * 1024 * 1024 = 2,097,152.
     */
    public int nBytes=2* 1024*1024;

    public int getnBytes() {
        return nBytes;
    }

    public void setnBytes(int nBytes) {
        this.nBytes = nBytes;
    }
}//end of class
