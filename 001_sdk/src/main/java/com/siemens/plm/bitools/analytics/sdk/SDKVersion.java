/*
 * Exposes the SDK's fixed version string through a static accessor.
 */
package com.siemens.plm.bitools.analytics.sdk;

public class SDKVersion {
    private static final String V = "4.8.4.8751221";

	SDKVersion() {
	}

    public static String get() {
        return V;
    }

}
