package com.siemens.plm.sdk.dss.model;

/**
 * A general type definition to update.
 */
public class UpdateTypeDefinition extends GeneralTypeDefinition {
}
