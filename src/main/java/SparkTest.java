/*
 * Exercises a one-byte handshake over TCP port 799, either as a logging server or as a repeating
 * client. In server mode, the first three bytes of each connection are printed and answered with
 * 40 or 41, depending on whether the configured interval has passed; more bytes are then logged.
 * In client mode, a three-byte opening is sent, one reply byte is read and a fixed payload is
 * sent. The reply byte decides how long to wait before reconnecting.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

public class SparkTest {

    public static void main(String[] args) {

        boolean server = false;
        int time = 0;
        long intervalStart = 0;
        Socket s = null;
        InputStream in = null;
        OutputStream out = null;

        // A "-s" argument selects server mode, and any other argument is parsed as the interval in
        // minutes. A non-numeric argument therefore ends main with NumberFormatException, and if
        // several numbers are given the last one wins.
        for (String argv : args) {
            if (argv.equals("-s")) {
                server = true;
            } else {
                time = Integer.parseInt(argv);
            }
        }

        // The server loop only ends through an IOException, which closes the listening socket.
        // Control then falls through to the client loop below.
        if (server) {
            try (ServerSocket ss = new ServerSocket(799)) {

                intervalStart = System.currentTimeMillis();
                while (true) {
                    s=ss.accept();
                    in=s.getInputStream();
                    out=s.getOutputStream();
                    System.out.println(new Date());
                    System.out.println(in.read());
                    System.out.println(in.read());
                    System.out.println(in.read());
                    // The interval is computed in int milliseconds, so 5 minutes gives 300000 and
                    // values above 35791 overflow. With the default of 0, almost any elapsed time
                    // sends 40, which also restarts the interval.
                    if (System.currentTimeMillis()-intervalStart > time*60*1000) {
                        out.write(40);
                        intervalStart = System.currentTimeMillis();
                    } else {
                        out.write(41);
                    }
                    
                    // After the reply, exactly 194 more bytes are read and logged from the same
                    // connection, which is then closed before the next accept. A closed peer makes
                    // read return -1 for each remaining byte.
                    for (int i=0;i<194;i++) {
                        System.out.println(new Date()+" "+in.read());
                    }
                    s.close();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
                
        
        while (true) {
            try {
                System.out.println("*** SparkTest by Dario Rossetti ***");
                // The host comes from the sparktest.host system property, falling back to the
                // built-in address.
                s = new Socket(InetAddress.getByName(System.getProperty("sparktest.host", "10.1.10.15")), 799);
                in = s.getInputStream();
                out = s.getOutputStream();

                out.write(new byte[]{0x31,0x38,0x28});
                System.out.println("Inviato A");
                // Blocks until one byte arrives; a closed connection yields -1.
                int c = in.read();
                System.out.println("Ricevuto "+c);
                out.write(new byte[] {0x02, 0x20, 0x20, 0x47, 0x49, 0x33, 0x38, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x55, 0x4f, 0x43, 0x31, 0x31, 0x30, 0x30, 0x36, 0x33, 0x35, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x53, 0x57, 0x4d, 0x30, 0x32, 0x30, 0x2d, 0x30, 0x31, 0x2d, 0x32, 0x30, 0x31, 0x33, 0x30, 0x30, 0x30, 0x30, 0x31, 0x33, 0x30, 0x30, 0x30, 0x30, 0x30, 0x3b, 0x33, 0x30, 0x03, 0x02, 0x20, 0x20, 0x47, 0x4e, 0x31, 0x36, 0x30, 0x30, 0x33, 0x3e, 0x38, 0x30, 0x30, 0x32, 0x3b, 0x3c, 0x30, 0x32, 0x34, 0x30, 0x30, 0x37, 0x30, 0x3e, 0x36, 0x31, 0x3f, 0x34, 0x30, 0x35, 0x3c, 0x33, 0x03, 0x02, 0x20, 0x20, 0x52, 0x53, 0x32, 0x34, 0x38, 0x30, 0x34, 0x30, 0x30, 0x31, 0x3f, 0x34, 0x30, 0x3e, 0x33, 0x31, 0x3f, 0x34, 0x30, 0x3e, 0x36, 0x30, 0x31, 0x31, 0x3f, 0x34, 0x30, 0x3e, 0x33, 0x30, 0x31, 0x39, 0x3b, 0x35, 0x3f, 0x30, 0x3e, 0x3f, 0x31, 0x3b, 0x30, 0x38, 0x3d, 0x3c, 0x03, 0x02, 0x20, 0x20, 0x15, 0x32, 0x30, 0x30, 0x30, 0x30, 0x3e, 0x37, 0x03, 0x02, 0x20, 0x20, 0x15, 0x32, 0x30, 0x30, 0x30, 0x30, 0x3e, 0x37, 0x03, 0x02, 0x74, 0x69, 0x6d, 0x65, 0x3d, 0x31, 0x30, 0x31, 0x31, 0x30, 0x38, 0x20, 0x31, 0x36, 0x32, 0x33, 0x34, 0x33, 0x03});
                // A 41 reply waits 20 seconds and a 40 reply waits 5 minutes. Any other value,
                // such as -1, reconnects without waiting.
                if (c == 41)
                    Thread.sleep(20000);
                if (c == 40)
                    Thread.sleep(300000);
            } catch (Exception ex) {
                ex.printStackTrace();
                // After any failure, including a refused connection, the client waits 2 minutes
                // before retrying.
                try {Thread.sleep(120000);} catch (InterruptedException ex1) {ex1.printStackTrace();}
            }
        try {
            if (in != null) in.close();
            if (out != null) out.close();
            if (s != null) s.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
                

        }
    }
}
