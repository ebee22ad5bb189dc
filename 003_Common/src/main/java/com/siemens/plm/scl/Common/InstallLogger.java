/*
 * Sends installer messages and errors to the InstallAnywhere CustomError service and echoes each
 * one to standard output. The service is fetched from the ServiceAccess proxy on the first log
 * call and then reused for all later calls.
 */
package com.siemens.plm.scl.Common;

import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.ServiceAccess;

public class InstallLogger {

	private ServiceAccess proxy = null;
	private CustomError cErr = null;
	
	public InstallLogger(ServiceAccess proxy){
		this.proxy = proxy;
	}
	/**
	 * The lookup happens lazily, so every public logging method must go through init before it
	 * touches cErr.
	 */
	private void init(){
		if (cErr == null){
			cErr = (CustomError) this.proxy.getService(CustomError.class);			
		}
	}
	
	public void logMessage(String msg){
		init();
		cErr.appendMessage(msg);
		cErr.log();
		System.out.println(msg);
	}
	
	/**
	 * Debug output has no separate level and is written exactly like an ordinary message.
	 */
	public void logDebug(String msg){
		logMessage(msg);
	}
	
	// type: 96 fatal error, 97 non-fatal error, 98 warning
	private void log(String err,String desc, String rem, int type){
		init();
		cErr.appendError(err, type);
		// A null description or remedial text skips its setter, leaving whatever value the shared
		// service already holds.
		if (desc != null){
			cErr.setLogDescription(desc);
		}
		if (rem != null){
			cErr.setRemedialText(rem);
		}
		cErr.log();
		// For example, logWarning("Disk low", "1 GB left", null) prints "Warning: Disk low: 1 GB
		// left"; any type other than 96 to 98 gets no prefix.
		StringBuilder msgBuilder = new StringBuilder();
		if (type == 96){
			msgBuilder.append("Fatal Error: ");
		}
		else if (type == 98){
			msgBuilder.append("Warning: ");
		}
		else if (type == 97){
			msgBuilder.append("Error: ");
		}
		msgBuilder.append(err);
		if (desc != null){
			msgBuilder.append(": ").append(desc);
		}
		System.out.println(msgBuilder.toString());
	}
	
	public void logFatalError(String err,String desc, String rem){
		log(err, desc, rem,  96);
	}
	
	public void logNonfatalError(String err, String desc, String rem){
		log(err, desc, rem,  97);
	}
	
	public void logWarning(String warn, String desc, String rem){
		log(warn, desc, rem,  98);
	}
	
}
