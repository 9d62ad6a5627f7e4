/*
 * Replacement for mobile-ffmpeg (com.arthenica:mobile-ffmpeg), which is not served: only the members
 * this app calls. Each execution runs the system's ffmpeg binary ("ffmpeg" on the PATH, Debian's
 * /usr/bin/ffmpeg; the system property "mobileffmpeg.binary" may name another) with the command's
 * arguments; its standard error lines go to Config's log callback and its exit code is the return code.
 */
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    /** Return code when the binary cannot be started. */
    static final int RETURN_CODE_START_FAILED = 1;

    private static final AtomicLong nextExecutionId = new AtomicLong(3000);
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ffmpeg-execution");
        t.setDaemon(true);
        return t;
    });

    /** Runs the command on the caller's thread and returns ffmpeg's return code. */
    public static int execute(String command) {
        return run(nextExecutionId.incrementAndGet(), parseArguments(command));
    }

    /**
     * Runs the command on a background thread and returns its execution id at once; the callback
     * gets the return code on that thread after every log line has been delivered.
     */
    public static long executeAsync(String command, ExecuteCallback callback) {
        long executionId = nextExecutionId.incrementAndGet();
        String[] arguments = parseArguments(command);
        executor.execute(() -> {
            int rc = run(executionId, arguments);
            if (callback != null) {
                callback.apply(executionId, rc);
            }
        });
        return executionId;
    }

    private static int run(long executionId, String[] arguments) {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("mobileffmpeg.binary", "ffmpeg"));
        for (String a : arguments) cmd.add(a);
        Process process;
        try {
            process = new ProcessBuilder(cmd)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
        } catch (Exception e) {
            Config.log(executionId, "ffmpeg could not be started: " + e.getMessage());
            return RETURN_CODE_START_FAILED;
        }
        // readLine splits on '\r' too, so each progress update is one line.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) Config.log(executionId, line);
            }
            return process.waitFor();
        } catch (Exception e) {
            process.destroyForcibly();
            Config.log(executionId, "ffmpeg execution failed: " + e);
            return RETURN_CODE_START_FAILED;
        }
    }

    /**
     * Splits a command string into arguments at spaces outside quotes; single and double quotes
     * group (and are removed), a quote preceded by a backslash is kept as a plain character.
     */
    static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            boolean escaped = i > 0 && command.charAt(i - 1) == '\\';
            if (quote == 0 && Character.isWhitespace(c)) {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else if ((c == '"' || c == '\'') && !escaped && (quote == 0 || quote == c)) {
                quote = quote == 0 ? c : 0;
                inArgument = true;
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) arguments.add(current.toString());
        return arguments.toArray(new String[0]);
    }
}
