package com.siemens.plm.sdk.dss.model;

/**
 * A dataset type definition to update.
 */
public class UpdateDatasetTypeDefinition extends DatasetTypeDefinition {
}
