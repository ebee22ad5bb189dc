/*
 * Gathers a download's body stream with details such as lengths, checksums, ETag, cache control
 * and the HTTP status code. Unlike the JSON models beside it, it carries no Jackson annotations.
 * Its getter hands back the same stream object each time, so whoever reads it consumes the body.
 */
package com.siemens.plm.sdk.dss.model;

import java.io.InputStream;

/**
 * The content and headers of a file download.
 */
public class DownloadFileResponse {

	private InputStream stream;
	/**
	 * Boxed Long, as is contentLength, so null stays distinct from a length of 0 when no value was
	 * set.
	 */
	private Long fileLength;
	private String filename;
	private String fileMd5;
	private String md5;
	private Long contentLength;
	private String etag;
	private String cacheControl;
	/**
	 * Primitive, so it reads 0 until set rather than null.
	 */
	private int statusCode;

	public InputStream getStream() {
		return stream;
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
	}

	public Long getFileLength() {
		return fileLength;
	}

	public void setFileLength(Long fileLength) {
		this.fileLength = fileLength;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public Long getContentLength() {
		return contentLength;
	}

	public void setContentLength(Long contentLength) {
		this.contentLength = contentLength;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public String getCacheControl() {
		return cacheControl;
	}

	public void setCacheControl(String cacheControl) {
		this.cacheControl = cacheControl;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
