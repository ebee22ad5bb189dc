package com.siemens.plm.sdk.dss.model;

public enum Effect {
    Permit,
    Deny;
}//end of enum
