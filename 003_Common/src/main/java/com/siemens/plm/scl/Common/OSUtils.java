/*
 * Reports the current operating system from the os.name property, which is read once at class load
 * and lowercased with Locale.US so the checks do not depend on the default locale.
 */
package com.siemens.plm.scl.Common;

import java.io.File;
import java.util.Locale;

public final class OSUtils {


	private static String OSName = System.getProperty("os.name").toLowerCase(Locale.US);
	
	public static boolean isOSWindows() {
		boolean isWindows = false;
		if (OSName.startsWith(Constants.OS_WINDOWS)){//windows
			isWindows = true;
		} else if (OSName.indexOf("win") >= 0 && File.pathSeparator.equals(";")){//windows
			isWindows = true;
		}
		return isWindows;
	}
	
	public static boolean isOSLinux() {
		return OSName.startsWith(Constants.OS_LINUX);
	}
	
	public static boolean isOSHP() {
		return OSName.startsWith(Constants.OS_HP_UX);
	}

	public static boolean isOSIBM() {
		return OSName.startsWith(Constants.OS_IBM_AIX);
	}

	public static boolean isOSSolaris() {
		return OSName.startsWith(Constants.OS_SOLARIS);
	}
	
	public static String getCurrentOS() {
		return OSName;
	}
}
