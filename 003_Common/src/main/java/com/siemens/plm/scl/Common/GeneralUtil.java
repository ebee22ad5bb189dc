package com.siemens.plm.scl.Common;

import com.siemens.plm.scl.Exceptions.OSNotSupportedException;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.OS;

public final class GeneralUtil {

	static String installerUI=null;
	private static Pattern pattern=		Pattern.compile("\\$([^\\$]+)\\$");
	private static Matcher matcher;
	
	/**
	 * Check if string is not null and non empty
	 */
	public static boolean isDefined(String s){
		return s != null && s.trim().length() != 0;
	}
	
	private static String getInstallerUI(VariableAccess installerVars){
		if (null == installerUI){
			installerUI= installerVars.substitute("$INSTALLER_UI$");		
		}
		return installerUI;
	}
	
	public static boolean isSilent(VariableAccess installerVars) {
		return getInstallerUI(installerVars).equalsIgnoreCase("SILENT");
	}

	public static boolean isConsole(VariableAccess installerVars) {
		return getInstallerUI(installerVars).equalsIgnoreCase("CONSOLE");
	}

	public static boolean isGUI(VariableAccess installerVars) {
		return getInstallerUI(installerVars).equalsIgnoreCase("SWING");
	}

	public static String getSelectedLicenseFile(VariableAccess installerVars){
		boolean console = isConsole(installerVars);
		boolean silent = isSilent(installerVars);
		String licenseFile = null;
		if (console){
			licenseFile = installerVars.substitute("$CONSOLE_LIC_FILE$");
		}
		else if (silent){
			licenseFile = installerVars.substitute("$USER_SELECTED_LICENSE_FILE$");
			if (isDefined(licenseFile)){
				// do nothing
			}
			else {
				if (isDefined(installerVars.substitute("$OLD_LIC_FILE$"))){
					licenseFile = installerVars.substitute("$OLD_LIC_FILE$");
				}
				else {
					licenseFile =	installerVars.substitute("$DEFAULT_LICENSE_DIR$") + 
							installerVars.substitute("$/$") + 
							installerVars.substitute("$DEFAULT_LICENSE_FILE$") ;
				}
			}
		}
		else {
			licenseFile =	installerVars.substitute("$PATH_OF_SELECTED_FILE$") + 
					installerVars.substitute("$USER_SELECTED_FILE$");
		}
		// In all non gui modes remove quotes
		if ((console || silent) && (licenseFile != null)){
			licenseFile = licenseFile.replaceFirst("^\\\"", "").replaceFirst("\\\"$", "");
		}
		
		return licenseFile;
	}

	public static String processIAVariable(String strVarExpression, VariableAccess installerVars, InstallLogger logger) {
		int start = 0;
		List<String> variables = new ArrayList<String>();
		matcher = pattern.matcher(strVarExpression);
		while (matcher.find(start)) {
			String variable = matcher.group();
			start = strVarExpression.indexOf(variable, start) + variable.length();
			variables.add(variable.trim());
		}
		for (String variable : variables) {
			if (variable.matches("^\\$(?:[A-Za-z0-9_]+)*\\$$")) {
				final String val = installerVars.substitute(variable);
				if (val.length() > 0) {
					strVarExpression = strVarExpression.replace(variable, val);
				}
				else {
					if (null != logger){
						logger.logWarning("IA variable could not be evaluated", "IA variable "+ variable + " could not be evaluated", null);
					}
				}
			}
		}
		return strVarExpression;
	}

	/**
	 * Process filename spaces for URI exceptions
	 *  
	 * @param fileName
	 * 			Filename to process
	 * @return
	 * 			Processed filename
	 */
	public static String processFileNameSpaces(String fileName){
		return fileName.replaceAll("\\s","\\\\ ");
	}

	/**
	 * Checks if a given populated installer variable is strictly set to 1, thus true.
	 * This is safe to use only after IA variable form evaluation (e.g. actions after form)
	 * 
	 * @param var
	 * 			Installer variable.
	 * @return
	 * 			True if variable if a form has been executed, thus, has a value of 1,
	 * 			false otherwise
	 */
	public static boolean isSet(String var){
		boolean ret = false;
		// form variables are matched to strings
		if (var.trim().equals("1")){
			ret = true;
		}
		else{
			ret = Boolean.parseBoolean(var);
		}
		return ret;
	}
	
	public static String removeQuotes(String input){
		if( input.startsWith("\"") && input.endsWith("\"")){
			return input.substring(1, input.length()-1);
		} else {
			return input;
		}
	}
	
	/**
	 * Converts a stack trace to string.
	 * 
	 * @param elements
	 * 			StackTraceElement array
	 * @return
	 * 			String containing one stack trace element per line
	 */
	public static String stackTraceToString (StackTraceElement[] elements){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		for (StackTraceElement e : elements) {
			pw.println(e);
		}
		return sw.toString();
	}
	
	/**
	 * Checks if current install is run under admin privileges
	 * 
	 * @param installerVars
	 * @return
	 * @throws OSNotSupportedException
	 */
	public static boolean isAdministrator(VariableAccess installerVars) throws OSNotSupportedException{
		if (!OS.isFamilyWindows()){
			throw new OSNotSupportedException("Only supported in Windows");
		}
		InputStream binary = null;
		FileOutputStream os = null;
		int buffer;
		byte[] buf = new byte[1024];
		int exitValue = 1;
		try{
			binary = ScriptRunner.class.getResourceAsStream(Constants.IMAGES32 + Constants.ISADMIN_UTIL);
			String outfile = installerVars.substitute("$INSTALLER_TEMP_DIR$");
			os = new FileOutputStream(outfile + "/" + Constants.ISADMIN_UTIL);
			while ((buffer = binary.read(buf)) != -1)
				os.write(buf, 0, buffer);
		}
		catch (IOException e){
			// ignore
		}
		finally{
			try {
				if (binary != null) binary.close();
				if (os != null) os.close();
			} catch (IOException e) {
				// ignore
			}
		}
		File check = new File(installerVars.substitute("$INSTALLER_TEMP_DIR$") + "/" +Constants.ISADMIN_UTIL);
		if (check.isFile()){
			CommandLine cmd = CommandLine.parse(check.getAbsolutePath());
			DefaultExecutor executor = new DefaultExecutor();
			try {
				exitValue = executor.execute(cmd);
			} catch (ExecuteException e) {
				// ignore
			} catch (IOException e) {
				// ignore
			}
		}
		if (exitValue == 0){
			return true;
		}
		return false;
	}

	public static String convertIPtoHostname(String ipAddr){
		String hostname = ipAddr;
		// ipv4
		final String IPV4_PATTERN = 
				"^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$";
		Pattern pattern = Pattern.compile(IPV4_PATTERN, Pattern.CASE_INSENSITIVE);
		try{
			// IPv4 
			if (pattern.matcher(ipAddr).matches()){
				String lookup = Inet4Address.getByName(ipAddr).getHostName();
				// match if lookup fails
				if (pattern.matcher(lookup).matches()){
					hostname = ipAddr;
				}
				else{
					hostname = lookup.split("\\.")[0];
				}
			}
			// IPv6  // just a basic check
			else if (ipAddr.contains(":")){
				String lookup = Inet6Address.getByName(ipAddr).getHostName();
				if (lookup.contains(":")){
					hostname = ipAddr;
				}
				else{
					hostname = lookup.split("\\.")[0];
				}
			}
		}
		catch (Exception e){
			// ignored
			hostname = ipAddr;
		}
		return hostname;
	}
}
