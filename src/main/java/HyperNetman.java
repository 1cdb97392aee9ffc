/*
 * Bridges the console to a USB connector in both directions. A background thread copies bytes from
 * the connector to standard output, while the main thread copies standard input to the connector;
 * neither loop ever ends.
 */
import com.galberio.nsio.USBConnector;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HyperNetman {
    static USBConnector usb;
	
    public static void main(String args[]) throws Exception {
        System.out.println("*** HyperNetman ***");
        usb=new USBConnector();
        final InputStream inputStream=usb.getInputStream();
        final OutputStream outputStream=usb.getOutputStream();
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Sizing the buffer by available() keeps each read from blocking. When
                        // nothing is ready the array has length zero and the loop repeats at once.
                        byte[] b=new byte[inputStream.available()];
                        inputStream.read(b);
                        System.out.print((new String(b)));
                    } catch (Exception ex) {
                        Logger.getLogger(HyperNetman.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        t.start();
        while(true) {
            byte[] b=new byte[System.in.available()];
            System.in.read(b);
            outputStream.write(b);
        }
    }
        
}
