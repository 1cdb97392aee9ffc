import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HyperNetmanTest {

    private static final String APP = "/tmp/hypernetman-app";
    private static final String DEV = "/tmp/hypernetman-dev";

    @Test
    public void echoesConsoleInputThroughDevice() throws Exception {
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + APP,
                "pty,raw,echo=0,link=" + DEV).start();
        // The program keeps reading the device after the test, and logs every failed read once
        // the device is gone: the device stays until the test run ends.
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        for (int i = 0; i < 50 && !(new File(APP).exists() && new File(DEV).exists()); i++) {
            Thread.sleep(100);
        }
        daemon(() -> {
            try (InputStream in = new FileInputStream(DEV); OutputStream out = new FileOutputStream(DEV)) {
                byte[] b = new byte[64];
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
            } catch (IOException e) {
                // socat was stopped
            }
        });
        PipedOutputStream keys = new PipedOutputStream();
        // System.in is left replaced: the program keeps polling it after the test.
        System.setIn(new PipedInputStream(keys));
        ByteArrayOutputStream screen = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(screen, true));
        try {
            System.setProperty("usb.port", APP);
            daemon(() -> {
                try {
                    HyperNetman.main(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            keys.write("hello\n".getBytes());
            for (int i = 0; i < 50 && !screen.toString().contains("hello"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(console);
        }
        assertTrue(screen.toString(), screen.toString().contains("*** HyperNetman ***\nhello"));
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }
}
