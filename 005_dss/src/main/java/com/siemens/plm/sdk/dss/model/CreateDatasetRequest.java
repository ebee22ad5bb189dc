package com.siemens.plm.sdk.dss.model;

import java.io.InputStream;

/**
 * Input object for creating a dataset. The content comes from a file path or from a stream.
 */
public class CreateDatasetRequest {

	public CreateDatasetInput createInput;
	public String changeSpaceId;
	private String filePath;
	private InputStream stream;

	public CreateDatasetInput getCreateInput() {
		return createInput;
	}

	public void setCreateInput(CreateDatasetInput createInput) {
		this.createInput = createInput;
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
