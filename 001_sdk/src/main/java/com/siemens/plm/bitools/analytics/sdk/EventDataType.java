/*
 * Tags which field of an EventData value holds its content.
 */
package com.siemens.plm.bitools.analytics.sdk;

public enum EventDataType
{
    EVNT_DATA_TYPE_INVALID,
    EVNT_DATA_TYPE_STR,
    EVNT_DATA_TYPE_NUM,
    EVNT_DATA_TYPE_STR_ARRAY,
    EVNT_DATA_TYPE_MAP_ARRAY
}
