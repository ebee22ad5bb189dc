/*
 * Parses and orders version strings made of four dotted parts, such as 10.2.0.5. Only the
 * constructor sets the four integer fields, so a Version does not change once it is built. equals,
 * hashCode and compareTo all read the same four fields, so equal objects compare as 0. Parse
 * failures and comparison with null raise the inner VersionParseException, which is unchecked
 * because it extends IllegalArgumentException.
 */
package com.siemens.plm.scl.Common;

public class Version implements Comparable<Version> {

	private int majorVersion = 0;
	private int minorVersion = 0;
	private int maintenanceVersion = 0;
	private int buildNumber = 0;

	public String toString() {
		return this.majorVersion + "." + this.minorVersion + "."
				+ this.maintenanceVersion + "." + this.buildNumber;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.buildNumber;
		result = prime * result + this.maintenanceVersion;
		result = prime * result + this.majorVersion;
		result = prime * result + this.minorVersion;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Version other = (Version) obj;
		if (this.buildNumber != other.buildNumber)
			return false;
		if (this.maintenanceVersion != other.maintenanceVersion)
			return false;
		if (this.majorVersion != other.majorVersion)
			return false;
		if (this.minorVersion != other.minorVersion)
			return false;
		return true;
	}

	public int getMajorVersion() {
		return this.majorVersion;
	}

	public int getMinorVersion() {
		return this.minorVersion;
	}

	public int getMaintenenaceVersion() {
		return this.maintenanceVersion;
	}

	public int getBuildNumber() {
		return this.buildNumber;
	}

	@Override
	public int compareTo(Version o) {
		if (o == null) {
			throw new VersionParseException("Cannot compare with null");
		}
		if (this.majorVersion > o.majorVersion) {
			return 1;
		}
		if (this.majorVersion < o.majorVersion) {
			return -1;
		}

		if (this.minorVersion > o.minorVersion) {
			return 1;
		}
		if (this.minorVersion < o.minorVersion) {
			return -1;
		}

		if (this.maintenanceVersion > o.maintenanceVersion) {
			return 1;
		}
		if (this.maintenanceVersion < o.maintenanceVersion) {
			return -1;
		}

		if (this.buildNumber > o.buildNumber) {
			return 1;
		}
		if (this.buildNumber < o.buildNumber) {
			return -1;
		}
		return 0;

	}

	/**
	 * Surrounding whitespace is trimmed before splitting on dots, and exactly four parts are
	 * required, so 1.2.3 and 1.2.3.4.5 both fail. Each part goes through Integer.parseInt, so a
	 * signed part such as -1 is accepted, while 1..2.3 splits into four parts whose empty second
	 * part fails as a non-integer.
	 */
	public Version(String version) throws VersionParseException {
		if (version == null) {
			throw new VersionParseException("Version is null");
		}

		String[] vArray = version.trim().split("\\.");
		if (vArray.length != 4) {
			throw new VersionParseException("Wring version format: " + version
					+ ", should be x.x.x.x");
		}
		try {
			this.majorVersion = Integer.parseInt(vArray[0]);
			this.minorVersion = Integer.parseInt(vArray[1]);
			this.maintenanceVersion = Integer.parseInt(vArray[2]);
			this.buildNumber = Integer.parseInt(vArray[3]);
		} catch (NumberFormatException ne) {
			throw new VersionParseException("Error parsing version String: "
					+ version + ", expect integers");
		}

	}

	/**
	 * Because it is a non-static inner class, it can only be created with an enclosing Version
	 * instance, as the constructor and compareTo do.
	 */
	public class VersionParseException extends IllegalArgumentException {

		VersionParseException(String details) {
			super(details);
		}

	}

}
