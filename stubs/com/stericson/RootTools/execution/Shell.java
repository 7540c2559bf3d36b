/*
 * Stand-in for the phone's root shell (see RootTools): each added command runs in the background
 * as its own shell process, whose output lines and exit code go to the command's callbacks.
 */
package com.stericson.RootTools.execution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class Shell {

    private final String executable;

    public Shell(String executable) {
        this.executable = executable;
    }

    public CommandCapture add(final CommandCapture command) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = new ProcessBuilder(executable).redirectErrorStream(true).start();
                    OutputStream in = process.getOutputStream();
                    for (String line : command.lines) {
                        in.write((line + "\n").getBytes());
                    }
                    in.close();
                    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        command.commandOutput(command.id, line);
                    }
                    command.commandCompleted(command.id, process.waitFor());
                } catch (IOException | InterruptedException e) {
                    command.commandTerminated(command.id, String.valueOf(e.getMessage()));
                }
            }
        }, "RootTools shell").start();
        return command;
    }
}
