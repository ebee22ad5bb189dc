/*
 * Holds the rules for one queried field: the SAN tag its value maps to, an optional list of
 * rejected values, and whether the value is a byte count to be reformatted. validateField applies
 * the filter first, then the optional formatting. It returns a two-element tag/value pair, or an
 * empty array when the value is filtered out, does not parse as a long, or formats to an empty
 * string.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WMIFieldInfo class<BR>
 * <BR>
 * Meta-data of all items needed for the wmic query
 */
public class WMIFieldInfo {

	/** Logger reference */
	private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");

	/** Flag indicating byte array needs format for this field */
	boolean formatBytesAsString = false;

	/** Entity code for the SAN value */
	private String sanTag;

	/** List of not allowed values can be provided to static data */
	private List<String> filterValues = null;

	/**
	 * Constructor used w/o filter list
	 * 
	 * @param doFormat  - Does value need to be formatted like a Byte value
	 * @param entCode   - Entity code for the field value
	 */
	WMIFieldInfo( final boolean doFormat, final String entCode ) {
		// A null filter list means no value is rejected by filtering.
		this( doFormat, entCode, null );
	}

	/**
	 * Constructor, for WMIC field, keeps track of meta-data needed for the
	 * collection of data via the WMIC query. This also can keep filter data
	 * for field if that is required.
	 *
	 * @param doFormat  - Does value need to be formatted like a Byte value
	 * @param entCode   - Entity code for the field value
	 * @param filters   - List of not allowed values
	 */
	WMIFieldInfo( final boolean doFormat, final String entCode, final List<String> filters ) {
		this.formatBytesAsString = doFormat;
		this.sanTag = entCode;
		this.filterValues = filters;
	}

	/**
	 * Validator method
	 * 
	 * @param value     - Field value
	 * 
	 * @return String[] - String array of 2 values the SAN key string, value 
	 */
	String[] validateField( final String value ) {

		// If filters exist and matched return an empty array, value is not wanted
		if ( (filterValues != null) && filterValues.contains( value ) ) {
			// An empty array is the rejection signal; WMIQueryInfo tests for length zero.
			return new String[0];
		}

		String[]	pair = new String[2];
		pair[0] = sanTag;
		boolean goodVal = false;

		if ( formatBytesAsString ) {
			try {
				// For example "1024" parses to 1024 and goes to the formatter; a non-numeric or
				// decimal string such as "1.5" throws and is handled below.
				long lVal = Long.parseLong( value );
				//A scenario where no value for Memory is obtained, in that case we are neglecting the value
				//otherwise it adds 0 MB in middleware that is of no use.
				String tmpStr = GeneralUtil.formatBytesAsString( lVal );

				// An empty formatted result leaves goodVal false, so the pair is discarded below.
				if( !(tmpStr.isEmpty()) ) {
					pair[1] = tmpStr;
					goodVal = true;
				}

			} catch(NumberFormatException nfe ) {
				// Treat as did not parse
				LOGGER.debug( "Failed to parse string = " + value + " to long." + nfe.getMessage()  );
			}
		} else {
			// Without formatting, any value that passed the filter is returned unchanged.
			pair[1] = value;
			goodVal = true;
		}

		if ( goodVal ) {
			return pair;
		} else {
			// A half-filled pair is never returned; callers see either a full pair or an empty
			// array.
			return new String[0];
		}
	}

}
