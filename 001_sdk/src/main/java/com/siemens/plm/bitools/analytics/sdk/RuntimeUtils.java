/*
 * Reports whether the running JVM is Java 8 or newer by parsing the java.version property.
 */
package com.siemens.plm.bitools.analytics.sdk;

final class RuntimeUtils {

    static boolean isJava8Plus() {
        int major = 0;
        int minor = 0;

        final String orig = System.getProperty("java.version");
        final String[] parts = orig.split("\\.");

        // Dotted forms like 1.7.0 are judged by the minor number (7 gives false, 8 gives true); a
        // leading number above 1, as in 11.0.2, gives true.
        if (parts.length > 1) {
            try {
                major = Integer.parseInt(parts[0]);
            } catch (Exception e) {
                return true;
            }

            try {
                minor = Integer.parseInt(parts[1]);
            } catch (Exception e) {
                return true;
            }

            if (major > 1) {
                return true;
            } else if (minor > 7) {
                return true;
            }
        } else {
            // A single number such as 17 gives true when above 1; any unparseable part, such as
            // 9-ea, is taken as a newer runtime and gives true.
            try {
                major = Integer.parseInt(parts[0]);
            } catch (Exception e) {
                return true;
            }

            if (major > 1) {
                return true;
            }
        }

        return false;
    }

}
