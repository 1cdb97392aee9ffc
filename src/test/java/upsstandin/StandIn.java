package upsstandin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs stubs/ups-standin.sh for a test and keeps the requests it logs. */
public class StandIn implements AutoCloseable {

    private static int count;

    public final String port;
    /**
     * The reader thread appends while tests stream the list, hence copy-on-write.
     */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Process process;

    /** env: more settings of stubs/ups-standin.sh, each NAME=value (UPS_FIRMWARE=...). */
    public StandIn(String family, String mode, String... env) throws Exception {
        // The process id keeps the links of test runs in other checkouts apart.
        String n = ProcessHandle.current().pid() + "-" + ++count;
        port = "/tmp/ups-app-test" + n;
        ProcessBuilder pb = new ProcessBuilder("bash", "stubs/ups-standin.sh", family, port).redirectErrorStream(true);
        pb.environment().put("UPS_DEV", "/tmp/ups-dev-test" + n);
        pb.environment().put("UPS_MODE", mode);
        for (String e : env) {
            // Each entry is split at its first '=', so the value may itself hold '='.
            pb.environment().put(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
        }
        process = pb.start();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    log.add(line);
                }
            } catch (Exception e) {
            }
        });
        // The thread is a daemon, so a reader blocked on output never keeps the JVM running.
        reader.setDaemon(true);
        reader.start();
        waitFor("UPS stand-in");
    }

    /** Waits up to 10 s for a logged line starting with text. */
    public void waitFor(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (log.stream().anyMatch(l -> l.startsWith(text))) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("stand-in never logged " + text + ": " + log);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
        // Removes the port path once the process has ended.
        new File(port).delete();
    }
}
