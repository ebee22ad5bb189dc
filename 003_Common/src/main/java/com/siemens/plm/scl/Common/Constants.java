package com.siemens.plm.scl.Common;

import java.io.File;

public final class Constants {
	
	/* Common constants */
	public static final String  LOCALHOST				= "localhost";
	public static final String  YOUR_HOSTNAME			= "YourHostname";
	public static final String  THIS_HOST				= "this_host";
	public static final String  LOCAL_IP				= "127.0.0.1";
	public static final String  SERVER					= "SERVER";
	public static final String 	VENDOR					= "VENDOR"; 
	public static final String 	FEATURE					= "FEATURE"; 
	public static final String 	INCREMENT				= "INCREMENT";
	public static final String 	LICENSE_VER				= "LICENSE_VER";
	public static final String 	LICENSE_DIR				= "LICENSE_DIR";
	public static final String 	LICENSE_FILE			= "LICENSE_FILE";
	public static final String 	LICENSE_LOG				= "LOG_FILE";
	public static final String 	LICENSE_USER			= "LICENSE_USER";
	public static 		int		ABORT_EXIT_CODE			= 996;
	public static final String 	OS_WINDOWS				= "windows";
	public static final String 	OS_HP_UX				= "hp";
	public static final String 	OS_SOLARIS				= "sun";
	public static final String 	OS_IBM_AIX				= "aix";
	public static final String 	OS_LINUX				= "linux";
	public static final String 	OS_MAC_OSX				= "mac";
	public static 	  enum 		UGSProductVersion {
		UGSv1(1,"{5ACD451F-AE53-4375-9AF5-3CF0801362DA}"),
		UGSv2(2,"{1842532D-0AD3-4470-8E32-798BB63EF496}"),
		UGSv3(3,"{26EECDC0-AD04-4BB0-9F15-5C7763933790}"),
		UGSv4(4,"{B40EED7A-63D4-4ED2-910D-9A64FF94DF22}"),
		UNDEFINED(5,"UNDEFINED");
		private final int version ;
		private final String GUID;
		public int getInt(){
			return this.version;
		}
		public String getGUID(){
			return this.GUID;
		}
		public static UGSProductVersion resolve(int version){
			for (UGSProductVersion ugs : UGSProductVersion.values()){
				if (ugs.getInt() == version){
					return ugs;
				}
			}
			return UNDEFINED;
		}
		private UGSProductVersion(int version, String GUID){
			this.version = version;
			this.GUID = GUID;
		}
	};
	/* Template constants (license resource file) */
	public static final String T_LICENSE_VERSION 	= "@" + LICENSE_VER 	+ "@";	// Template license version, resolves to a digit 
	public static final String T_LICENSE_DIRECTORY 	= "@" + LICENSE_DIR 	+ "@";	// Template license directory, resolves to full path
	public static final String T_LICENSE_FILE	 	= "@" + LICENSE_FILE	+ "@";	// Template license file, resolves to full path
	public static final String T_LICENSE_LOG	 	= "@" + LICENSE_LOG		+ "@";	// Template license debug log file, resolves to full path
	public static final String T_LICENSE_USER	 	= "@" + LICENSE_USER	+ "@";	// Template license run as user
	
	/* General installer constants */
	
	public static final String RESOURCES 			= "/resources/";				// Resources directory, used for install
	public static final String ABORT_COMMAND	 	= "abort";						// Abort command
	public static final String SCRIPT 				= "ia_script";					// Script prefix
	public static final String SCRIPT_EXTENSION 	= ".sh";						// Script extension		
	public static final String EMPTY_STRING 		= "";							// Empty string
	public static final String WIN_COMMAND 			= "cmd";						// Windows command
	public static final String WIN_ARG 				= "/c";							// Windows command argument
	public static final String UNX_COMMAND 			= getShellPathForOS();			// Unix command
	public static final String UNX_ARG 				= "-c";							// Unix command argument
	public static final int RUN_COMMAND 			= 1;							// Run command flag
	public static final int RUN_SCRIPT 				= 2;							// Run script flag
	public static final int TIMEOUT 				= 10;							// Command timeout
	public static final String WIN_VENDOR_DAEMON 	= "ugslmd.exe";					// Windows vendor daemon name
	public static final String WIN_WOW_REG_UNINSTALL_KEY	= "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
	public static final String WIN_REG_UNINSTALL_KEY		= "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
	public static final String WIN_WOW_REG_UNINSTALL_KEY_SHORT	= "HKLM\\SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
	public static final String WIN_REG_UNINSTALL_KEY_SHORT		= "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
	public static final String SPLM_REG_WIN_SERVICE_KEY 	= "HKEY_LOCAL_MACHINE\\SOFTWARE\\FLEXlm License Manager\\Siemens PLM License Server";	// Windows service key (64-bit)
	public static final String SPLM_WOW_REG_WIN_SERVICE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\FLEXlm License Manager\\Siemens PLM License Server"; // Windows service key (32-bit)
	public static final String UGS_WOW_REG_WIN_SERVICE_KEY 	= "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\FLEXlm License Manager\\UGS License Server (ugslmd)"; // Windows service key (32-bit)
	public static final String UGS_REG_WIN_SERVICE_KEY 		= "HKEY_LOCAL_MACHINE\\SOFTWARE\\FLEXlm License Manager\\UGS License Server (ugslmd)";
	public static final String PROGRAM_FILES_X86		= "Program Files (x86)";	// Program Files (x86) directory (64-bit systems)
	public static final String SPLM_SERVICE				= "Siemens PLM License Server";
	public static final String UGS_SERVICE				= "UGS License Server (ugslmd)";
	public static final String BACKUP_LICENSE_FOLDER 	= "license_backup";
	
