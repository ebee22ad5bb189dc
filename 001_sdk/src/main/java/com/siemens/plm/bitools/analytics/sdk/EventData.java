/*
 * Holds one event value in one of four shapes, tagged by an EventDataType: a string, a number, a
 * list of strings or a list of key/value maps. The constructor fixes the tag, and each add method
 * appends only when the tag matches its shape, so calls meant for another shape are ignored.
 * estimateLength gives a rough serialized size. equals and toString handle strings by their text
 * and every other tag by its number.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventData
{
    private static final Logger logger = LoggerFactory.getLogger("SanLogger");

    private EventDataType dataType;
    private String        strData;
    private double        numData;
    private List<String>  strArrayData = new ArrayList<String>();
    private List<Map<String, String>> mapArrayData = new ArrayList<Map<String, String>>();

    EventData(String newStrData)
    {
        setStrData(newStrData);
        dataType = EventDataType.EVNT_DATA_TYPE_STR;
    }

    EventData(double newNumData)
    {
        setNumData(newNumData);
        dataType = EventDataType.EVNT_DATA_TYPE_NUM;
    }

    /**
     * Sets only the tag; strData stays null and numData stays 0, so the list shapes are filled
     * afterwards through the add methods.
     */
    EventData(EventDataType newDataType)
    {
        dataType = newDataType;
    }

    /**
     * Each non-empty argument becomes one entry under a std- key, and a call with all three
     * arguments empty adds nothing; ("a", "", "m") adds one map holding std-Loc and std-Meta.
     */
    void addTraceItem(String loc, String lib, String msg)
    {
        if (dataType == EventDataType.EVNT_DATA_TYPE_MAP_ARRAY)
        {
            Map<String, String> map = new HashMap<String, String>();
            if (!loc.isEmpty())
            {
                map.put(ClientConstants.SAN_TAG_STD_LOC, loc);
            }
            if (!lib.isEmpty())
            {
                map.put(ClientConstants.SAN_TAG_STD_LIB, lib);
            }
            if (!msg.isEmpty())
            {
                map.put(ClientConstants.SAN_TAG_STD_META, msg);
            }
            if (!map.isEmpty())
            {
                mapArrayData.add(map);
            }
        }
    }

    /**
     * Copies the queue's elements in iteration order and leaves the queue itself unchanged.
     */
    void addStringArray(Queue<String> queue)
    {
        if(dataType == EventDataType.EVNT_DATA_TYPE_STR_ARRAY)
        {
            for(String ev : queue){
                strArrayData.add(ev);
                logger.trace("Added queued place or command '{" + ev + "}' to Error event");
            }
        }
    }

    String getStrData()
    {
        return strData;
    }

    void setStrData(String strData)
    {
        this.strData = strData;
    }

    double getNumData()
    {
        return numData;
    }

    /**
     * Returns the field itself, so changes a caller makes to the list alter this value.
     */
    List<Map<String, String>> getMapArrayData()
    {
        return mapArrayData;
    }

    List<String> getStrArrayData()
    {
        return strArrayData;
    }

    void setNumData(double numData)
    {
        this.numData = numData;
    }

    EventDataType getDataType()
    {
        return dataType;
    }

    /**
     * Adds a fixed overhead per item to the text lengths. "abc" gives 5, numbers below 1000 give 5
     * and larger ones 10, and the strings ["ab","c"] give 3+5+4=12. One map {std-Loc:"x"} gives
     * 3+3+6+7+1=20, and the invalid tag gives 0.
     */
    int estimateLength()
    {
        int estimatedSize = 0;

        if(dataType == EventDataType.EVNT_DATA_TYPE_STR)
        {
            estimatedSize = strData.length() + 2;
        }
        else if(dataType == EventDataType.EVNT_DATA_TYPE_NUM)
        {
            estimatedSize = (numData < 1000) ? 5 : 10;
        }
        else if(dataType == EventDataType.EVNT_DATA_TYPE_STR_ARRAY)
        {
            estimatedSize = 3;
            for(int i=0; i<strArrayData.size(); i++)
            {
                estimatedSize += 3;
                estimatedSize += strArrayData.get(i).length();
            }
        }
        else if (dataType == EventDataType.EVNT_DATA_TYPE_MAP_ARRAY)
        {
            estimatedSize = 3;
            for(Map<String, String> map : mapArrayData)
            {
                estimatedSize += 3;
                for (Map.Entry<String, String> entry : map.entrySet())
                {
                    estimatedSize += 6;
                    estimatedSize += entry.getKey().length();
                    estimatedSize += entry.getValue().length();
                }
            }
        }

        return estimatedSize;
    }

    @Override
    public String toString()
    {
        if(dataType == EventDataType.EVNT_DATA_TYPE_STR)
        {
            return strData;
        }
        else
        {
            return Double.toString(numData);
        }
    }

    /**
     * Values with different tags are never equal. Strings compare exactly, while numbers and both
     * list shapes compare only numData through GeneralUtil.isAlmostEqual.
     */
    @Override
    public boolean equals(Object data)
    {
        EventData d = (EventData)data;

        if ((d == null) || (dataType != d.dataType))
        {
            return false;
        }
        else if(dataType == EventDataType.EVNT_DATA_TYPE_STR)
        {
            return strData.equals(d.strData);
        }
        else
        {
            return GeneralUtil.isAlmostEqual(numData,d.numData);
        }
    }
}
