package com.siemens.plm.sdk.dss.model;

/**
 * A general type definition to create.
 */
public class CreateGeneralTypeDefinition extends GeneralTypeDefinition {
}
