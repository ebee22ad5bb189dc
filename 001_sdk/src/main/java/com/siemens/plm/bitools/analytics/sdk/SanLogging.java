/*
 * Sends each log message to the SanLogger slf4j logger and, when the SAN_LOGFILE environment
 * variable names a file, also appends it there as a timestamped line. Every level method writes
 * the file line first and then forwards the same text. The exception variants put the exception's
 * string form on the next line in the file and pass the exception object itself to slf4j. Errors
 * opening, writing or closing the file are caught and ignored.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SanLogging {

    private static final Logger sanLogger = LoggerFactory.getLogger("SanLogger");
    private static String envFile;
    private FileOutputStream sanLoggerFOS;
    private File fileItem;

    public SanLogging(String identifier) {
        envFile = System.getenv("SAN_LOGFILE");
        if (envFile != null) {
            fileItem = new File(envFile);
            try {
                // Append mode keeps whatever the file already holds.
                this.sanLoggerFOS = new FileOutputStream(fileItem, true);
            } catch (Exception e) {
                //unable to access the specified file.
            }
        }
    }

    @Override
    public void finalize() {
        if (envFile != null) {
            try {
                sanLoggerFOS.close();
            } catch (Exception e) {
                //unable to access the specified file.
            }
        }
    }

    void consoleit(String message) {
        Date date = new Date();
        // The pattern gives month/day/year with a 12-hour clock and an AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        String timeStamp = sdf.format(date);
        if (envFile != null) {
            try {
                String newmessage = timeStamp + ": " + message + "\n";
                sanLoggerFOS.write(newmessage.getBytes());
            } catch (Exception e) {
                //Unable to write to the specified file.
            }
        }
    }

    void debug(String message) {
        consoleit(message);
        sanLogger.debug(message);
    }

    void error(String message) {
        consoleit(message);
        sanLogger.error(message);
    }

    void info(String message) {
        consoleit(message);
        sanLogger.info(message);
    }

    void trace(String message) {
        consoleit(message);
        sanLogger.trace(message);
    }

    void warn(String message) {
        consoleit(message);
        sanLogger.warn(message);
    }

    void debug(String message, Exception e) {
        consoleit(message + "\n" + e);
        sanLogger.debug(message, e);
    }

    void trace(String message, Exception e) {
        consoleit(message + "\n" + e);
        sanLogger.trace(message, e);
    }

    void error(String message, Exception e) {
        consoleit(message + "\n" + e);
        sanLogger.error(message, e);
    }

    void info(String message, Exception e) {
        consoleit(message + "\n" + e);
        sanLogger.info(message, e);
    }

    void warn(String message, Exception e) {
        consoleit(message + "\n" + e);
        sanLogger.warn(message, e);
    }

    /**
     * The same SanLogger instance is returned for every id.
     */
    Logger getLogger(String id) {
        return sanLogger;
    }

}
