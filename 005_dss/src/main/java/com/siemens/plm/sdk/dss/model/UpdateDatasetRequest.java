package com.siemens.plm.sdk.dss.model;

import java.io.InputStream;

/**
 * Input object for updating a dataset version. The content comes from a file path or from a stream.
 */
public class UpdateDatasetRequest {

	public UpdateDatasetInput updateInput;
	public String changeSpaceId;
	private String filePath;
	private InputStream stream;
	private String versionId;

	public UpdateDatasetInput getUpdateInput() {
		return updateInput;
	}

	public void setUpdateInput(UpdateDatasetInput updateInput) {
		this.updateInput = updateInput;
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

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
}
