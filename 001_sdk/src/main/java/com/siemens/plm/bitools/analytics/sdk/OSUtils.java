package com.siemens.plm.bitools.analytics.sdk;

import java.io.File;
import java.util.Locale;

/**
 *
 * OS utilities which Java does not properly handle.
 *
 */
final class OSUtils {

    private static String OSName;
    static {
    	OSName = GeneralUtil.getSystemProperty("os.name").toLowerCase(Locale.US);
    }

    
    //
    // Is running on an MS Windows OS?
    //
    static boolean isWindows() {
        return OSName.startsWith("windows")
            || ((OSName.indexOf("win") >= 0) && ";".equals(File.pathSeparator));
    }
}
