/*
 * Generates VBScript text that runs a WQL query through the local WMI service and prints its
 * results, then runs such a script with cscript and returns what it printed. createVBScript prints
 * each object as one line of field=value entries joined by pipes, the format
 * WMIQueryInfo.validateItems parses. getVBScriptMACAddress prints name|MAC pairs joined by commas
 * instead. executeWMIQuery first writes the script to a temporary .vbs file, because cscript is
 * given a file path to run.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WMIScriptRunner class<BR>
 * <BR>
 * Class provides a means to create a VBscript and run it.<BR>
 */

class WMIScriptRunner {

	/** Logger reference */
	private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");

	private static final String CRLF = "\r\n";

	private static final String VBSCRIPT_CMD_GETOBJECT = "Set objWMIService = GetObject( \"winmgmts://./root/CIMV2\" )" + CRLF;

	/**
	 * Flag 48 combines wbemFlagReturnImmediately (16) and wbemFlagForwardOnly (32), so results are
	 * read once, front to back.
	 */
	private static final String VBSCRIPT_CMD_EXECQUERY = "Set colItems      = objWMIService.ExecQuery( strQuery, \"WQL\", 48 )" + CRLF;

	private static final String VBSCRIPT_CMD_FOREACH = "For Each objItem In colItems" + CRLF;

	/**
	 * Written in place of a null middle field, leaving an empty pipe-separated slot.
	 */
	private static final String VBSCRIPT_CMD_APPEND_DELIM_1 = "        strData = strData & \"|\"" + CRLF;

	/**
	 * Written in place of a null last field so the object's line still ends.
	 */
	private static final String VBSCRIPT_CMD_APPEND_DELIM_2 = "        strData = strData & vbCrLf" + CRLF;

	private static final String VBSCRIPT_CMD_OBJITEM = " & objItem.";

	private static final String VBSCRIPT_CMD_ELSE = "    Else" + CRLF;

	private static final String VBSCRIPT_CMD_ENDIF = "    End If" + CRLF;

	private static final String VBSCRIPT_CMD_NEXT = "Next" + CRLF;

	/**
	 * Writes the VBScript to a temporary file and runs it with cscript.
	 *
	 * @param vbScript  - String VBscript to be ran
	 * 
	 * @return String - Standard output of the script, empty if the file could
	 *         not be written
	 * 
	 * @throws AnalyticsException
	 * @throws IOException
	 */
	String executeWMIQuery( final String vbScript ) throws AnalyticsException, IOException {
		String tmpDir = GeneralUtil.getSystemProperty( "java.io.tmpdir" );
		// createTempFile picks a unique name, so separate calls do not overwrite each other's
		// scripts; the file is deleted once the script has run, or else when the JVM exits.
		File tmpFile = File.createTempFile( "SanWmi", ".vbs", new File( tmpDir ) );
		tmpFile.deleteOnExit();

		try ( BufferedWriter out = new BufferedWriter( new FileWriter( tmpFile ) ) ) {

			out.write( vbScript );

		} catch ( Exception e ) {
			LOGGER.debug( "Failed to create VBScript file  for WMI", e );
			// A write failure returns an empty string instead of throwing; validateItems would
			// parse that into an empty list.
			return "";
		}
		// Cscript.exe //Nologo <FullFileName>
		Command cscript = new Command( "cscript.exe" );
		cscript.addArgument( "//Nologo" );
		cscript.addArgument( tmpFile.getAbsolutePath() );
		SystemExecute exec = new SystemExecute( 30L );
		exec.execute( cscript );
		tmpFile.delete();

		// Only standard output is returned; the //Nologo switch keeps the cscript banner out of
		// it.
		return exec.getStdOutput();
	}

	/**
	 * Method creates the VBScript that lists name and MAC address of the
	 * physical adapters, as "name|mac" pairs separated by commas.
	 *
	 * @param wmiQuery  - WMI query to run
	 *
	 * @return String - VBScript info
	 */

