package com.siemens.plm.sdk.dss.model;

/**
 * The Class UpdateDatasetInput.
 *
*/
public class UpdateDatasetInput extends CreateDatasetInput{
}
