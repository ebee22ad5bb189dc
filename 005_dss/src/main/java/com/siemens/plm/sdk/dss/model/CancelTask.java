package com.siemens.plm.sdk.dss.model;

/**
 * Shared by the parts of one chunked upload: set when a part has failed for good.
 */
public class CancelTask {

	private volatile boolean cancel;

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
