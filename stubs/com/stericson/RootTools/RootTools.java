/*
 * Stand-in for the phone's root shell library, written for this project because no registry
 * reachable here serves it. It holds only the members that HWFunctions calls and does the real
 * work on this machine: su and busybox are looked up in the folders that the system property
 * roottools.path names (separated as in PATH; by default where a rooted phone keeps su), and
 * commands run through that su, or through sh when no root is asked.
 */
package com.stericson.RootTools;

import com.stericson.RootTools.execution.Shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootTools {

    private static String path() {
        return System.getProperty("roottools.path", "/system/bin:/system/xbin:/sbin");
    }

    /** The executable of that name in one of the roottools.path folders, or null. */
    private static File find(String name) {
        for (String dir : path().split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (file.isFile() && file.canExecute()) {
                return file;
            }
        }
        return null;
    }

    public static boolean isRootAvailable() {
        return find("su") != null;
    }

    public static boolean isBusyboxAvailable() {
        return find("busybox") != null;
    }

    /** True when su runs a command as uid 0. */
    public static boolean isAccessGiven() {
        File su = find("su");
        if (su == null) {
            return false;
        }
        try {
            Process process = new ProcessBuilder(su.getPath()).redirectErrorStream(true).start();
            process.getOutputStream().write("id -u\n".getBytes());
            process.getOutputStream().close();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            return process.waitFor() == 0 && "0".equals(line);
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /** A shell through su when root is asked, else through sh; throws when no su is found. */
    public static Shell getShell(boolean root) throws IOException {
        if (!root) {
            return new Shell("sh");
        }
        File su = find("su");
        if (su == null) {
            throw new IOException("su not found in " + path());
        }
        return new Shell(su.getPath());
    }
}
