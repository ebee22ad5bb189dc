/*
 * Mutable holder for four string settings (install location, major version, display name and
 * license file), each read and written through a plain getter and setter with no checks, so a
 * field stays null until its setter is called.
 */
package com.siemens.plm.scl.Common;

public class AdvancedActionParameters {
	private String installLocaltion;
	private String majorVersion;
	private String displayName;
	private String licenseFile;

	public String getInstallLocaltion() {
		return installLocaltion;
	}

	public void setInstallLocaltion(String installLocaltion) {
		this.installLocaltion = installLocaltion;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLicenseFile() {
		return licenseFile;
	}

	public void setLicenseFile(String licenseFile) {
		this.licenseFile = licenseFile;
	}

	public String getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(String majorVersion) {
		this.majorVersion = majorVersion;
	}
}
