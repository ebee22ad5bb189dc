/*
 * Reports whether another page of bulk dataset results is available.
 */
package com.siemens.plm.sdk.dss.model;

/**
 * DSS bulk dataset API response.
 */
public class BulkDatasetApiResponse<T> {
	/**
	 * Starts false, so a response that never sets it reads as the last page.
	 */
	public Boolean NextPageAvailable = false;
	public Boolean getNextPageAvailable() { return this.NextPageAvailable; };
	public void setNextPageAvailable(Boolean nextPageAvailable) { this.NextPageAvailable=nextPageAvailable; };
}
