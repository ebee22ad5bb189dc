package com.siemens.plm.sdk.dss.model;

/**
 * The outcome of a delete for one dataset.
 */
public class DeleteDatasetResponse extends DatasetStatusResponse {
}
