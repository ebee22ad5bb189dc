/*
 * Supplies unit names as string constants for the unitType argument of logMetric, which puts the
 * chosen string unchanged into the metric entry; since unitType is a plain String, callers may
 * pass other names too.
 */
package com.siemens.plm.logger;

public class LogMetricUnits {
	/**
	 * Package-private constructor with an empty body; all members are static constants, so no
	 * instance is needed to use them.
	 */
	LogMetricUnits(){
		
	}
	
	//  Time units
	
	public static final String SECONDS = "Seconds";
	public static final String MICRO_SECONDS = "Microseconds";
	public static final String MILLI_SECONDS = "Milliseconds";

	//  Size units

	public static final String BYTES = "Bytes";
	public static final String KILO_BYTES = "Kilobytes";
	public static final String MEGA_BYTES = "Megabytes";
	public static final String GIGA_BYTES = "Gigabytes";
	public static final String TERA_BYTES = "Terabytes";
	public static final String BITS = "Bits";
	public static final String KILO_BITS = "Kilobits";
	public static final String MEGA_BITS = "Megabits";
	public static final String GIGA_BITS = "Gigabits";
	public static final String TERA_BITS = "Terabits";

	//  Percentage units

	public static final String PERCENT = "Percent";

	//  Count unit

	public static final String COUNT = "Count";

	//  Rate units

	public static final String BYTES_PER_SECOND = "Bytes/Second";
	/**
	 * Rate names join a size unit and Second with a slash, for example KILO_BYTES_PER_SECOND gives
	 * Kilobytes/Second.
	 */
	public static final String KILO_BYTES_PER_SECOND = "Kilobytes/Second";
	public static final String MEGA_BYTES_PER_SECOND = "Megabytes/Second";
	public static final String GIGA_BYTES_PER_SECOND = "Gigabytes/Second";
	public static final String BITS_PER_SEC = "Bits/Second";
	public static final String KILO_BITS_PER_SECOND = "Kilobits/Second";
	public static final String MEGA_BITS_PER_SECOND = "Megabits/Second";
	public static final String GIGA_BITS_PER_SECOND = "Gigabits/Second";
	public static final String TERA_BITS_PER_SECOND = "Terabits/Second";
	public static final String COUNT_PER_SECOND = "Count/Second";

	// Fall back type
	public static final String NONE = "None";
}
