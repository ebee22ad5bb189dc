/*
 * Wraps an Apache Commons Exec CommandLine that hands a single program string to the platform
 * shell. The result is "cmd /c <program>" on Windows and "<sh path> -c <program>" on Unix and Mac.
 * addArgument appends further arguments after the program string.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.File;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.OS;

class Command {
  private CommandLine commandLine = null;
  private String program = null;

  private static final String WIN_COMMAND = "cmd";
  private static final String WIN_ARG = "/c";
  /**
   * Resolved once at class load. It tries /bin/sh, then /usr/bin/sh, and otherwise falls back to
   * the bare name "sh".
   */
  private static final String UNX_COMMAND = getShellPathForOS();
  private static final String UNX_ARG = "-c";

  /**
   * handleQuoting applies only to the program string; the shell name and its switch are always
   * added without quoting.
   */
  Command(String program, boolean handleQuoting) {
    this.program = program;
    init(handleQuoting);
  }

  Command(String program) {
    this.program = program;
    init(false);
  }

  private static String getShellPathForOS() {
    if (!OS.isFamilyWindows()) {
      File shell = null;
      shell = new File("/bin/sh");
      if (shell.exists()) {
        return "/bin/sh";
      }

      shell = new File("/usr/bin/sh");
      if (shell.exists()) {
        return "/usr/bin/sh";
      }
    }
    return "sh";
  }

  void addArgument(String arg, boolean handleQuoting) {
    commandLine.addArgument(arg, handleQuoting);
  }

  void addArgument(String arg) {
    commandLine.addArgument(arg, false);
  }

  CommandLine getCommand() {
    return commandLine;
  }

  /**
   * On a system that is neither Windows, Unix nor Mac, commandLine stays null and the final
   * addArgument throws NullPointerException.
   */
  private void init(boolean handleQuoting) {
    if (OS.isFamilyWindows()) {
      commandLine = CommandLine.parse(WIN_COMMAND);
      commandLine.addArgument(WIN_ARG, false);
    } else if (OS.isFamilyUnix() || OS.isFamilyMac()) {
      commandLine = CommandLine.parse(UNX_COMMAND);
      commandLine.addArgument(UNX_ARG, false);
    }
    commandLine.addArgument(program, handleQuoting);
  }
}
