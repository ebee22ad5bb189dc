package com.siemens.plm.sdk.dss.model;

/**
 * A named field value of a dataset.
 */
public class Field extends Property {
}
