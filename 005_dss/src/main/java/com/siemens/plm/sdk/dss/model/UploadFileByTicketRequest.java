package com.siemens.plm.sdk.dss.model;

import java.io.InputStream;

/**
 * Input object for uploading a file with an upload ticket. The content comes from a file path or from a stream.
 */
public class UploadFileByTicketRequest {

	private UploadFileInput uploadFileInput;
	public String changeSpaceId;
	private String filePath;
	private InputStream stream;

	public UploadFileInput getUploadFileInput() {
		return uploadFileInput;
	}

	public void setUploadFileInput(UploadFileInput uploadFileInput) {
		this.uploadFileInput = uploadFileInput;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public InputStream getStream() {
		return stream;
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
	}
}
