package com.siemens.plm.sdk.dss.model;

/**
 * The Enum Status.
 */
public enum Status {

    /** The success. */
    Success,
    /** The failed. */
    Failed,
    /** The partialsuccess. */
    PartialSuccess
}
