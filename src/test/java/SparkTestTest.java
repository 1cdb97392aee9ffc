import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Both modes use port 799 and the server never closes it, so the client test (with its own
 * listener on 127.0.0.1) runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SparkTestTest {

    @BeforeClass
    public static void localHost() {
        // Set before any test calls main, so both modes use the loopback address.
        System.setProperty("sparktest.host", "127.0.0.1");
    }

    private static void start(String... args) {
        Thread t = new Thread(() -> SparkTest.main(args));
        // Daemon threads: neither mode returns, and they must not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void clientSendsOpenerThenBlock() throws Exception {
        // Bound to loopback only, with a backlog of 1. The timeout makes accept fail after 10 s
        // instead of hanging.
        try (ServerSocket ss = new ServerSocket(799, 1, InetAddress.getByName("127.0.0.1"))) {
            ss.setSoTimeout(10000);
            start();
            try (Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] opener = new byte[3];
                in.readFully(opener);
                assertArrayEquals(new byte[]{0x31, 0x38, 0x28}, opener);
                // Writes the single byte 40 (0x28).
                s.getOutputStream().write(40); // the client then waits 300 s
                byte[] block = new byte[194];
                in.readFully(block);
                // The block is framed by 0x02 at its first byte and 0x03 at its last.
                assertEquals(0x02, block[0]);
                assertEquals(0x03, block[193]);
            }
        }
    }

    @Test
    public void serverAnswers41WithinIntervalAndClosesTheConnection() throws Exception {
        start("-s", "5");
        Socket s = null;
        // Retries for about 5 s while the server thread binds the port. The 51st refusal fails the
        // test.
        for (int i = 0; s == null; i++) {
            try {
                s = new Socket("127.0.0.1", 799);
            } catch (ConnectException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        try (Socket c = s) {
            c.setSoTimeout(5000);
            c.getOutputStream().write(new byte[]{0x31, 0x38, 0x28});
            // The interval counts from the server start, so the first connection is within it.
            assertEquals(41, c.getInputStream().read());
            // After the 194 bytes of the data block, the server closes the connection.
            c.getOutputStream().write(new byte[194]);
            // -1 means end of stream: the server has closed the connection.
            assertEquals(-1, c.getInputStream().read());
        }
    }
}
