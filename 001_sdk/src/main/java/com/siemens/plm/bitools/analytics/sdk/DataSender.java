/*
 * Contract for moving collected data to the Analytics server; no implementation is given here. The
 * methods describe a connect, send, disconnect sequence, where connect reports success as a
 * boolean and send takes a prepared byte array, its length and flags for compression and for batch
 * versus single-session data. setConnectTimeout takes an int whose unit each implementation
 * defines.
 */
package com.siemens.plm.bitools.analytics.sdk;

/**
 * When implemented, sets up the contract for sending the collected data
 * to the, specified requirements, BI Tools Analytics server
 */
interface DataSender
{

    /**
     * Attempts to establish a connection with the server
     * @return True if the connection was successfully established
     */
    boolean connect();

    /**
     * Attempts to terminate the connection with the server.
     */
    void disconnect();

    /**
     * Send the given data and indicate to the send mechanism whether or not the
     * data has been compressed and whether or not the data represents a batch of
     * data or whether or not it represents only the data of a session.
     * @param data The data to send to the server
     * @param dataLen The size of the data to be sent
     * @param compressed Tells the send mechanism whether or not the data has
     * been compressed
     * @param batch Tells the send mechanism whether or not the data represents
     * a batch of data or whether or not it represents only the data of a
     * session.
     * @return Returns the result of the send
     */
    boolean send(final byte[] data, final int dataLen, final boolean compressed, final boolean batch);

    /**
     * No contract is written for this method; what the returned string holds, and whether it may
     * be null, is left to each implementation.
     */
    String getFromServer();

    /**
     * Sets the length of time to wait for a successful connection to be
     * established
     * @param timeout The time to wait
     */
    void setConnectTimeout(int timeout);

}
