/*
 * Integration test: socat creates a pseudo-terminal at a fixed path and echoes its input back
 * through cat, and HyperNetman runs in a child JVM with usb.port set to that path. The test types
 * "hello" and polls the child's output until the banner is followed by the echo. Both processes
 * are stopped in finally, so the test needs socat on the PATH and a writable /tmp.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

public class HyperNetmanTest {

    private static final String APP = "/tmp/hypernetman-app";

    /**
     * Runs the program as the README does, against an echoing stand-in for the USB device. Both
     * are stopped at the end: the program polls its console and the device without end.
     */
    @Test
    public void echoesConsoleInputThroughDevice() throws Exception {
        Process device = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + APP, "exec:cat").start();
        Process program = null;
        try {
            // Waits at most 50 × 100 ms = 5 s for socat to create the link; after that the program
            // starts even if the link is missing.
            for (int i = 0; i < 50 && !new File(APP).exists(); i++) {
                Thread.sleep(100);
            }
            program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), "-Dusb.port=" + APP, "HyperNetman").start();
            OutputStream keys = program.getOutputStream();
            keys.write("hello\n".getBytes());
            keys.flush();
            InputStream in = program.getInputStream();
            StringBuilder screen = new StringBuilder();
            // Polls for at most about 10 s. available() avoids a blocking read, and each byte is
            // cast to a char, so only single-byte characters come through intact.
            for (int i = 0; i < 100 && !screen.toString().contains("hello"); i++) {
                while (in.available() > 0) {
                    screen.append((char) in.read());
                }
                Thread.sleep(100);
            }
            assertTrue(screen.toString(), screen.toString().contains("*** HyperNetman ***\nhello"));
        } finally {
            if (program != null) {
                // destroyForcibly is needed because the program never exits by itself; waitFor
                // makes sure it has gone before socat is stopped.
                program.destroyForcibly().waitFor();
            }
            device.destroy();
        }
    }
}