	/* Application specific constants */
	public static final String[] UGS_UNX_FILE_NAMES 	= new String[] { "lmgrd", "lmutil", "ugs_composite.exe", "ugslicensing_reset", "ugslmd" };
	public static final Integer UGS_MAX_VERSION			= 4;
	public static final Integer SPLM_MIN_VERSION		= 5;
	public static final String[] SPLM_UNX_FILE_NAMES 	= new String[]{ "getcid", "jre", "lmgrd", "Uninstall", "install.log", "lmutil", "ugslmd", "UninstallerData" };
	public static final String[] UGS_LICENSE_FILES		= new String []{ "ugs4.lic", "ugs3.lic", "ugs2.lic", "ugs1.lic"};
	public static final String[] SPLM_WIN_FILE_NAMES	= new String []{ "jre", "UninstallerData", "HardwareKey", "getcid.exe", "install.log", "installs.exe", "lmgrd.exe", "lmtools.exe", "lmutil.exe", "ugslmd.exe", "VERSION.TXT"    } ;
	public static final String[] UGS_WIN_FILE_NAMES 	= new String[] { "lmgrd.exe", "lmtools.exe", "lmutil.exe", "ugs_composite.exe", "ugslmd.exe" };
	public static final String[] UGS_MAC_FILE_NAMES 	= new String[] { "lmgrd", "lmutil", "start_ugslicensing", "stop_ugslicensing", "ugs_composite", "ugslmd", "start_ugslicensing.ksh", "stop_ugslicensing.ksh", "ugs_composite.exe" };
	public static final String UGS_MAC_START_SCRIPT		= "start_ugslicensing";
	public static final String[] SPLM_MAC_FILE_NAMES	= new String[] { "getcid", "install.log", "lmgrd", "lmutil", "ugslmd", "Uninstall", "UninstallerData", "VERSION.TXT" };
	public static final String UGS_MAC_PLIST			= "/System/Library/LaunchDaemons/com.ugs.ugslicensing.plist";
	public static final String SPLM_MAC_PLIST				= "/System/Library/LaunchDaemons/com.siemens.splmld.plist";
	public static final String OLD_MAC_RC_SCRIPT		= "/Library/StartupItems/splmld/splmld";
	public static final String OLD_MAC_RC_DIR			= "/Library/StartupItems/splmld/";
	public static final String ISADMIN_UTIL				= "isadmin.exe";		// Windows 'isadmin.exe' utility
	public static final String IMAGES32					= "/images32/";			// Images32 directory (resources/images32)
	
	/**
	 * Returns the path of the shell to use on Unix systems: /bin/sh or /usr/bin/sh
	 * if present, plain "sh" otherwise.
	 */
	public static String getShellPathForOS(){
		if (new File("/bin/sh").exists()){
			return "/bin/sh";
		}
		if (new File("/usr/bin/sh").exists()){
			return "/usr/bin/sh";
		}
		return "sh";
	}
	
	/* Actions class constants */
	
	/**
	 * Enum containing the advanced actions that can be run in non-interactive mode
	 * All items can be resolved against the {@link AdvancedAction#toString()}  parameter
	 */
	public enum AdvancedAction {
		EXIT 		(0,"EXIT"),
		UPGRADE 	(1,"UPGRADE"),
		REPAIR 		(2,"REPAIR"), 
		REPLACE 	(3,"REPLACE"),
		UNDEFINED 	(4,"UNDEFINED");

		private final int intValue;
		private final String strValue;

		/**
		 * Returns the integer value for an action.
		 * 
		 * @return
		 *             {@link Integer} containing the value of the action
		 */
		public int getInt() {
			return this.intValue;
		}
		
		private AdvancedAction(int value, String name) {
			this.intValue = value;
			this.strValue = name;
		}

		/**
		 * Returns the name of the action
		 */
		public String toString() {
			return this.strValue;
		}
		/**
		 * Attempts to resolve an enum value by it's string index
		 * <p>
		 * If there exists no corresponding enum value, {@link AdvancedAction#EXIT} is returned
		 * 
		 * @param num
		 * @return
		 * 			{@link AdvancedAction} that corresponds to the given integer string
		 */
		public static AdvancedAction resolve(String num) {
			try{
				int value = Integer.parseInt(num);
				return resolve(value);
			}
			catch(NumberFormatException e){
				// ignored
				return AdvancedAction.EXIT;
			}
		}

		public static AdvancedAction resolve(int val) {
			for (AdvancedAction app  : AdvancedAction.values()) {
				if (app.getInt() == val) {
					return app;
				}
			}
			return AdvancedAction.EXIT;
		}
	};
}
