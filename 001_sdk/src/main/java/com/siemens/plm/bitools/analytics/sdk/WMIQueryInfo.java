/*
 * Builds a WQL SELECT statement from the field names of a meta-data map and later turns the
 * script's text output back into per-object maps keyed by SAN tag. The constructor records field
 * order in queryFields, which the script builder reads, so the map's iteration order sets the
 * column order of both query and script. validateItems expects one object per CRLF-separated line,
 * with key=value fields separated by pipes. Each field is checked through isValid and the matching
 * WMIFieldInfo, and one rejected field discards its whole object.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * WMIQueryInfo class<BR>
 * <BR>
 * Class using field meta-data to form the WMIC query so that it can be executed
 * and results validated ahead of being put into SAN format.<BR>
 * WMIFieldInfo class used here internally.
 */
public class WMIQueryInfo {

	/** WMIC query string */
	private String wmiQuery;

	/** Meta-data defining field actions */
	private Map<String, WMIFieldInfo> fieldInfoMap = null;

	/** List of fields needed for the query */
	private List<String> queryFields = new ArrayList<>();

	/**
	 * Constructor to create query object needs the wmi query class, for static
	 * data retrieval a filter list could be used if a certain field is a hit or
	 * miss, does not have to be queried.
	 * 
	 * @param wmiClass     - Namespace to be used
	 * @param fieldInfoMap - Field meta-data
	 */
	WMIQueryInfo( final String wmiClass, final Map<String, WMIFieldInfo> fieldInfoMap ) {
		// The map is kept by reference and consulted again during validation.
		this.fieldInfoMap = fieldInfoMap;
		StringBuilder querySb = new StringBuilder();
		querySb.append( "SELECT " );
		boolean doComma = false;

		// For fields A and B and class C this yields "SELECT A,B FROM C".
		Iterator<Entry<String, WMIFieldInfo>> itTor = fieldInfoMap.entrySet().iterator();
		while ( itTor.hasNext() ) {
			Entry<String, WMIFieldInfo> entry = itTor.next();
			String field = entry.getKey();

			// The comma goes before every field except the first, so no trailing comma is written.
			if ( doComma ) {
				querySb.append( "," );
			} else {
				doComma = true;
			}
			querySb.append( field );
			queryFields.add( field );
		}

		querySb.append( " FROM " );
		querySb.append( wmiClass );
		wmiQuery = querySb.toString();
	}

	/**
	 * Returns the query built from the field names and the WMI class.
	 *
	 * @return String WMI query.
	 */
	String getWMIQuery() {
		return this.wmiQuery;
	}

	/**
	 * Method returns list of fields needed to be properly parsed.
	 *
	 * @return List
	 */
	List<String> getQueryFields() {
		return queryFields;
	}

	/**
	 * Method parses WMI data and creates list of valid objects with each
	 * getting a list of key value pair strings.
	 * 
	 * @param wmiData  - WMI Data string resulting from WMIC command execution
	 * 
	 * @return List<Map<String, String>> List of WMI objects
	 */
	List<Map<String, String>> validateItems( final String wmiData ) {
		List<Map<String, String>> dataList = new ArrayList<>();
		// Trimming drops leading and trailing line breaks; an empty input still yields one empty
		// item, which produces no map.
		String[] items = wmiData.trim().split( "\r\n" );

		for ( int i = 0; i < items.length; i++ ) {
			Map<String, String> tmpObj = new LinkedHashMap<>();
			String[] fields = items[i].split( "\\|" );

			for ( int j = 0; j < fields.length; j++ ) {
				String pair = fields[j];

				// Empty segments come from the bare pipe the script writes for a null field and
				// are skipped, so a missing field does not reject the object.
				if ( !pair.isEmpty() ) {
					// Only the text between the first and second "=" is kept as the value;
					// "Name=a=b" gives value "a".
					String[] parts = pair.split( "=" );
					String key = parts[0];
					// A field with an empty value has no part after "="
					String val = parts.length > 1 ? parts[1] : "";
					String[] sanPair = isValid( key, val );

					if ( sanPair.length == 0 ) {
						// must be good clean all if mal-formed or bad data
						// at all
						tmpObj.clear();
						// Breaking stops further fields from refilling the cleared map, so the
						// object is not added.
						break;
					} else {
						// Keys are SAN tags, not field names, so two fields mapped to the same tag
						// overwrite each other, the later one winning.
						tmpObj.put( sanPair[0], sanPair[1] );
					}
				}
			}

			if ( !tmpObj.isEmpty() ) {
				dataList.add( tmpObj );
			}

		}

		return dataList;
	}

	/**
	 * Method validates a field and maps it to the SAN key and value.
	 *
	 * @param key     - Field key used
	 * @param val     - Field value to process
	 * 
	 * @return String[] - SAN key and value, or an empty array if not valid
	 */
	private String[] isValid( final String key, final String val ) {

		// An unknown key, or an empty key or value, returns an empty array, which makes
		// validateItems drop the whole object.
		if ( !(key.isEmpty() || val.isEmpty()) && fieldInfoMap.containsKey( key ) ) {
			return fieldInfoMap.get( key ).validateField( val );
		} else {
			// Needs to be ignored so an empty array is returned
			return (new String[0]);
		}
	}
}
