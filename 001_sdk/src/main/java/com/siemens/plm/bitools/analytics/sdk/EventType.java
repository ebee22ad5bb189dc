/*
 * Enumerates the record kinds, with UNKNOWN as the last constant.
 */
package com.siemens.plm.bitools.analytics.sdk;

enum EventType
{
    PLACE,
    EVENT,
    PROD_ENV_MAP,
    PROD_ENV_LIST,
    COMMAND,
    ERROR,
    PII_EVENT,
    UNKNOWN
}