	String getVBScriptMACAddress( final String wmiQuery ) {
		StringBuilder vbScript = new StringBuilder();

		vbScript.append( "strData = \"\"" + CRLF );
		vbScript.append( "strQuery = \"" + wmiQuery + "\"" + CRLF );
		vbScript.append( VBSCRIPT_CMD_GETOBJECT );
		vbScript.append( VBSCRIPT_CMD_EXECQUERY );
		vbScript.append( VBSCRIPT_CMD_FOREACH );
		// Adapters with no MAC address, or not marked as physical, are skipped.
		vbScript.append( "If Not IsNull(objItem.MACAddress) And (objItem.PhysicalAdapter <> 0) Then" + CRLF );
		vbScript.append( "strData = strData & objItem.Name & \"|\" & objItem.MACAddress & \",\"" + CRLF );
		vbScript.append( VBSCRIPT_CMD_ENDIF );
		vbScript.append( VBSCRIPT_CMD_NEXT );
		// Strips the trailing comma, so "eth|aa," becomes "eth|aa"; an empty string is left as is.
		vbScript.append( "If Len(strData) > 2 Then" + CRLF );
		vbScript.append( "strData = Left(strData, Len(strData) - 1)" + CRLF );
		vbScript.append( VBSCRIPT_CMD_ENDIF );
		vbScript.append( "Wscript.Echo strData" + CRLF );

		return vbScript.toString();
	}

	/**
	 * Method creates the VBScript needed to get field value information
	 * Operation field[0] "|" field[i] values
	 *
	 * @param wmiInfo   - Meta-data
	 * 
	 * @return String - VBScript info
	 */
	String createVBScript( final WMIQueryInfo wmiInfo ) {
		StringBuilder sb = new StringBuilder();
		List<String> queryFields = wmiInfo.getQueryFields();

		sb.append( "strData = \"\"" + CRLF );
		sb.append( "strQuery = \"" + wmiInfo.getWMIQuery() + "\"" + CRLF );
		sb.append( VBSCRIPT_CMD_GETOBJECT );
		sb.append( VBSCRIPT_CMD_EXECQUERY );

		// Tracks the first field, which gets no leading pipe and no Else branch.
		boolean firstItem = true;

		int totalCount = queryFields.size();
		int currentCount = 0;

		sb.append( VBSCRIPT_CMD_FOREACH );

		for ( int i = 0; i < totalCount; i++ ) {
			String field = queryFields.get( i );
			currentCount++;
			// Each field is tested for null; a null writes nothing for the first field, a bare
			// pipe for a middle field and a line break for the last.
			sb.append( "    If Not IsNull(objItem." + field + ") Then" + CRLF );

			if ( firstItem ) {
				// No pipe just the key and value (first one)
				sb.append( "        strData = strData & \"" + field + "=\"" + VBSCRIPT_CMD_OBJITEM + field + ( totalCount == 1 ? " & vbCrLf" : "" ) + CRLF );
				sb.append( VBSCRIPT_CMD_ENDIF );
				firstItem = false;
			} else {
				// For fields A, B and C an object prints as "A=1|B=2|C=3" plus a line break; with
				// B null it prints "A=1||C=3".
				if ( currentCount < totalCount ) {
					sb.append( "        strData = strData & \"|\" & \"" + field + "=\"" + VBSCRIPT_CMD_OBJITEM + field + CRLF );
					sb.append( VBSCRIPT_CMD_ELSE );
					sb.append( VBSCRIPT_CMD_APPEND_DELIM_1 );
					sb.append( VBSCRIPT_CMD_ENDIF );
				} else {
					// Only the last field appends vbCrLf, ending the object's line so
					// validateItems can split objects on CRLF.
					sb.append( "        strData = strData & \"|\" & \"" + field + "=\"" + VBSCRIPT_CMD_OBJITEM + field + " & vbCrLf" + CRLF );
					sb.append( VBSCRIPT_CMD_ELSE );
					sb.append( VBSCRIPT_CMD_APPEND_DELIM_2 );
					sb.append( VBSCRIPT_CMD_ENDIF );
				}
			}
		}
		sb.append( VBSCRIPT_CMD_NEXT );
		// All objects are echoed at once, after the loop has finished.
		sb.append( "Wscript.Echo strData" + CRLF );

		return sb.toString();
	}
}
