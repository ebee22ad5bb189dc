package com.siemens.plm.scl.Common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.input.BOMInputStream;

/**
 * LicenseFileParser provides a simple 
 * license file parse for FlexLM license files.
 */
public abstract class LicenseFileParser {

  private String licenseFile = null;
  /**
   * Method for processing parsed line.
   */
  public abstract void processLine(String data);
  /**
   * Main parser method.
   *
   */
  public void parse()
      throws LicenseFileParseException, LicenseFileAccessException {
    FileInputStream fis = null;
    BOMInputStream is = null; 
    BufferedReader reader = null;
    try {
    	fis = new FileInputStream(licenseFile);
    	is = new BOMInputStream(fis);
      reader = new BufferedReader(new InputStreamReader(is));
      String accumulatedLine = null;
      boolean continued = false;
      // iterate over every line in a license file, can throw IOException
      String line;
      while ((line = reader.readLine()) != null) {
        // strip comment and lead/trail white spaces, if any
        String processedLine = line.replaceFirst("\\s*#.*", "").trim();
        // well, now, if line is empty, it's just empty, do nothing
        if (processedLine.length() == 0) {
          continue;
        }
        if (continued) {
          // accumulate presumably valid line
          accumulatedLine += processedLine;
        } else {
          // start new line
          accumulatedLine = processedLine;
        }
        // if the line ends with a backslash, it is continued on the next line
        if (accumulatedLine.endsWith("\\")) {
          // now we drop the backslash and set the flag, that line is continued
          accumulatedLine = accumulatedLine.replaceFirst("\\\\$", "");
          continued = true;
        } else {
          continued = false;
          // process parsed line further
          this.processLine(accumulatedLine);
        }
      } 
    } catch (java.lang.SecurityException e) {
      throw new LicenseFileParseException(e);
    } catch (FileNotFoundException e) {
      throw new LicenseFileAccessException(e);
    } catch (IOException e) {
      throw new LicenseFileParseException(e);
    } finally {
      try {
    	if(null != reader){
    		reader.close();
    	}
    	if(null != is){
   			is.close();
    	}
    	if(null != fis){
    		fis.close();
    	}
      } catch (IOException e) {
        // ignored
      }
    }
  }

  /**
   * Parser exception if anomalous structure is found in license file.
   *
   */
  public class LicenseFileParseException extends Exception {
    LicenseFileParseException(java.lang.Exception e) {
      super(e);
    }
  }
  /**
   * Exception thrown on attempts to parse nonexistent or otherwise
   * inaccessible file.
   */
  public class LicenseFileAccessException extends Exception {
    LicenseFileAccessException(java.lang.Exception e) {
      super(e);
    }
  }
  /**
   * Constructor, takes a path to license file for parsing.
   */
  public LicenseFileParser(String licFile) {
    this.licenseFile = licFile;
  }
}
