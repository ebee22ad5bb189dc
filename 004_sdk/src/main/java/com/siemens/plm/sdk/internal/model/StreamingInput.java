package com.siemens.plm.sdk.internal.model;

import java.io.InputStream;

/**
 * The interface for Operations models for streaming
 */
public interface StreamingInput {

    /**
     * Gets the length of the content
     * @return content length
     */
    public int getContentLength();

    /**
     * Sets the length of the content
     * @param contentLength Content length
     */
    public void setContentLength(int contentLength);


    /**
     * Get the type of content
     * @return Type of content
     */
    public String getContentType();


    /**
     * Sets the type of content
     * @param contentType Type of content
     */
    public void setContentType(String contentType);

    /**
     * Gets the actual stream with the content
     * @return Actual content stream
     */
    public InputStream getStream();

    /**
     * Sets the actual stream with the content
     * @param inputStream Actual content stream
     */
    public void setStream(InputStream inputStream);
}
