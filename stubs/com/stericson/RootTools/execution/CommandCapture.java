/*
 * Stand-in for the phone's root shell (see RootTools): the lines of one shell command and the
 * callbacks that Shell reports to, which HWFunctions overrides.
 */
package com.stericson.RootTools.execution;

public class CommandCapture {

    final int id;
    final String[] lines;

    public CommandCapture(int id, String... lines) {
        this.id = id;
        this.lines = lines;
    }

    public void commandOutput(int id, String line) {}

    public void commandTerminated(int id, String reason) {}

    public void commandCompleted(int id, int exitcode) {}
}
