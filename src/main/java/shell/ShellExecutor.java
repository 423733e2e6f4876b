/*
 * A single shared instance runs each command through sh -c in a new process, with stderr merged
 * into stdout, reads all of the output, and returns true only on exit code 0. The helper methods
 * build their commands after wrapping each path or package name in single quotes.
 */
package shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the shell commands of the browser privacy clean. There is no root here: each command runs
 * in a plain "sh" of this app's own user, so it reaches only what that user may reach, and every
 * call reports whether its command succeeded.
 */
public class ShellExecutor {
    private static final ShellExecutor instance = new ShellExecutor();

    public static ShellExecutor getInstance() {
        return instance;
    }

    /**
     * Runs the command and waits for it; its output, with errors merged in, goes to output when
     * one is given. True when the command exits with 0.
     */
    public boolean execute(String command, StringBuilder output) {
        Process process = null;
        try {
            process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            // The child's stdin is closed straight away, so a command that reads input sees end of
            // file instead of waiting.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Output is read to the end before waitFor, so a child cannot block on a full pipe
            // while this thread waits for it.
            while ((line = reader.readLine()) != null) {
                if (output != null) {
                    output.append(line).append('\n');
                }
            }
            // waitFor blocks with no timeout until the command exits.
            return process.waitFor() == 0;
        } catch (Exception e) {
            // Any failure to start, read or wait, including an interruption, is reported as false.
            return false;
        } finally {
            if (process != null) {
                // Ends the child if it is still running, for example after an exception while
                // reading.
                process.destroy();
            }
        }
    }

    public boolean runCommand(String command) {
        return execute(command, null);
    }

    public boolean fileExists(String path) {
        // test -e exits 0 only when the path exists and this process's user can see it.
        return execute("test -e " + quote(path), null);
    }

    public boolean deleteFile(String path) {
        return execute("rm -f " + quote(path), null);
    }

    public boolean deleteDirectory(String path) {
        // rm -rf removes the folder and everything in it; as with rm -f, a missing path still
        // exits 0.
        return execute("rm -rf " + quote(path), null);
    }

    public boolean forceStopPackage(String packageName) {
        return execute("am force-stop " + quote(packageName), null);
    }

    private static String quote(String value) {
        // Each quote closes the quoting, adds an escaped quote and reopens it: a'b becomes
        // 'a'\''b', which sh reads as the single word a'b.
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
