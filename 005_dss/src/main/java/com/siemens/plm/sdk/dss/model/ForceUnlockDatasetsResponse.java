package com.siemens.plm.sdk.dss.model;

/**
 * The outcome of a force unlock for one dataset.
 */
public class ForceUnlockDatasetsResponse extends DatasetStatusResponse {
}
