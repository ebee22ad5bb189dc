package com.siemens.plm.sdk.dss.model;

/**
 * A dataset type definition to create.
 */
public class CreateDatasetTypeDefinition extends DatasetTypeDefinition {
}
