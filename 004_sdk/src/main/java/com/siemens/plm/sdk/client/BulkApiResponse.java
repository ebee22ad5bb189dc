package com.siemens.plm.sdk.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.siemens.plm.sdk.client.errors.ErrorInfo;

import java.util.List;

/**
 * Response of a call that acts on many items: the items that succeeded and an error for each one that failed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BulkApiResponse<T> {

	private List<T> data;
	private List<ErrorInfo> errors;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public List<ErrorInfo> getErrors() {
		return errors;
	}

	public void setErrors(List<ErrorInfo> errors) {
		this.errors = errors;
	}
}
