/*
 * Runs one external command through Apache Commons Exec under a time limit, capturing standard
 * output and error in memory and recording the exit code. A non-zero exit, a watchdog kill or a
 * failure to start surfaces as an AnalyticsException with exitCode set to 1.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;

class SystemExecute
{
    private int          exitCode = 0;
    private long         timeout;
    /**
     * Created once per instance, so output from successive execute calls accumulates.
     */
    private ByteArrayOutputStream stdout = new ByteArrayOutputStream();
    private ByteArrayOutputStream stderr = new ByteArrayOutputStream();

    private static final int SUCCESS_STATUS = 0;
    private static final int ERROR_STATUS = 1;

    SystemExecute(long timeout)
    {
        this.timeout = timeout;
    }

    String getStdOutput()
    {
        // Decodes the captured bytes with the platform default charset.
        return stdout.toString();
    }

    String getStdError()
    {
        return stderr.toString();
    }

    int getExitCode()
    {
        return exitCode;
    }

    void execute(Command command) throws AnalyticsException
    {
        CommandLine cmd = command.getCommand();
    	if (null != cmd)
    	{
	    	DefaultExecutor executor = new DefaultExecutor();
			// Only exit value 0 counts as success; any other value makes execute throw
			// ExecuteException.
			executor.setExitValue(SUCCESS_STATUS);

			// timeout is in seconds; e.g. 30 becomes a 30000 ms watchdog that kills the process
			// when exceeded.
			ExecuteWatchdog watchdog = new ExecuteWatchdog((long)timeout * 1000);
			executor.setWatchdog(watchdog);
	
			executor.setStreamHandler(new PumpStreamHandler(stdout, stderr));
			try
            {
                exitCode = executor.execute(cmd);
            }
            catch (ExecuteException ex)
            {
                exitCode = ERROR_STATUS;
                throw new AnalyticsException(
                    "System Executor failed to execute!", ex);
            }
            catch (IOException ex)
            {
                exitCode = ERROR_STATUS;
                throw new AnalyticsException(
                    "System Executor failed to execute!", ex);
            }
		}
		else
		{
			throw new AnalyticsException("Command cannot be null!");
		}
    }
}
