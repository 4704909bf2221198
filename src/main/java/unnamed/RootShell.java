/*
 * Detects root access and runs commands through the su binary. runRootCommand starts su with
 * optional arguments, writes the commands to stdin followed by exit, and collects stdout and
 * stderr merged. runSuCommand chooses su arguments from isSuperSu, which combines the cached
 * SELinux enforce state with the su version from getSuVersion. checkRootPermission builds on
 * runSuCommand, and RootAccessTask and CommandTask run these calls on a background thread.
 * rootAvailable, selinuxEnforcing and versionCache are filled once under the class lock and then
 * reused.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

public final class RootShell {

    /**
     * Index 0 caches the su -V result, index 1 the su -v result; null means not yet queried, and
     * an empty string means queried but no version line was found.
     */
    public static final String[] versionCache = new String[] {
        null, null
    };

    /** run root command.
     * @param commands extra arguments passed to su, may be null.
     * @param input commands separated by "&&", written to stdin.
     * @param output receives the process output if not null.
     * @return exit code, -1 means error. */
    public static int runRootCommand(String[] commands, String input, final StringBuilder output) {
        String[] cmd = null;
        final String prefix = "su";
        Process suProcess = null;
        BufferedWriter os = null;
        BufferedReader is = null;
        int exitCode = -1;
        try {
            // Example: commands {"-cn", "u:r:init:s0"} becomes the argv su -cn u:r:init:s0; null
            // or empty commands give plain su.
            if ((commands == null) || (commands.length == 0)) {
                cmd = new String[] {prefix};
            } else {
                cmd = new String[1 + commands.length];
                cmd[0] = prefix;
                System.arraycopy(commands, 0, cmd, 1, commands.length);
            }
            // Merging stderr into stdout puts error text into output too, and lets one reader
            // drain both streams.
            suProcess = new ProcessBuilder(cmd).redirectErrorStream(true).start();

            final StringBuilder sb = new StringBuilder(128);

            // write stdin
            if (input.length() > 0) {
                // Example: "mount -o rw && ls " becomes the lines "mount -o rw" and "ls"; blank
                // pieces between separators are skipped.
                final String[] ss = input.split("&&");
                for (final String s : ss) {
                    if (s != null) {
                        final String cmdLine = s.trim();
                        if (cmdLine.length() > 0) {
                            sb.append(cmdLine).append("\n");
                        }
                    }
                }
            }
            // The trailing exit ends the su shell after the commands, so its output reaches
            // end-of-file and waitFor can return.
            sb.append("exit\n");
            os = new BufferedWriter(new OutputStreamWriter(suProcess.getOutputStream()));
            // A write failure is tolerated so whatever su already printed can still be read and
            // its exit code taken.
            try {
                os.write(sb.toString());
                os.flush();
            } catch (final IOException e) {
                // ignored, the output is still read
            }

            // buffer stdout
            if (output != null) {
                // Cleared first, so output holds only this run's lines, joined by newlines with no
                // trailing one.
                output.setLength(0);
                is = new BufferedReader(new InputStreamReader(suProcess.getInputStream()), 1024);
                String line;
                for (int i = 0; (line = is.readLine()) != null; ++i) {
                    if (i != 0) {
                        output.append("\n");
                    }
                    output.append(line);
                }
                is.close();
                is = null;
            }
            suProcess.waitFor();
            exitCode = suProcess.exitValue();
        } catch (final IOException e) {
            // On an I/O failure or an interrupt, exitCode stays -1 and the error is logged.
            RunLogHelper.logError(BaseApp.getInstance(), "run root cmd", e, false);
        } catch (final InterruptedException e) {
            RunLogHelper.logError(BaseApp.getInstance(), "run root cmd", e, false);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (final Exception e) {}
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final Exception e) {}
            // destroy runs even after a normal exit, so no su process outlives this call.
            if (suProcess != null) {
                suProcess.destroy();
            }
        }

        return exitCode;
    }

    /**
     * Runs one su command line given as the first parameter; afterwards exitCode and output hold
     * the result, or stay -1 and empty when no usable command is given.
     */
    public static class CommandTask extends BaseTaskHost<String, Void, Void> {

        public int exitCode = -1;
        public final StringBuilder output = new StringBuilder();

        @Override
        public Void doInBackground(final String... params) {
            runCommand(params);
            return null;
        }

        public void runCommand(final String... params) {
            if ((params.length > 0) && (params[0] != null)) {
                // Goes through runSuCommand, so the SuperSU context arguments are applied when
                // they apply.
                exitCode = runSuCommand(params[0], output);
            }
        }
    }

    /**
     * Runs checkRootPermission off the calling thread and hands the result to callback in
     * onPostExecute.
     */
    public static final class RootAccessTask extends BaseTaskHost<Void, Void, Boolean> {

        public final RootAccessCallback callback;

        public RootAccessTask(final RootAccessCallback callback) {
            this.callback = callback;
        }

        @Override
        public final Boolean doInBackground(final Void... params) {
            final StringBuilder sb = new StringBuilder(128);
            // The su output gathered in sb is discarded; only the yes or no answer reaches the
            // callback.
            return checkRootPermission(sb);
        }

        @Override
        public final void onPostExecute(final Boolean granted) {
            callback.onResult(granted);
        }
    }

    public interface RootAccessCallback {
        void onResult(boolean result);
    }

    /**
     * Returns the first output line of the toybox version command, or "err" when the command
     * yields no lines; synchronized on the class like the other checks.
     */
    public static synchronized String getToyboxVersion() {
        final String[] cmd = RootCheckCommand.TOYBOX_VERSION.commandLine;

        ArrayList<String> result = AppHelpers.execAndReadLines(cmd);
        if (result != null && result.size() == 0) {
            result = null;
        }
        if (result == null) {
            return "err";
        }

        return result.get(0);
    }

    public static Boolean rootAvailable;

    /**
     * Double-checked: the unlocked read lets later calls skip the lock once the value is set. Root
     * is assumed when build tags contain test-keys or a known su path exists; otherwise two su
     * check commands are tried in turn, and non-empty output from either means rooted.
     */
    public static boolean isRooted() {
        if (rootAvailable == null) {
            synchronized (RootShell.class) {
                if (rootAvailable == null) {
                    final String buildTags = Build.TAGS;
                    if (((buildTags == null) || !buildTags.contains("test-keys"))
                            && !hasSuFile()) {
                        // check by executing su binary
                        ArrayList<String> result = AppHelpers.execAndReadLines(
                                RootCheckCommand.CHECK_SU_BINARY1.commandLine);
                        // An empty line list counts the same as a failed command.
                        if ((result != null) && (result.size() == 0)) {
                            result = null;
                        }
                        if (result == null) {
                            result = AppHelpers.execAndReadLines(RootCheckCommand.CHECK_SU_BINARY2
                                    .commandLine);
                            if ((result != null) && (result.size() == 0)) {
                                result = null;
                            }
                            if (result == null) {
                                rootAvailable = Boolean.FALSE;
                            } else {
                                rootAvailable = Boolean.TRUE;
                            }
                        } else {
                            rootAvailable = Boolean.TRUE;
                        }
                    } else {
                        rootAvailable = Boolean.TRUE;
                    }
                }
            }
        }
        return rootAvailable.booleanValue();
    }

    /**
     * Example: a first line such as "BusyBox v1.0 multi-call" splits on whitespace and yields
     * "v1.0"; a one-word line gives "unknown", and no output gives "err".
     */
    public static String getBusyboxVersion() {
        synchronized (RootShell.class) {
            final String[] cmd = RootCheckCommand.BUSYBOX_VERSION.commandLine;

            ArrayList<String> result = AppHelpers.execAndReadLines(cmd);
            if (result != null && result.size() == 0) {
                result = null;
            }
            if (result != null) {
                final String[] segs = result.get(0).split("\\s+");
                return (segs != null && segs.length >= 2) ? segs[1] : "unknown";
            }
        }
        return "err";
    }

    /** check root permission.
     * @param exceptionOutput receives the command output. never null. */
    public static boolean checkRootPermission(final StringBuilder exceptionOutput) {
        // First probe: id output containing uid=0 means the shell runs as root, whatever the exit
        // code.
        int returnCode = runSuCommand("id", exceptionOutput);
        if (exceptionOutput.toString().toLowerCase(Locale.US).contains("uid=0")) {
            return true;
        } else {
            RunLogHelper.logEvent(BaseApp.getInstance(),
                    StringUtils.format("failed to get root permission(id), return code:",
                    returnCode, ", output:", exceptionOutput.toString(), "$"));
        }
        // Cleared so the echo probe sees only its own output; this probe also requires exit code
        // 0.
        exceptionOutput.setLength(0);
        returnCode = runSuCommand("echo -BOC-", exceptionOutput);
        if ((returnCode == 0) && exceptionOutput.toString().contains("-BOC-")) {
            return true;
        } else {
            RunLogHelper.logEvent(BaseApp.getInstance(),
                    StringUtils.format("failed to get root permission(echo), return code:",
                    returnCode, ", output:", exceptionOutput.toString(), "$"));
        }

        return false;
    }

    /**
     * Probes a fixed list of su locations; any existing one counts, and any exception is treated
     * as not found.
     */
    public static boolean hasSuFile() {
        try {
            final String[] symbolicLinks = { "/su/bin/su", "/system/bin/su", "/system/xbin/su", "/sbin/su",
                    "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su", "/system/bin/.ext/su",
                    "/system/usr/we-need-root/su", "/data/local/su" };
            for (final String path : symbolicLinks) {
                if ((new File(path)).exists()) {
                    return true;
                }
            }
        } catch (final Exception e) {
            // default
        }
        return false;
    }

    public static boolean hasToybox() {
        synchronized (RootShell.class) {
            try {
                if ((new File("/system/bin/toybox")).exists()) {
                    return true;
                }
            } catch (final Exception e) {
                // default
            }
            return false;
        }
    }

    /**
     * Only considered when SELinux is enforcing; then the su version name decides.
     */
    public static boolean isSuperSu() {
        if (!isSelinuxEnforcing()) {
            return false;
        }
        return isSuperSu(getSuVersion(false));
    }

    /**
     * Returns {major Integer, minor Integer padded to four digits, SuperSU Boolean}, or null for
     * an empty string, fewer than two parts or non-numeric parts. Example: "2.46:SUPERSU" splits
     * on dot and colon into 2, 46 and SUPERSU; 46 pads to 4600, giving {2, 4600, true}.
     */
    private static Object[] parseSuVersion(final String version) {
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        final String[] segs = version.split("[\\.:]");
        if (segs.length < 2 || TextUtils.isEmpty(segs[0]) || TextUtils.isEmpty(segs[1])) {
            return null; // invalid
        }
        final Object[] result = new Object[3];
        try {
            result[0] = Integer.parseInt(segs[0]);
            final int zeroLen = segs[1].length();
            // Padding makes minors comparable by value: 2.5 becomes 5000 and 2.67 becomes 6700, so
            // 2.5 sorts below 2.67.
            if (zeroLen < 4) {
                // fix 123 -> 1230
                segs[1] = segs[1] + "0000".substring(0, 4 - zeroLen);
            }
            result[1] = Integer.parseInt(segs[1]);
        } catch (final NumberFormatException e) {
            return null;
        }
        // True only with exactly three parts and a third part equal to SUPERSU, ignoring case.
        result[2] = (segs.length == 3) && "SUPERSU".equals(segs[2].toUpperCase(Locale.US));

        return result;
    }

    /** check if the su version is a SuperSU 2.x build below 2.67.
     * @param version from [getSuVersion]. */
    private static boolean isSuperSu(final String version) {
        final Object[] result = parseSuVersion(version);
        if (result == null) {
            return false;
        }
        final int major = ((Integer)result[0]).intValue(); // X.y.z
        final int minor = ((Integer)result[1]).intValue(); // x.Y.z (first 4 digits)
        // The range 1 < major <= 2 admits only major 2. Example: {2, 4600, true} passes, while {2,
        // 7900, true} and {3, 0, true} do not.
        if (((Boolean)result[2]).booleanValue() && major <= 2 && major > 1
                && (major != 2 || minor < 6700)) {
            return true;
        }
        return false;
    }

    public static int runSuCommand(final String cmd, final StringBuilder exceptionOutput) {
        final String cntType = "-cn";
        // For SuperSU, su gets -cn and the label u:r:init:s0 as arguments; otherwise it gets none.
        final String label = isSuperSu() ? "u:r:init:s0" : null; // hard coded: superSu
        return isSuperSu() ? runRootCommand(new String[] {cntType, label}, cmd, exceptionOutput)
                : runRootCommand(null, cmd, exceptionOutput);
    }

    public static Boolean selinuxEnforcing;

    /**
     * Reads the first byte of the kernel enforce file: '1' means enforcing, anything else
     * permissive. A missing or unreadable file counts as enforcing, and the answer is cached for
     * the life of the process.
     */
    public static boolean isSelinuxEnforcing() {
        synchronized (RootShell.class) {
            if (selinuxEnforcing == null) {
                Boolean result = null;
                final File f = new File("/sys/fs/selinux/enforce");
                if (f.exists()) {
                    try {
                        final InputStream is = new FileInputStream(
                                "/sys/fs/selinux/enforce");
                        try {
                            result = Boolean.valueOf(is.read() == '1');
                        } finally {
                            is.close();
                        }
                    } catch (final Exception e) {
                        // default
                    }
                }
                // enabled if failed to get result
                selinuxEnforcing = (result == null) ? Boolean.TRUE : result;
            }
            return selinuxEnforcing.booleanValue();
        }
    }

    /** @param versionCode true: numeric version code (su -V); false: version name (su -v)
     * @return never null */
    public static String getSuVersion(final boolean versionCode) {
        synchronized (RootShell.class) {
            final int idx = versionCode ? 0 : 1;
            if (versionCache[idx] == null) {
                final StringBuilder result = new StringBuilder(128);
                final String param = versionCode ? "-V" : "-v";
                // Runs su -V or su -v with no commands besides the appended exit, collecting its
                // output in result.
                runRootCommand(new String[] { param }, "", result);

                // pick the first line that looks like a version
                final String[] lines = result.toString().split("\n");
                String version = null;
                for (final String tmp : lines) {
                    if (!versionCode) {
                        // xxx.yyy
                        if (tmp.contains(".")) {
                            version = tmp;
                            break;
                        }
                    } else {
                        // -V: single positive number
                        try {
                            if (Integer.parseInt(tmp) > 0) {
                                version = tmp;
                                break;
                            }
                        } catch (final NumberFormatException e) {
                            // next
                        }
                    }
                }

                // Storing an empty string instead of null keeps later calls from running su again
                // when no version was found.
                versionCache[idx] = (version == null) ? "" : version;
            }

            return versionCache[idx];
        }
    }
}
