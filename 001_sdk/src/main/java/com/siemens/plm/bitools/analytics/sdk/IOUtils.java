/*
 * Static helpers wrap java.io.File checks and changes so that a SecurityException is logged and
 * turned into false or null instead of being thrown.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IO utilities for file and directory operations that log security exceptions.
 */
class IOUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");
    
    static boolean deleteFile(final File f) {
		boolean status = false;

        try {
            // Also succeeds when the file is already gone, so deleting a path that never existed
            // returns true.
            status = f.delete() || !f.exists();
        } catch (SecurityException e) {
            LOGGER.error("Security exception deleting file " + f.getPath() + ": " + e.getMessage());
            status = false;
        }

        return status;
	}


	//
	// Create directory
	//
	static boolean makeDir(final File d) {
		boolean status = false;

        try {
            // An existing path counts as success even if it is a regular file. mkdir creates only
            // the last level, so a missing parent makes this fail.
            if (!d.exists() && !d.mkdir()) {
                LOGGER.error("Cannot create directory " + d.getPath());
                status = false;
            } else {
            	status = true;
            }
        } catch (SecurityException e) {
            LOGGER.error("Security exception creating directory " + d.getPath() + ": " + e.getMessage());
            status = false;
        }

        return status;
	}

	
	//
	// Test if file is directory
	//
	static boolean isDir(final File d) {
		boolean status = false;
        
		try {
        	status = d.isDirectory();
        } catch (SecurityException e) {
            LOGGER.error("Security exception testing directory " + d.getPath()+ ": " + e.getMessage());
            status = false;
        }

        return status;
	}

	
	//
	// Test if file exists
	//
	static boolean exists(final File f) {
		boolean status = false;

		try {
        	status = f.exists();
        } catch (SecurityException e) {
            LOGGER.error("Security exception testing directory " + f.getPath()+ ": " + e.getMessage());
            status = false;
        }

		return status;
	}

	
	//
	// Read contents of a directory
	//
	static File[] readDir(final File d) {
		File[]    ret = null;

		try {
        	// Returns null both on a SecurityException and when listFiles itself returns null, for
        	// example when d is not a directory.
        	ret = d.listFiles();
        } catch (SecurityException e) {
            LOGGER.error("SecurityException reading directory " + d.getPath() + ": " + e.getMessage());
        }

		return ret;
	}
}
