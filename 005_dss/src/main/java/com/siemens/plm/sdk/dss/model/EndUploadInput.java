/*
 * Carries the upload id, file key, total length and list of uploaded part keys as one JSON body;
 * null strings and a null list are omitted, and unknown properties are ignored when reading.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.List;

/**
 * Input to end a multipart upload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EndUploadInput {

	private String uploadId;
	private String fileKey;
	/**
	 * Primitive long, so NON_NULL never drops it: an unset value is still sent as 0.
	 */
	private long fileLength;
	private List<UploadedKey> uploadedKeys;

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public List<UploadedKey> getUploadedKeys() {
		return uploadedKeys;
	}

	public void setUploadedKeys(List<UploadedKey> uploadedKeys) {
		this.uploadedKeys = uploadedKeys;
	}
}
