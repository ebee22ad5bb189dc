package com.siemens.plm.sdk.dss.model;

public enum DownloadType {

        Chunk,
        Range;
}//end of enum
