package com.siemens.plm.sdk.dss.model;

/**
 * The event types a notification configuration subscribes to.
 */
public enum EventNotificationType {


    /** The CREATED_DATASET. */
    CREATED_DATASET,
    /** The UPDATED_DATASET. */
    UPDATED_DATASET,
    /** The DELETED_DATASET. */
    DELETED_DATASET,
    /** The UPLOADED_FILE. */
    UPLOADED_FILE,
    /** The CREATED_DERIVED. */
    CREATED_DERIVED,
    /** The PURGED_DATASET. */
    PURGED_DATASET
}
