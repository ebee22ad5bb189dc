/*
 * Builds an Apache Commons Exec command line that runs one program through the platform shell, as
 * "cmd /c program" on Windows or the Unix shell path with "-c" on Unix and Mac. Callers then
 * append arguments and take the finished line from getCommand.
 */
package com.siemens.plm.scl.Common;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.OS;

public class Command {

	private CommandLine command = null;
	private String program = null;

	/**
	 * handleQuoting lets Commons Exec quote an argument that contains spaces; the one-argument
	 * form passes false, so the text is added as given.
	 */
	public void addArgument(String arg, boolean handleQuoting){
		command.addArgument(arg, handleQuoting);
	}

	public void addArgument(String arg){
		command.addArgument(arg, false);
	}
	
	public CommandLine getCommand(){
		return command;
	}
	
	private void init(boolean busyBox){
		if (OS.isFamilyWindows()){
			command = CommandLine.parse(Constants.WIN_COMMAND);
			command.addArgument(Constants.WIN_ARG, false);				
		}
		else if (OS.isFamilyUnix() || OS.isFamilyMac()){
			command = CommandLine.parse(Constants.UNX_COMMAND);
			command.addArgument(Constants.UNX_ARG, false);
		}
		// The program follows the shell flag, so the shell receives it as the command string, and
		// busyBox decides whether it is quoted.
		command.addArgument(this.program, busyBox);
	}
	public Command(String program, boolean busyBox){
		this.program = program;
		init(busyBox);
	}
	
	public Command(String program){
		this.program = program;
		init(false);
	}
}
